package com.dordatec.android.timecardbuddyfree.data;

import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.ArrayList;

// Represents a group of timecards; values are taken from the first timecard
public class TimecardGroup extends ArrayList<Timecard> {
	/**
	 * Each getter returns null for an empty group instead of throwing.
	 */
	public String getProduction() {
		if (this.isEmpty()) return null;
		return this.get(0).getProductionString();
	}
	public String getWeekEndingString() {
		if (this.isEmpty()) return null;
		return this.get(0).getWeekEnding().getDateString();
	}
	
	public MonthDayYear getWeekEnding() {
		if (this.isEmpty()) return null;
		return this.get(0).getWeekEnding();
	}
}
