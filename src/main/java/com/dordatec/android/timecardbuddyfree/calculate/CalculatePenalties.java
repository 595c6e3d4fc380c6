/*
 * Prices a week of meal penalties as one "MEAL P" paycheck row. calcDay reads both meal penalty
 * counts of each day into shared tier counters and a stage premium count. calculate then
 * multiplies each counter by its configured rate and stores the sum in row.total, which
 * PaycheckRow.total() reports instead of rate times quantity. The counters start at zero and are
 * only ever added to.
 */
package com.dordatec.android.timecardbuddyfree.calculate;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.NumInputParser;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.Shared;

public class CalculatePenalties {

	Timecard card;
	Defaults defaults;
	/**
	 * Penalties are tiered: first counts every meal with at least one penalty, second every meal
	 * with at least two, and so on up to fourth; fivePlus counts each penalty past the fourth.
	 */
	int first = 0, second = 0, third = 0, fourth = 0, fivePlus = 0;
	int stagePremiums = 0;
	public PaycheckRow row = new PaycheckRow();

	public CalculatePenalties(Timecard card) {
		super();
		this.card = card;
		defaults = Shared.instance.timecardDatabase.defaultsForTimecard(card);
	}

	String getCombinationValueForField(String field) {
		return defaults.comboValueForField(card, field);
	}

	public void calculate() {

		NumInputParser n = new NumInputParser();

		float firstRate = n.convert(getCombinationValueForField("calc_1st_penalty_rate"));
		float secondRate = n.convert(getCombinationValueForField("calc_2nd_penalty_rate"));
		float thirdRate = n.convert(getCombinationValueForField("calc_3rd_penalty_rate"));
		float fourthRate = n.convert(getCombinationValueForField("calc_4th_penalty_rate"));
		float fivePlusRate = n.convert(getCombinationValueForField("calc_5plus_penalty_rate"));
		float stagePremium = n.convert(getCombinationValueForField("calc_stage_penalty_premium"));

		row.name = "MEAL P";

		for (int x = 1; x <= 7; x++) {
			calcDay(x);
		}

		float t = 0;
		t += first * firstRate;
		t += second * secondRate;
		t += third * thirdRate;
		t += fourth * fourthRate;
		t += fivePlus * fivePlusRate;

		t += (stagePremiums * stagePremium);

		row.total = t;

	}

	void calcDay(int day) {

		String penaltyOne = getCombinationValueForField("day" + day + "_meal1_penalty");
		String penaltyTwo = getCombinationValueForField("day" + day + "_meal2_penalty");

		int p1 = convert(penaltyOne);
		int p2 = convert(penaltyTwo);

		// Example: a meal with 6 penalties adds one each to first through fourth and 2 to
		// fivePlus, so it is paid as the four tier rates plus twice the five-plus rate.
		if (p1 >= 1)
			first++;
		if (p1 >= 2)
			second++;
		if (p1 >= 3)
			third++;
		if (p1 >= 4)
			fourth++;
		if (p1 >= 5) {
			int extra = p1 - 4;
			fivePlus += extra;
		}
		if (p2 >= 1)
			first++;
		if (p2 >= 2)
			second++;
		if (p2 >= 3)
			third++;
		if (p2 >= 4)
			fourth++;
		if (p2 >= 5) {
			int extra = p2 - 4;
			fivePlus += extra;
		}

		// stage premium, at most 3 per meal
		if (isStageDay(day)) {
			// On a stage day, a meal with 5 penalties adds only 3 premiums.
			stagePremiums += (p1 > 3 ? 3 : p1);
			stagePremiums += (p2 > 3 ? 3 : p2);
		}

	}

	boolean isStageDay(int day) {
		String loc = getCombinationValueForField("day" + day + "_loc");
		if (loc != null) {
			// A location of exactly "s", or one containing "stage", in any letter case marks a
			// stage day.
			if (loc.toLowerCase().equals("s") || loc.toLowerCase().contains("stage")) {
				return true; // this is not a virtual boolean ... so use the predefined text values
			}
		}

		// Otherwise the calc stage flag must be exactly "X".
		String value = getCombinationValueForField("calc_day" + day + "_stage");
		if (value != null) {
			if (value.equals("X")) { // its a real boolean, so a weak check is ok here.
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps only digits, so "2 pens" reads as 2 and "1.5" as 15.
	 */
	String digitsOnly(String input) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			if (Character.isDigit(input.charAt(i))) {
				out.append(input.charAt(i));
			}
		}
		return out.toString();
	}

	/**
	 * Null, digit-free text and digit runs too long for an int all give 0, since parseInt rejects
	 * an empty or overflowing string.
	 */
	public int convert(String value) {
		if (value == null) {
			return 0;
		} else {
			int d;
			try {
				d = Integer.parseInt(digitsOnly(value));
			} catch (Exception ex) {
				d = 0; // not digits or valid
			}
			return d;
		}
	}

}
