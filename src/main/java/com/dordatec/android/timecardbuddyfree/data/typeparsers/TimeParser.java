/*
 * Time values are stored as typed and shown unchanged, except that empty text shows as null; the
 * Calendar helpers read stored text through TimeInputParser and write four-digit 24-hour text
 * back.
 */
package com.dordatec.android.timecardbuddyfree.data.typeparsers;

import java.util.Calendar;

public class TimeParser implements TypeParser{

	@Override
	public String inputToStored(String input) {
		return input;
	}
	@Override
	public String storedToOutput(String stored) {
		if(stored==null || stored.isEmpty())
			return null;
		else
			return stored;
	}
	//e.g. 3:45 PM
	public Calendar standardToCalendar(String stored){
		if(stored==null || stored.isEmpty())
			return null;
		// A new TimeInputParser dates the result on the day of this call.
		TimeInputParser tip = new TimeInputParser();
		return tip.convert(stored);
	}
	public String calendarToStandard(Calendar cal){
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		String hourString = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		String minuteString = Integer.toString(cal.get(Calendar.MINUTE));
		hourString =  hour==0   ? "00" : hourString;
	    // Zero-padded hour and minute with no separator, so 9:05 gives "0905" and 21:30 gives
	    // "2130".
	    hourString =  hour<10   ? "0" + hour : hourString;
	    minuteString =  minutes==0   ? "00" : minuteString;
	    minuteString =  minutes<10   ? "0" + minutes : minuteString;
	    String output = hourString + minuteString;
	    return output;
	}

	
}
