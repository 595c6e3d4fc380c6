/*
 * Checks how Defaults picks the value and source a card's cell shows, and how it maps day indexes
 * 1 to 7 to dates. The first test fills both the defaults and the card, then reads the combined
 * result while a day's defaults are switched off and on. The second round-trips the defaults
 * through JSON and compares the copy's day dates with a card of the same week ending.
 */
package com.dordatec.android.timecardbuddyfree.data.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordatec.android.timecardbuddyfree.data.ValueSource;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import org.junit.Test;

/** A group's defaults: which value a card's cell shows, and the dates of the week's days. */
public class DefaultsTest {

	static final MonthDayYear WEEK_ENDING = new MonthDayYear(1, 2, 2027);

	Defaults defaults = new Defaults("Show", WEEK_ENDING);
	TimecardV2 card = new TimecardV2(TemplateType.EP, 0);

	/**
	 * Checks the value and its source together, with the field name as the assertion message so a
	 * failure names the cell.
	 */
	void assertShows(String value, ValueSource source, String field) {
		assertEquals(field, value, defaults.comboValueForField(card, field));
		assertEquals(field, source, defaults.sourceForField(card, field));
	}

	@Test
	public void cardValueWinsThenDefaultsWhileTheDayHasThemOn() {
		defaults.setValueForField("day2_call", "6:00 AM");
		defaults.setValueForField("day2_wrap", "6:00 PM");
		defaults.setValueForField("day3_call", "6:00 AM");
		defaults.setValueForField("rate", "$30");
		card.storeValueForField("day2_call", "7:00 AM");
		card.storeValueForField("day2_wrap", "7:00 PM");
		// The card's own value still wins over the defaults; marking it autofilled changes only
		// the reported source, not the value.
		card.setAutofilled("day2_wrap", true);

		assertShows("7:00 AM", ValueSource.SOURCE_TIMECARD, "day2_call");
		assertShows("7:00 PM", ValueSource.SOURCE_AUTOFILL, "day2_wrap");
		assertShows("6:00 AM", ValueSource.SOURCE_DEFAULT, "day3_call");
		// Only day fields take defaults.
		assertShows(null, ValueSource.SOURCE_TIMECARD, "rate");

		// The card's per-day switch hides day 3's default, and the default shows again as soon as
		// the switch is back on.
		card.setDefaultsEnabled(3, false);
		assertShows(null, ValueSource.SOURCE_TIMECARD, "day3_call");
		card.setDefaultsEnabled(3, true);
		assertShows("6:00 AM", ValueSource.SOURCE_DEFAULT, "day3_call");
	}

	@Test
	public void dayIndexesCountBackFromTheWeekEnding() {
		Defaults saved = Defaults.fromJSON(defaults.toJSON());
		card.setWeekEnding(WEEK_ENDING);
		// Index 1 falls six days before the week ending and index 7 on it, so the seven indexes
		// cover exactly that week.
		assertEquals(new MonthDayYear(12, 27, 2026), saved.getCalendarForIndex(1));
		assertEquals(WEEK_ENDING, saved.getCalendarForIndex(7));
		for (int i = 1; i <= 7; i++) {
			assertEquals(card.getCalendarForIndex(i), saved.getCalendarForIndex(i));
			assertEquals(i, saved.getDayOfWeek(saved.getCalendarForIndex(i)));
		}
		// One day before index 1 or one day after index 7 is outside the week and gives -9 instead
		// of an index.
		assertEquals(-9, saved.getDayOfWeek(new MonthDayYear(12, 26, 2026)));
		assertEquals(-9, saved.getDayOfWeek(new MonthDayYear(1, 3, 2027)));
		// A card's JSON is not read as defaults.
		assertNull(Defaults.fromJSON(new TimecardJSON(card).toJSON()));
	}
}
