/*
 * Builds the text hints for a day's hours and meal penalty fields. The constructor fetches the
 * timecard's Defaults from the shared database; getHint picks a hint by substring in the key and a
 * day number from getDay. Each hint method reads call, meal and wrap times, parses them with
 * TimeParser and reports elapsed hours rounded to hundredths. Setting defaultMode before getHint,
 * as the three-argument static getHint does, reads the defaults' own values instead of the
 * timecard's combined ones.
 */
package com.dordatec.android.timecardbuddyfree.data.calculatedFields;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.TimeParser;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import java.util.Calendar;

public class HintCalculator {
	Timecard timecard;
	public boolean
	defaultMode = false;
	Defaults defaults;
	
	public HintCalculator(Timecard timecard) {
		super();
		this.timecard = timecard;
		// Looked up once here; every hint method reads through this reference.
		this.defaults = Shared.instance.timecardDatabase.defaultsForTimecard(timecard);
	}
	public static String getHint(Timecard timecard, String key) {
		return new HintCalculator(timecard).getHint(key);
	}
	/**
	 * Keys are tested in this order and the first match wins; a key with none of these markers,
	 * such as a call field, gets null.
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
	 * Takes the first dayN substring found, so day3_total_hours gives 3; a key without day1 to
	 * day7 gives -1, which is still spliced into the field names looked up.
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
	 * Joins both penalty hints with a newline, or returns whichever one is non-null; null only
	 * when both are.
	 */
	String getHintForPenalties(int day){
		String Penalty1 = getHintForPenalty1(day);
		String Penalty2 = getHintForPenalty2(day);
		if (Penalty1 == null) return Penalty2;
		if (Penalty2 != null) return Penalty1 + "\n" + Penalty2;
		else return Penalty1;
	}
    String getHintForHours(int day){
		// Combined values are read first; defaultMode then overwrites them with the defaults' own
		// values.
		String callTime = defaults.comboValueForField(timecard, "day" + day + "_call"); 
		String wrapTime = defaults.comboValueForField(timecard, "day" + day + "_wrap");
		
		
		if (defaultMode) {
			callTime = defaults.valueForField("day" + day + "_call");
			wrapTime = defaults.valueForField("day" + day + "_wrap");
		}
		
		if (callTime == null || wrapTime == null) return null;
		Calendar start = new TimeParser().standardToCalendar(callTime);
		Calendar end = new TimeParser().standardToCalendar(wrapTime);
		// Wrap before call means wrap is on the next day
		if (end.before(start)) end.add(Calendar.HOUR, 24);
		double elapsed = end.getTimeInMillis() - start.getTimeInMillis();
		// Rounds to hundredths of an hour: call at 7:00 and wrap at 19:30 give 12.50, and call at
		// 22:00 with wrap at 6:00 is moved a day ahead to give 8.00.
		double hours = Math.round((elapsed/(1000*60*60) * 100)); 
		hours = hours/100;
		while (hours < (-0.99999)) {
			hours = hours + 24;
		}

		String total = "";
		// The lines subtract nothing, 0.5 and 1 hour, so a 12.50 day shows 12.50, 12.00 and 11.50;
		// short days can show negatives.
		total = total + "Total Hours (No Lunch): " + String.format("%.2f",hours) + " Hours" +"\n";
		total = total + "Total Hours (30 Min Lunch): " + String.format("%.2f",hours-0.5) + " Hours" + "\n";
		total = total + "Total Hours (60 Min Lunch): " + String.format("%.2f",hours-1) + " Hours";
		return total;
	}
	/**
	 * Measures from call to the first meal out, or to wrap when there is no meal out time.
	 */
	String getHintForPenalty1(int day){
		String startTime = null;
		String endTime	 = null;
		startTime = defaults.comboValueForField(timecard,  "day" + day + "_call");
		endTime = defaults.comboValueForField(timecard,  "day" + day + "_meal1_out");
		String endTime2 = defaults.comboValueForField(timecard,  "day" + day + "_wrap");

		if (defaultMode) {
			startTime = defaults.valueForField("day" + day + "_call");
			endTime = defaults.valueForField("day" + day + "_meal1_out");
			endTime2 = defaults.valueForField("day" + day + "_wrap");
		}
		if (endTime == null) endTime = endTime2;
		
		if (startTime == null || endTime == null) return null;
		Calendar start = new TimeParser().standardToCalendar(startTime);
		Calendar end = new TimeParser().standardToCalendar(endTime); 
		// No next-day shift here: call at 22:00 and meal out at 2:00 give -20.00, which the loop
		// lifts to 4.00; results between -0.99999 and 0 stay negative.
		double elapsed = end.getTimeInMillis() - start.getTimeInMillis();
		double hours = Math.round((elapsed/(1000*60*60)) * 100); 
		hours = hours/100;
		while (hours < (-0.99999)) {
			hours = hours + 24;
		}
		String result = String.format("%.2f",hours);
		return "Hours Since Call: " + result + " Hours";
	}
	
	
	/**
	 * Measures from the first meal in to the second meal out, falling back to wrap; without a
	 * meal1_in time the hint is null.
	 */
	String getHintForPenalty2(int day){
		String startTime = null;
		String endTime	 = null;
		startTime = defaults.comboValueForField(timecard,  "day" + day + "_meal1_in");
		endTime = defaults.comboValueForField(timecard,  "day" + day + "_meal2_out");
		String endTime2 = defaults.comboValueForField(timecard,  "day" + day + "_wrap");
		
		if (defaultMode) {
			startTime = defaults.valueForField("day" + day + "_meal1_in");
			endTime = defaults.valueForField("day" + day + "_meal2_out");
			endTime2 = defaults.valueForField("day" + day + "_wrap");
		}
		if (endTime == null) endTime = endTime2;
		
		
		if (startTime == null || endTime == null) return null;
		Calendar start = new TimeParser().standardToCalendar(startTime);
		Calendar end = new TimeParser().standardToCalendar(endTime);  
		double elapsed = end.getTimeInMillis() - start.getTimeInMillis();
		double hours = Math.round((elapsed/(1000*60*60)) * 100); 
		hours = hours/100;
		while (hours < (-0.99999)) {
			hours = hours + 24;
		}
		String result = String.format("%.2f",hours);
		return "Hours Since Lunch: " + result + " Hours";
	}
	/**
	 * Same as getHint(tc, key) except that defaultMode is set. When it is true, the defaults' own
	 * values are read instead of the timecard's combined values.
	 */
	public static String getHint(Timecard tc, String key, boolean defaultMode) {
		// A new calculator is made for each call, so the flag affects only this hint.
		HintCalculator hc = new HintCalculator(tc);
		hc.defaultMode = defaultMode;
		return hc.getHint(key);
	}

	
	
}
