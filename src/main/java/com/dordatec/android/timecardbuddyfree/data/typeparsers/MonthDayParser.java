/*
 * Reformats a stored "MM/dd" month and day for display without the month's leading zero, so
 * "03/05" becomes "3/05"; input is never converted and stores null.
 */
package com.dordatec.android.timecardbuddyfree.data.typeparsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonthDayParser implements TypeParser{

	@Override
	public String inputToStored(String input) {
		return null;
	}

	@Override
	public String storedToOutput(String stored) {
		SimpleDateFormat sdfIn = new SimpleDateFormat("MM/dd", Locale.US);
		SimpleDateFormat sdfOut = new SimpleDateFormat("M/dd", Locale.US);
		// Empty text and unparseable text both display as null.
		if (stored.equals("")) {
			return null;
		}
		Date d = null;
		try {
			d = sdfIn.parse(stored);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return sdfOut.format(d);
	   
	}

}
