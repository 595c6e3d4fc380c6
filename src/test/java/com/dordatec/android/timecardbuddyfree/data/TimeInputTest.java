/*
 * Checks both forms of TimeInputParser.convert: loose text turned into a four-digit military
 * string, and an hour and minute shown in each display format.
 */
package com.dordatec.android.timecardbuddyfree.data;

import static org.junit.Assert.assertEquals;

import com.dordatec.android.timecardbuddyfree.data.typeparsers.TimeInputParser;
import com.dordatec.android.timecardbuddyfree.global.SystemState.TimeFormat;

import org.junit.Test;

/** J23's rules beyond the time dialog's test: each way of reading loose input, and each format's edge. */
public class TimeInputTest {

	TimeInputParser parser = new TimeInputParser();

	@Test
	public void looseInputIsReadAsHoursAndMinutes() {
		assertEquals("1430", parser.convert("1430", TimeFormat.MILITARY));
		assertEquals("1700", parser.convert("5pm", TimeFormat.MILITARY));
		assertEquals("0030", parser.convert("12:30a", TimeFormat.MILITARY));
		assertEquals("1200", parser.convert("12 pm", TimeFormat.MILITARY));
		// A single minute digit is read as tens, so "3" means 30.
		assertEquals("0930", parser.convert("9:3", TimeFormat.MILITARY));
		// A dot reads as decimal hours: 7.5 becomes 7:30.
		assertEquals("0730", parser.convert("7.5", TimeFormat.MILITARY));
		// Minutes past 59 keep only the remainder, 75 giving 15, with no carry into the hour.
		assertEquals("0915", parser.convert("9:75", TimeFormat.MILITARY));
	}

	@Test
	public void eachFormatShowsTheTime() {
		assertEquals("12:05 AM", parser.convert(0, 5, TimeFormat.AMPM));
		// 22 minutes is 0.37 hours, rounded to 7.4.
		assertEquals("7.4", parser.convert(7, 22, TimeFormat.TENTHS));
		// 55 minutes is 0.92 hours; rounding carries into the hour and gives 8.0.
		assertEquals("8.0", parser.convert(7, 55, TimeFormat.TENTHS));
	}
}
