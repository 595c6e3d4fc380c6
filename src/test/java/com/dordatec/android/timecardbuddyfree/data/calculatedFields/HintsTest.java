package com.dordatec.android.timecardbuddyfree.data.calculatedFields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordatec.android.timecardbuddyfree.calculate.PayCalculationTest;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hints shown over hours and penalty cells (editor, cheat sheet) and in the widget. */
@RunWith(RobolectricTestRunner.class)
public class HintsTest {

	TimecardV2 card;

	@Before
	public void setUp() {
		card = PayCalculationTest.showCard();
	}

	static String hours(String h0, String h30, String h60) {
		return "Total Hours (No Lunch): " + h0 + " Hours\nTotal Hours (30 Min Lunch): " + h30
				+ " Hours\nTotal Hours (60 Min Lunch): " + h60 + " Hours";
	}

	@Test
	public void cardHintsCountPastMidnightAndFallBackToWrap() {
		// A night shift: every span crosses midnight.
		card.storeValueForField("day2_call", "10:00 PM");
		card.storeValueForField("day2_meal1_out", "1:00 AM");
		card.storeValueForField("day2_meal1_in", "1:30 AM");
		card.storeValueForField("day2_wrap", "7:00 AM");
		assertEquals(hours("9.00", "8.50", "8.00"), HintCalculator.getHint(card, "day2_total_hours"));
		assertEquals("Hours Since Call: 3.00 Hours", HintCalculator.getHint(card, "day2_meal1_penalty"));
		// No second meal: hours since lunch run to wrap.
		assertEquals("Hours Since Call: 3.00 Hours\nHours Since Lunch: 5.50 Hours",
				HintCalculator.getHint(card, "day2_penalties"));

		// No meal at all: hours since call run to wrap, and there is no lunch line.
		card.storeValueForField("day3_call", "8:00 AM");
		card.storeValueForField("day3_wrap", "2:30 PM");
		assertEquals("Hours Since Call: 6.50 Hours", HintCalculator.getHint(card, "day3_penalties"));

		assertNull(HintCalculator.getHint(card, "day4_total_hours"));
		assertNull(HintCalculator.getHint(card, "rate"));
	}

	@Test
	public void defaultsHintsReadTheDefaultsOwnTimes() {
		Defaults defaults = Shared.instance.timecardDatabase.defaultsForTimecard(card);
		defaults.setValueForField("day5_call", "7:00 PM");
		defaults.setValueForField("day5_meal1_out", "1:00 AM");
		defaults.setValueForField("day5_wrap", "3:00 AM");
		Shared.instance.timecardDatabase.updateDefaults(defaults);
		card.storeValueForField("day5_call", "9:00 PM");

		// The card's own call with the group's wrap; the defaults row uses the defaults' call.
		assertEquals(hours("6.00", "5.50", "5.00"), HintCalculator.getHint(card, "day5_total_hours"));
		assertEquals(hours("8.00", "7.50", "7.00"), HintCalculator.getHint(card, "day5_total_hours", true));

		// The widget's short hints.
		assertEquals("-0.0 = 8.00\n-0.5 = 7.50\n-1.0 = 7.00", DefaultMiniHintCalculator.getDefaultMiniHint(defaults, "day5_total_hours"));
		assertEquals("6.0 hrs", DefaultMiniHintCalculator.getDefaultMiniHint(defaults, "day5_meal1_penalty"));
		assertNull(DefaultMiniHintCalculator.getDefaultMiniHint(defaults, "day6_total_hours"));
	}
}
