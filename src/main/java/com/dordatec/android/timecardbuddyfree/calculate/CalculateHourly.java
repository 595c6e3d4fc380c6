/*
 * Splits a timecard's week of hours into hourly paycheck rows by pay tier. calculate gathers the
 * distinct rerates of days 1 to 7, then makes one pass at the base rate and one pass per rerate.
 * Each pass walks the days, cuts each day's hours into Straight, 1.5X, 2X and Golden amounts
 * through dayPart, and appends the tiers that hold hours to rows. Every field is read through the
 * card's Defaults, and rows is never cleared, so each calculate call appends another full set.
 */
package com.dordatec.android.timecardbuddyfree.calculate;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.NumInputParser;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import java.util.ArrayList;
import java.util.HashSet;

public class CalculateHourly {

	Timecard card;
	Defaults defaults;
	/**
	 * Distinct rerate strings; a rate used on several days still gets only one pass and one set of
	 * rows.
	 */
	HashSet<String> rerates = new HashSet<String>();
	public ArrayList<PaycheckRow> rows = new ArrayList<PaycheckRow>();

	public CalculateHourly(Timecard card) {
		super();
		this.card = card;
		defaults = Shared.instance.timecardDatabase.defaultsForTimecard(card);
	}

	String getCombinationValueForField(String field) {
		return defaults.comboValueForField(card, field);
	}

	public void calculate() {
		loadRerates();
		// The base-rate pass runs first, so its rows come before any rerate rows.
		rowsForRate(null);
		for (String rerate : rerates) {
			rowsForRate(rerate);
		}
	}

	void loadRerates() {
		for (int x = 1; x <= 7; x++) {
			String rerate = getCombinationValueForField("day" + x + "_rerate");
			if (rerate != null) {
				rerates.add(rerate);
			}
		}
	}

	/**
	 * With a null rateType the rate comes from "rate", or from "hourly_rate" when that is null,
	 * and rerated days are skipped; otherwise the rate is parsed from rateType itself and only
	 * days whose rerate equals it count.
	 */
	void rowsForRate(String rateType) {
		NumInputParser n = new NumInputParser();

		float rate;
		if (rateType == null)
			if (getCombinationValueForField("rate") != null)
				rate = n.convert(getCombinationValueForField("rate"));
			else // fall back to the hourly rate field
				rate = n.convert(getCombinationValueForField("hourly_rate"));
		else
			rate = n.convert(rateType);

		PaycheckRow pStraight = new PaycheckRow();
		pStraight.rate = rate;
		pStraight.name = "Straight";

		PaycheckRow pOneAndHalf = new PaycheckRow();
		// Overtime tiers are multiples of this pass's rate, so a rerate scales them too.
		pOneAndHalf.rate = 1.5f * rate;
		pOneAndHalf.name = "1.5X";

		PaycheckRow pDouble = new PaycheckRow();
		pDouble.rate = 2 * rate;
		pDouble.name = "2X";

		PaycheckRow pGolden = new PaycheckRow();
		// Golden uses its own configured rate whatever the pass, so a rerate does not scale it.
		pGolden.rate = n.convert(getCombinationValueForField("calc_golden_rate"));
		pGolden.name = "Golden";

		for (int x = 1; x <= 7; x++) {

			String dayRate = getCombinationValueForField("day" + x + "_rerate");
			String total = getCombinationValueForField("day" + x + "_total_hours");
			String oneX = getCombinationValueForField("day" + x + "_1x_hours");

			if (total == null && oneX == null)
				continue; // ignore days with no hours

			if (rateType != null && dayRate == null) // a rerate only applies to rerated days
				continue;

			float hours = n.convert(total);

			// A day below the guarantee is raised to it, e.g. 6 hours with an 8 guarantee is
			// tiered as 8.
			float guar = n.convert(getCombinationValueForField("guar_hours"));
			if (hours <= guar) // pay at least the guaranteed hours
				hours = guar;

			// Hours cascade through the tiers, each taking its share of what is left. With 12
			// hours, no per-day tier fields, a 1x max of 8, a 1.5x max of 2 and no 2x max,
			// Straight gets 8, 1.5X gets 2, 2X gets the last 2 and Golden gets 0.
			if (rateType == null && dayRate != null) {
				// rerated day, counted with its own rate
			} else if (dayRate == null || dayRate.equals(rateType)) {

				// This is the default rate, or this matches that rate, good to
				// go.

				// Straight
				float straight = dayPart(x, "1x", hours);
				pStraight.qty += straight;
				hours -= straight;

				// 1.5X
				float oneHalf = dayPart(x, "15x", hours);
				pOneAndHalf.qty += oneHalf;
				hours -= oneHalf;

				// Double
				float doubleTime = dayPart(x, "2x", hours);
				pDouble.qty += doubleTime;
				hours -= doubleTime;

				// Golden is the last tier, so its share is not subtracted.
				float golden = dayPart(x, "250", hours);
				pGolden.qty += golden;
			}

		}

		// Only tiers with more than a trace of hours become rows, in the order Straight, 1.5X, 2X,
		// Golden.
		if (pStraight.qty() > 0.000001) {
			rows.add(pStraight);
		}
		if (pOneAndHalf.qty() > 0.000001) {
			rows.add(pOneAndHalf);
		}
		if (pDouble.qty() > 0.000001) {
			rows.add(pDouble);
		}
		if (pGolden.qty() > 0.000001) {
			rows.add(pGolden);
		}

	}

	/**
	 * Returns one tier's share of the remaining hours: a per-day field dayN_<prefix>_hours wins
	 * outright, even if it exceeds what remains; otherwise calc_<prefix>_max_hours caps the
	 * remainder; with neither field, the tier takes everything left.
	 */
	float dayPart(int day, String prefix, float hours) {

		NumInputParser n = new NumInputParser();

		String singleValue = getCombinationValueForField("day" + day + "_" + prefix + "_hours");
		String maxValue = getCombinationValueForField("calc_" + prefix + "_max_hours");

		if (singleValue != null) {
			hours = n.convert(singleValue);
		} else if (maxValue != null) {
			float maxHours = n.convert(maxValue);
			if (hours < maxHours) // below the maximum, keep the hours
				return hours;
			else
				hours = maxHours; // cap at the maximum
		}

		return hours;

	}

}
