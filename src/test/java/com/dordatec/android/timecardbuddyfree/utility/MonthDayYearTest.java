/*
 * Runs the same date checks with the default time zone set first behind GMT and then ahead of it:
 * day of week, adding days across month, leap-day and year ends, reading stored seconds in several
 * forms, parsing "m/d/yyyy" text and ordering. The host zone is restored afterwards.
 */
package com.dordatec.android.timecardbuddyfree.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** Dates as cards store them (GMT-midnight seconds) read the same on phones west and east of GMT. */
public class MonthDayYearTest {

	@Test
	public void datesParseAddAndRoundTripInAnyTimeZone() {
		// Kept so the finally block puts the JVM's zone back for later tests.
		TimeZone host = TimeZone.getDefault();
		try {
			for (String zone : new String[] {"America/Los_Angeles", "Pacific/Auckland"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				MonthDayYear saturday = new MonthDayYear(12, 12, 2026);
				assertEquals(zone, Calendar.SATURDAY, saturday.getDayOfTheWeek());
				assertEquals(zone, Calendar.FRIDAY, new MonthDayYear(1, 1, 2027).getDayOfTheWeek());

				assertEquals(zone, new MonthDayYear(1, 1, 2027), new MonthDayYear(12, 31, 2026).daysAddedCopy(1));
				// 2028 is a leap year, so the day before March 1 is February 29.
				assertEquals(zone, new MonthDayYear(2, 29, 2028), new MonthDayYear(3, 1, 2028).daysAddedCopy(-1));
				assertEquals(zone, new MonthDayYear(12, 27, 2026), new MonthDayYear(1, 2, 2027).daysAddedCopy(-6));

				// Seconds, milliseconds and "seconds.0" all read back as the same day.
				long seconds = saturday.getTimeSeconds();
				assertEquals(zone, saturday, MonthDayYear.parse(Long.toString(seconds)));
				// The same instant as milliseconds must still read as the same day.
				assertEquals(zone, saturday, MonthDayYear.parse(Long.toString(seconds * 1000)));
				assertEquals(zone, saturday, MonthDayYear.fromTimeSeconds(seconds + ".0"));
				assertEquals(zone, "12/12/2026", MonthDayYear.parse(saturday.getTimeSecondsString()).getDateString());

				assertEquals(zone, new MonthDayYear(3, 15, 2021), MonthDayYear.parse("3/15/2021"));
				// Text that is not a date or a number parses to null.
				assertNull(zone, MonthDayYear.parse("next Friday"));
				assertTrue(zone, new MonthDayYear(12, 31, 2026).compareTo(new MonthDayYear(1, 1, 2027)) < 0);
			}
		} finally {
			TimeZone.setDefault(host);
		}
	}
}
