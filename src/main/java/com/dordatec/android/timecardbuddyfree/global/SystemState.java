/*
 * Keeps mutable UI state in one shared instance: the day shown, an optional time, and the time
 * format; resetState returns the day to today and clears the time but leaves the format.
 */
package com.dordatec.android.timecardbuddyfree.global;

import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Calendar;

public class SystemState 
{
	public static SystemState sharedInstance = new SystemState();  
	
	public MonthDayYear uiDay = MonthDayYear.today();
	public Calendar 	uiTime;
	public TimeFormat 	timeFormat = TimeFormat.TENTHS;
	
	public void resetState()
	{
		uiDay = MonthDayYear.today();
		uiTime = null;
	}
	
	public static enum TimeFormat
	{
		LITERAL, AMPM, MILITARY, TENTHS;
		
		@Override
		public String toString()
		{
			if (this == AMPM) return "AMPM";
			if (this == MILITARY) return "MILITARY";
			if (this == TENTHS) return "TENTHS";
			if (this == LITERAL) return "LITERAL";
			
			return null;
		}
		
		/**
		 * Matches the exact strings toString returns; any other string gives null, and a null
		 * argument throws NullPointerException.
		 */
		public static TimeFormat fromString(String timeFormatString)
		{
			if (timeFormatString.equals(AMPM.toString())) return AMPM;
			if (timeFormatString.equals(MILITARY.toString())) return MILITARY;
			if (timeFormatString.equals(TENTHS.toString())) return TENTHS;
			if (timeFormatString.equals(LITERAL.toString())) return LITERAL;

			return null;
		}
	}
}
