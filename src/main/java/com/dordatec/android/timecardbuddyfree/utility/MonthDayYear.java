/*
 * Represents a calendar date as plain month, day and year fields, with month 1-based. The fields
 * convert to and from epoch seconds at midnight GMT, so a date stored as seconds by getTimeSeconds
 * reads back as the same date through fromTimeSeconds. parse accepts epoch seconds, epoch
 * milliseconds or "M/d/yyyy" text. Day arithmetic, weekday lookup, ordering and the long display
 * string all go through toGMTCalendar, so they agree with the stored seconds.
 */
package com.dordatec.android.timecardbuddyfree.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MonthDayYear implements Comparable {
	public int month = 1;
	public int day = 1;
	public int year = 2021;	
	
	/**
	 * Returns null when the text is neither a number nor a valid M/d/yyyy date.
	 */
	public static MonthDayYear parse(String datestr) {
		try {
			long time = Long.parseLong(datestr);
			// Numbers below 10,000,000,000 are read as seconds and larger ones as milliseconds, so
			// 1612137600 and 1612137600000 give the same date.
			if(time < 10000000000L) {
				return MonthDayYear.fromTimeSeconds(time);
			} else {
				return MonthDayYear.fromTimeSeconds(time / 1000);
			}
		} catch(NumberFormatException nfe) { //datestr was not a number. try to parse as M/d/yyyy!		
			SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy", Locale.US);
			try {
				Date result =  format.parse(datestr);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(result.getTime());
				return new MonthDayYear(c);			        	
			} catch (ParseException pe) {
				return null;
			}
		}
	}
	public boolean equals(Object o) {
		if(this == o) return true;
		if((o == null) || (getClass() != o.getClass())) return false;
		MonthDayYear mdy = (MonthDayYear) o;
		return !(month != mdy.month || day != mdy.day || year != mdy.year);
	}
	public int hashCode() {
		// Example: 3/5/2021 gives 180000 + 10000 + 2021 = 192021.
		return month * 60000 + day * 2000 + year;
	}
	public MonthDayYear() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);	
	}
	public MonthDayYear(int m, int d, int y) {
		month = m;
		day = d;
		year = y;
	}
	
	public MonthDayYear(Calendar c) {
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);				
	}
	
	public int getDayOfTheWeek() {
		// Uses the GMT calendar so the weekday matches the midnight-GMT instant from
		// getTimeSeconds.
		return toGMTCalendar().get(Calendar.DAY_OF_WEEK);
	}
	
	public MonthDayYear daysAddedCopy(int num) {
		// The constructor's fields for today are all overwritten below; it only supplies a new
		// instance.
		MonthDayYear newMDY = new MonthDayYear();
		Calendar c = toGMTCalendar();
        // Adding days in GMT avoids daylight-saving shifts moving the result to a neighbouring
        // date.
        c.add(Calendar.DAY_OF_MONTH, num);
        newMDY.year = c.get(Calendar.YEAR);
        newMDY.month = c.get(Calendar.MONTH) + 1;
        newMDY.day = c.get(Calendar.DAY_OF_MONTH);        
		return newMDY;
	}
	public Object clone() {
		return copy();
	}
	public MonthDayYear copy() {
		return new MonthDayYear(month, day, year);	
	}
	public static MonthDayYear fromTimeSeconds(long seconds) {
		MonthDayYear mdy = new MonthDayYear();
		
		long days = seconds  / (24 * 60 * 60);
		// round to the nearest whole day
		boolean second_half_of_day = ((seconds % (24 * 60 * 60)) > (12* 60* 60));
		
		if(second_half_of_day) {
			days++;
		}
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT")); 
		c.setTimeInMillis(days * 24 * 60 * 60  * 1000);
		
		mdy.year = c.get(Calendar.YEAR);
		mdy.month = c.get(Calendar.MONTH) + 1;
		mdy.day = c.get(Calendar.DAY_OF_MONTH);
		return mdy;
	}

	public static MonthDayYear fromTimeSeconds(String seconds) {
		String sec = seconds;
		// Strips a trailing ".0" so float-formatted text parses; any other fraction makes
		// Long.parseLong throw NumberFormatException.
		if(sec.endsWith(".0")) {
			sec = sec.substring(0, sec.length() - 2);
		}
		return MonthDayYear.fromTimeSeconds(Long.parseLong(sec));		
	}
	
	public static MonthDayYear today() {
		return new MonthDayYear();		
	}
	public String getDateString() {
		return month + "/" + day + "/" + year;
	}
	public Calendar toGMTCalendar() {
		// Starts from the current instant, so every field below must be set for the result to be
		// exactly midnight.
		Calendar c = Calendar.getInstance(); 
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.YEAR, year);
		// AM with HOUR 0 selects midnight, independent of any HOUR_OF_DAY value left over from the
		// current time.
		c.set(Calendar.AM_PM, Calendar.AM);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
	public Calendar toLocalCalendar() {
		Calendar c = Calendar.getInstance(); 
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.AM_PM, Calendar.AM);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}	
	public long getTimeSeconds() {		
		Calendar c = toGMTCalendar();
		return c.getTimeInMillis() / 1000;				
	}
	public String getTimeSecondsString() {
		return Long.toString(this.getTimeSeconds());
	}
	@Override
	public int compareTo(Object o) {
		if(!(o instanceof MonthDayYear)) {
			// Anything that is not a MonthDayYear sorts before this date.
			return -1;
		}
		MonthDayYear mdy2 = (MonthDayYear) o;
		long t1= this.getTimeSeconds();
		long t2 = mdy2.getTimeSeconds();
		return t1 < t2 ? -1 : (t1 == t2) ? 0 : 1;
		
	}
	
	public String getFullDateString() {				
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEE, MMM d, yyyy");
        // Formats in GMT to match the calendar, so the printed date is not shifted by the device's
        // zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));              
        return sdf.format(toGMTCalendar().getTime());
	}
}
