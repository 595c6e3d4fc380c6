/*
 * Index-based access to timecard groups, plus lookup from a timecard and group reordering.
 */
package com.dordatec.android.timecardbuddyfree.data;

public interface CardGroupOrganizer {
 int groupCount();
 TimecardGroup groupForGroupIndex(int index);
 void reorderGroup(TimecardGroup group);
 int groupIndexForTimecard(Timecard timecard);
}
