package com.dordatec.android.timecardbuddyfree.data;

import static org.junit.Assert.assertEquals;

import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/** J2: a new card's week ending is the coming Saturday, unless the current card's week ends later. */
public class AutoWeekEndingTest {

	static MonthDayYear date(LocalDate d) {
		return new MonthDayYear(d.getMonthValue(), d.getDayOfMonth(), d.getYear());
	}

	@Test
	public void comingSaturdayUnlessTheCurrentCardEndsLater() {
		AppDatabase db = new AppDatabase();
		LocalDate saturday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
		MonthDayYear coming = date(saturday);

		assertEquals(coming, db.getAutoWeekEnding(null));
		// A card of this week: the new card joins its week.
		assertEquals(coming, db.getAutoWeekEnding(coming));
		// A card of an earlier week: the new card is for this week.
		assertEquals(coming, db.getAutoWeekEnding(date(saturday.minusDays(7))));
		assertEquals(coming, db.getAutoWeekEnding(date(saturday.minusDays(30))));
		// A card of a later week keeps its week ending.
		MonthDayYear later = date(saturday.plusDays(8));
		assertEquals(later, db.getAutoWeekEnding(later));
	}
}
