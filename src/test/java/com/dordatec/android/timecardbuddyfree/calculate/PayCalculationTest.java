/*
 * Builds an EP card for one week with a rate and hour caps, then checks the rows CalculateHourly
 * and CalculatePenalties produce. setUp gives each test rate 20, 8 straight hours, then 2 at 1.5X,
 * and a 10-hour guarantee; each test adds days or penalties on top.
 */
package com.dordatec.android.timecardbuddyfree.calculate;

import static org.junit.Assert.assertEquals;

import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the pay table's rows, from a week of hours, caps, rates, a rerate and penalties. */
@RunWith(RobolectricTestRunner.class)
public class PayCalculationTest {

	TimecardV2 card;

	/** A card of the week ending 12/12/2026 on "Show", with the app's database ready for its group's defaults. */
	public static TimecardV2 showCard() {
		// Shared is initialised first, because the card's group defaults are read through
		// Shared.instance.timecardDatabase.
		Shared.instance.init(RuntimeEnvironment.getApplication());
		TimecardV2 card = new TimecardV2(TemplateType.EP, 0);
		card.setWeekEnding(new MonthDayYear(12, 12, 2026));
		card.storeValueForField("production_name", "Show");
		return card;
	}

	@Before
	public void setUp() {
		card = showCard();
		card.storeValueForField("rate", "$20");
		card.storeValueForField("calc_1x_max_hours", "8");
		card.storeValueForField("calc_15x_max_hours", "2");
		card.storeValueForField("guar_hours", "10");
	}

	@Test
	public void hoursFillStraightThenOvertimeBucketsAndRerateDaysGetTheirOwnRows() {
		// 12 hours: 8 straight, 2 at 1.5X and the last 2 at 2X.
		card.storeValueForField("day1_total_hours", "12");
		Defaults defaults = Shared.instance.timecardDatabase.defaultsForTimecard(card);
		// 6 hours paid as 10 gives another 8 straight and 2 at 1.5X. Together with day 1 that
		// makes the Straight 16, 1.5X 4 and 2X 2 rows asserted below.
		defaults.setValueForField("day2_total_hours", "6");      // the group's; paid up to the 10 guaranteed
		Shared.instance.timecardDatabase.updateDefaults(defaults);
		card.storeValueForField("day3_total_hours", "9");
		// 9 hours raised to the 10 guaranteed at rate 30 gives rows of 8 at 30 and 2 at 45, kept
		// apart from the base-rate rows.
		card.storeValueForField("day3_rerate", "30");
		CalculateHourly hourly = new CalculateHourly(card);
		hourly.calculate();

		assertEquals(5, hourly.rows.size());
		assertRow(hourly.rows.get(0), "Straight", 20, 16);
		assertRow(hourly.rows.get(1), "1.5X", 30, 4);
		assertRow(hourly.rows.get(2), "2X", 40, 2);
		assertRow(hourly.rows.get(3), "Straight", 30, 8);
		assertRow(hourly.rows.get(4), "1.5X", 45, 2);
		// 320 + 120 + 80 = 520, the base-rate rows only.
		assertEquals(16 * 20 + 4 * 30 + 2 * 40, hourly.rows.get(0).total() + hourly.rows.get(1).total() + hourly.rows.get(2).total(), 0.001);
	}

	@Test
	public void daysWithoutHoursGiveNoRows() {
		CalculateHourly hourly = new CalculateHourly(card);
		hourly.calculate();
		assertEquals(0, hourly.rows.size());
	}

	@Test
	public void penaltiesCountPerTierWithStagePremiumsCappedAtThreeAMeal() {
		card.storeValueForField("calc_1st_penalty_rate", "7.5");
		card.storeValueForField("calc_2nd_penalty_rate", "10");
		card.storeValueForField("calc_3rd_penalty_rate", "12.5");
		card.storeValueForField("calc_4th_penalty_rate", "15");
		card.storeValueForField("calc_5plus_penalty_rate", "20");
		card.storeValueForField("calc_stage_penalty_premium", "1");
		// Six penalties on one meal are paid 7.5, 10, 12.5 and 15, then 20 for each of the last
		// two.
		card.storeValueForField("day1_meal1_penalty", "6");
		// On a stage location each penalty adds the 1 premium, but at most 3 per meal, so day 1
		// adds 3, not 6.
		card.storeValueForField("day1_loc", "Stage 5");
		// A new meal starts again at the first tier, 7.5, with no stage premium; the total is
		// 95.5.
		card.storeValueForField("day2_meal2_penalty", "1");
		CalculatePenalties penalties = new CalculatePenalties(card);
		penalties.calculate();
		assertEquals("MEAL P", penalties.row.name);
		assertEquals(7.5 + 10 + 12.5 + 15 + 2 * 20 + 3 + 7.5, penalties.row.total(), 0.001);
	}

	static void assertRow(PaycheckRow row, String name, float rate, float qty) {
		assertEquals(name, row.name);
		assertEquals(rate, row.rate, 0.001);
		assertEquals(qty, row.qty(), 0.001);
	}
}
