package com.dordatec.android.timecardbuddyfree.data.typeparsers;

import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date cells store epoch seconds (CalendarDialogFragment); they are shown as "M/d/yyyy".
 */
public class CalendarParser implements TypeParser {

	@Override
	public String inputToStored(String input) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("M/d/yyyy", Locale.US);
		if (input == null) {
			return null;
		}
		Date date;
		try {
			// The parsed date is midnight of that day in the default time zone.
			date = sdfDate.parse(input);
		} catch (ParseException e) {
			// Null or unparseable input is stored as null.
			return null;
		}
		Calendar newCal = Calendar.getInstance();
		newCal.setTime(date);
		return Long.toString(newCal.getTimeInMillis());
	}

	@Override
	public String storedToOutput(String stored) {
		SimpleDateFormat sdfOutFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
		Calendar cal = storedToCalendar(stored);
		// No stored date (empty or unparseable input) displays as null, as TimeParser's does.
		if (cal == null)
			return null;

		return sdfOutFormat.format(cal.getTime());
	}

	private String calendarToStored(Calendar calendar){
		return Long.toString(calendar.getTimeInMillis());
	}
	/**
	 * Reads the stored seconds as CalendarDialogFragment does (MonthDayYear.parse), as local midnight.
	 */
	private Calendar storedToCalendar(String stored){
		if(stored == null)
			return null;
		return MonthDayYear.parse(stored).toLocalCalendar();
	}
}
