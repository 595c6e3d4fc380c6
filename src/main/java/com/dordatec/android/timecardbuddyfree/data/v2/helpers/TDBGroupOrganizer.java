/*
 * Splits the timecards table into groups, one for each distinct pair of production name and
 * week-ending time. Groups are numbered by their position in that list, sorted newest first.
 * groupCount, groupIndexForTimecard and groupForGroupIndex run the same query, so an index from
 * one method names the same group in the others only while the table is unchanged. A card matches
 * a group by production name and by a week ending within 12 hours on either side. reorderGroup
 * writes each card's position back as its group order.
 */
package com.dordatec.android.timecardbuddyfree.data.v2.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordatec.android.timecardbuddyfree.data.CardGroupOrganizer;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import java.util.concurrent.TimeUnit;

public class TDBGroupOrganizer implements CardGroupOrganizer {

    TimecardDatabaseV2 timecardDatabase;
    SQLiteDatabase db;

    public TDBGroupOrganizer() {
        timecardDatabase = Shared.instance.timecardDatabase;
        db = timecardDatabase.getWritableDatabase();
    }

    @Override
    public int groupCount() {

        // Counts the distinct pairs; the ORDER BY does not change the count.
        Cursor cursor = db.rawQuery("SELECT DISTINCT production_name, week_ending FROM timecards_v2 ORDER BY week_ending DESC", new String [0]);

        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    @Override
    public int groupIndexForTimecard(Timecard timecard) {
        // A null card has no group and gets -1, the same value returned for a card that matches no
        // group.
        if (timecard == null) {
            return -1;
        }

        Cursor cursor = db.rawQuery("SELECT DISTINCT production_name, week_ending FROM timecards_v2 ORDER BY week_ending DESC", new String [0]);

        int index = 0;

        while (cursor.moveToNext()) {
            String productionName = cursor.getString(0);
            Long weekEnding = cursor.getLong(1);

            // Setting a day long time grace upon finding which group to fit this card in
            long timeWiggleRoom = TimeUnit.HOURS.toSeconds(12);
            // The window is 43,200 seconds on each side: a card ending at 1,000,000 matches a
            // group whose week ending lies strictly between 956,800 and 1,043,200.
            long timeMin = timecard.getWeekEnding().getTimeSeconds() - timeWiggleRoom;
            long timeMax = timecard.getWeekEnding().getTimeSeconds() + timeWiggleRoom;

            if (timecard.getProductionString().equals(productionName) && weekEnding > timeMin && weekEnding < timeMax) {
                cursor.close();
                return index;
            }

            // index counts the groups already passed, so it equals the cursor position that
            // groupForGroupIndex later moves to.
            index++;
        }

        cursor.close();

        return -1;
    }

    @Override
    public TimecardGroup groupForGroupIndex(int groupIndex) {

        Cursor groupsCursor = db.rawQuery("SELECT DISTINCT production_name, week_ending FROM timecards_v2 ORDER BY week_ending DESC", new String [0]);

        String productionName = null;
        Long weekEnding = null;
        // moveToPosition returns false for a negative index, or for one at or past the count, and
        // then the empty group below is returned.
        boolean foundCard = groupsCursor.moveToPosition(groupIndex);

        if (foundCard) {
            productionName = groupsCursor.getString(0);
            weekEnding = groupsCursor.getLong(1);
        }

        groupsCursor.close();

        TimecardGroup group = new TimecardGroup();

        if (productionName == null) {
            return group;
        }

        // Setting a day long time grace upon finding which group to fit this card in
        long timeWiggleRoom = TimeUnit.HOURS.toSeconds(12);
        // The bounds are passed as strings because rawQuery takes only string arguments; BETWEEN
        // includes both ends of the window.
        String timeMin = Long.toString(weekEnding - timeWiggleRoom);
        String timeMax = Long.toString(weekEnding + timeWiggleRoom);

        // Cards come back sorted by group_order, so the group keeps the order last written by
        // reorderGroup.
        Cursor cursor = db.rawQuery("SELECT json FROM timecards_v2 WHERE production_name = ? AND (week_ending BETWEEN ? AND ?) ORDER BY group_order ASC", new String [] {productionName, timeMin, timeMax});

        while (cursor.moveToNext()) {
            String json = cursor.getString(0);
            TimecardV2 timecard = TimecardV2.fromJSON(json);
            group.add(timecard);
        }

        cursor.close();
        return group;
    }

    @Override
    public void reorderGroup(TimecardGroup group) {

        // Orders are renumbered 0, 1, 2 and so on in the group's iteration order, and each card is
        // saved right after its order is set.
        int groupOrder = 0;

        for (Timecard timecard : group) {
            timecard.setGroupOrder(groupOrder);
            groupOrder++;
            timecardDatabase.updateTimecard(timecard);
        }
    }

}
