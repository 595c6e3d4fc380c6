/*
 * Date values in this form are stored as the "M/d/yyyy" text itself, so input and output pass
 * through unchanged and only the Calendar helpers format or parse that pattern.
 */
package com.dordatec.android.timecardbuddyfree.data.olddata;

import com.dordatec.android.timecardbuddyfree.data.typeparsers.TypeParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarParserOld implements TypeParser {

	@Override
	public String inputToStored(String input) {
		return input;
	}
	@Override
	public String storedToOutput(String stored) {
		return stored;
	}

	public String calendarToStored(Calendar calendar){
		SimpleDateFormat sdfOutFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
		return sdfOutFormat.format(calendar.getTime());
	}
	public Calendar storedToCalendar(String stored){
		SimpleDateFormat sdfDate = new SimpleDateFormat("M/d/yyyy", Locale.US);
		Date date;
		// Returns null both for no stored value and for text that does not parse as "M/d/yyyy", so
		// callers must check.
		if(stored == null)
			return null;
		try {
			date = sdfDate.parse(stored);
			Calendar newCal = Calendar.getInstance();
			newCal.setTime(date);
			return newCal;
		} catch (ParseException e) {
			return null;
		}
				
	}
}
