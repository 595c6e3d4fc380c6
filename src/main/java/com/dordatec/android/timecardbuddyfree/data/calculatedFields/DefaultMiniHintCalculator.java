package com.dordatec.android.timecardbuddyfree.data.calculatedFields;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.TimeParser;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;

import java.util.Calendar;

/**
 * Builds short hour and meal hints. The constructor leaves timecard null and defaultMode starts
 * true, so values come from defaults.valueForField.
 */
public class DefaultMiniHintCalculator {
	Timecard timecard;
	public boolean
	defaultMode = true;
	Defaults defaults;
	
	public DefaultMiniHintCalculator(Defaults defaults) {
		super();
		this.defaults = defaults;
	}
	public static String getDefaultMiniHint(Defaults defaults, String key) {
		return new DefaultMiniHintCalculator(defaults).getHint(key);
	}
	/**
	 * Hours keys are checked first, then meal1, meal2 and the general _penalties suffix. Any other
	 * key returns null.
	 */
	public String getHint(String key) {
		if (	key.contains("_total_hours") || 
				key.contains("_1x_hours") || 
				key.contains("_15x_hours") || 
				key.contains("_2x_hours") ||
				key.contains("_250_hours") 
				) 
			return getHintForHours(getDay(key));
		if (key.contains("_meal1_penalty")) return getHintForPenalty1(getDay(key));
		if (key.contains("_meal2_penalty")) return getHintForPenalty2(getDay(key));
		if (key.contains("_penalties")) return getHintForPenalties(getDay(key));
		return null;
	}
	/**
	 * Maps dayN in the key to 1 through 7 and returns -1 when no day appears. Checks run from day1
	 * upward and the first match wins.
	 */
	int getDay(String key) {
		if (key.contains("day1")) return 1;
		if (key.contains("day2")) return 2;
		if (key.contains("day3")) return 3;
		if (key.contains("day4")) return 4;
		if (key.contains("day5")) return 5;
		if (key.contains("day6")) return 6;
		if (key.contains("day7")) return 7;	
		return -1;
	}
	
	/**
	 * Puts the two penalty hints on separate lines. Either one is left out when it is null.
	 */
	String getHintForPenalties(int day){
		String Penalty1 = getHintForPenalty1(day);
		String Penalty2 = getHintForPenalty2(day);
		if (Penalty1 == null) return Penalty2;
		if (Penalty2 != null) return Penalty1 + "\n" + Penalty2;
		else return Penalty1;
	}
	
    /**
     * Gives three lines for no break, a 0.5-hour break and a 1-hour break. For example, a 12-hour
     * call-to-wrap span gives 12.00, 11.50 and 11.00. Returns null when call or wrap is missing.
     */
    String getHintForHours(int day){
		String total = "";
		if (getTimeString(day, 0) == null) return null;
		total = total + "-0.0 = " + getTimeString(day, 0) + "\n";
		total = total + "-0.5 = " + getTimeString(day, 1) + "\n";
		total = total + "-1.0 = " + getTimeString(day, 2);
		return total;
	}
    
    public String getTimeString (int day, int subtract) {
		String startTime = null;
		String endTime = null;
		// Use the timecard's values if there is a timecard; in default mode use the defaults instead
		if (timecard != null) {
			startTime = defaults.comboValueForField(timecard, "day" + day + "_call"); 
			endTime = defaults.comboValueForField(timecard, "day" + day + "_wrap");
		}				
		// This runs after the timecard branch, so the defaults win when both apply.
		if (defaultMode) {
			startTime = defaults.valueForField("day" + day + "_call");
			endTime = defaults.valueForField("day" + day + "_wrap");
		}
		// If both start and end times aren't existent, we don't have enough info
		if (startTime == null || endTime == null) return null;
		Calendar start = new TimeParser().standardToCalendar(startTime);
		Calendar end = new TimeParser().standardToCalendar(endTime);
		// A wrap earlier than call counts as past midnight. For example, 20:00 to 04:00 becomes 8
		// hours.
		if (end.before(start)) end.add(Calendar.HOUR, 24);
		// Now we do the time delta and divide to obtain a sane number
		double elapsed = end.getTimeInMillis() - start.getTimeInMillis();
		// Rounds to hundredths of an hour. 90 minutes gives 1.5 and 20 minutes gives 0.33.
		double hours = Math.round((elapsed/(1000*60*60) * 100)); 
		hours = hours/100;
		while (hours < (-0.99999)) {
			hours = hours + 24;
		}
		// subtract counts half-hour breaks. A value of 2 takes off 1.00.
		return String.format("%.2f", hours - (subtract * 0.5));
    }
    
	public String getHintForPenalty1(int day){
		String startTime = null;
		String endTime	 = null;
		String endTime2	 = null;
		if(timecard != null) {
			startTime = defaults.comboValueForField(timecard,  "day" + day + "_call");
			endTime = defaults.comboValueForField(timecard,  "day" + day + "_meal1_out");
			endTime2 = defaults.comboValueForField(timecard,  "day" + day + "_wrap");
		}
		if (defaultMode) {
			startTime = defaults.valueForField("day" + day + "_call");
			endTime = defaults.valueForField("day" + day + "_meal1_out");
			endTime2 = defaults.valueForField("day" + day + "_wrap");
		}
		// Without a meal time, measure up to wrap
		if (endTime == null) endTime = endTime2;
		
		// If both start and end times aren't existent, we don't have enough info
		if (startTime == null || endTime == null) return null;
		Calendar start = new TimeParser().standardToCalendar(startTime);
		Calendar end = new TimeParser().standardToCalendar(endTime);  
		// Now we do the time delta and divide to obtain a sane number
		double elapsed = end.getTimeInMillis() - start.getTimeInMillis();
		double hours = Math.round((elapsed/(1000*60*60)) * 100); 
		hours = hours/100;
		// There is no 24-hour shift above, so crossing midnight is handled here. Call 22:00 with
		// meal 01:00 gives -21, which becomes 3.0. A span between -1 and 0 stays negative.
		while (hours < (-0.99999)) {
			hours = hours + 24;
		}
		// Uses one decimal place, while the hours hint uses two.
		return String.format("%.1f",hours) +" hrs";
	}
	/**
	 * Measures from meal1_in to meal2_out, or to wrap when meal2_out is missing.
	 */
	public String getHintForPenalty2(int day){
		String startTime = null;
		String endTime	 = null;
		String endTime2	 = null;
		if (timecard != null)  {
			startTime = defaults.comboValueForField(timecard,  "day" + day + "_meal1_in");
			endTime = defaults.comboValueForField(timecard,  "day" + day + "_meal2_out");
			endTime2 = defaults.comboValueForField(timecard,  "day" + day + "_wrap");
		}
		if (defaultMode) {
			startTime = defaults.valueForField("day" + day + "_meal1_in");
			endTime = defaults.valueForField("day" + day + "_meal2_out");
			endTime2 = defaults.valueForField("day" + day + "_wrap");
		}
		// Without a second meal time, measure up to wrap
		if (endTime == null) endTime = endTime2;

		// If both start and end times aren't existent, we don't have enough info
		if (startTime == null || endTime == null) return null;
		Calendar start = new TimeParser().standardToCalendar(startTime);
		Calendar end = new TimeParser().standardToCalendar(endTime);  
		// Now we do the time delta and divide to obtain a sane number
		double elapsed = end.getTimeInMillis() - start.getTimeInMillis();
		double hours = Math.round((elapsed/(1000*60*60)) * 100); 
		hours = hours/100;
		while (hours < (-0.99999)) {
			hours = hours + 24;
		}
		return String.format("%.1f", hours) + " hrs";
	}

	
	
}
