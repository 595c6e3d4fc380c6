/*
 * Builds the table for one day's daily email: which timecards are its rows, which fields are its
 * columns, and the text of each cell. The constructor's order is required. generateDefaultSet
 * fills the ordered map from field name to column title, generateRealGroup keeps the cards with
 * daily data using those fields, and generateFields picks columns from the kept cards. Keys that
 * share a title form one heading, whose width span reports. The meal penalties column has no field
 * of its own and is built from both meal penalty fields.
 */
package com.dordatec.android.timecardbuddyfree.dailyemail;

import androidx.preference.PreferenceManager;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DailyChart {

	Defaults defaults;
	ArrayList<String> fields = new ArrayList<String>();
	/**
	 * Insertion order is the column order; keys with equal titles, such as a meal's out and in
	 * times, group under one heading.
	 */
	LinkedHashMap<String, String> defaultFieldSet = new LinkedHashMap<String, String>();
	TimecardGroup realGroup = new TimecardGroup();
	int day;

	public DailyChart(TimecardGroup group, Defaults defaults, int day) {
		this.defaults = defaults;
		generateDefaultSet(day);
		generateRealGroup(group, day);
		generateFields();
	}

	void generateDefaultSet(int day) {
		// Custom other names are upper-cased into titles; if two match each other or another
		// title, they join that heading's span.
		String other1Name = PreferenceManager.getDefaultSharedPreferences(Shared.instance.context).getString("daily_other_name1", "Other 1");
		String other2Name = PreferenceManager.getDefaultSharedPreferences(Shared.instance.context).getString("daily_other_name2", "Other 2");
		String other3Name = PreferenceManager.getDefaultSharedPreferences(Shared.instance.context).getString("daily_other_name3", "Other 3");
		boolean includeSSN = PreferenceManager.getDefaultSharedPreferences(Shared.instance.context).getBoolean("daily_include_ssn",
				false);

		defaultFieldSet.put("employee_name", "NAME");
		defaultFieldSet.put("occupation", "OCC");

		if (includeSSN) {
			defaultFieldSet.put("social_security", "SSN");
			defaultFieldSet.put("last_four", "LAST 4");
		}
		defaultFieldSet.put("day" + day + "_occ_code", "RERATE");
		defaultFieldSet.put("day" + day + "_rerate", "RERATE");
		defaultFieldSet.put("day" + day + "_loc", "LOC");

		defaultFieldSet.put("day" + day + "_travel_start", "TRV ST");

		defaultFieldSet.put("day" + day + "_call", "CALL");
		defaultFieldSet.put("day" + day + "_meal1_out", "MEAL 1");
		defaultFieldSet.put("day" + day + "_meal1_in", "MEAL 1");

		defaultFieldSet.put("day" + day + "_meal2_out", "MEAL 2");
		defaultFieldSet.put("day" + day + "_meal2_in", "MEAL 2");

		defaultFieldSet.put("day" + day + "_wrap", "WRAP");

		defaultFieldSet.put("day" + day + "_travel_end", "TRV END");

		defaultFieldSet.put("day" + day + "_banner", "WORK");

		defaultFieldSet.put("day" + day + "_total_hours", "HRS");

		defaultFieldSet.put("day" + day + "_meal_penalties", "L/D");

		defaultFieldSet.put("day" + day + "_daily_other1", other1Name.toUpperCase());
		defaultFieldSet.put("day" + day + "_daily_other2", other2Name.toUpperCase());
		defaultFieldSet.put("day" + day + "_daily_other3", other3Name.toUpperCase());

	}

	/**
	 * A card is dropped when its type has no daily page, or when call, banner and total hours for
	 * the day are all null or empty.
	 */
	void generateRealGroup(TimecardGroup group, int day) {
		System.out.println("Generate Real Group:" + group.size());
		for (Timecard t : group) {

			if (t.getType().hasDailyPage() == false) {
				continue; // no daily page
			}

			// require SOMETHING daily to exist, otherwise no daily for you.
			if ((defaults.comboValueForField(t, "day" + day + "_call") == null || defaults.comboValueForField(t, "day" + day + "_call").isEmpty())
					&& (defaults.comboValueForField(t, "day" + day + "_banner") == null || defaults.comboValueForField(t, "day" + day + "_banner").isEmpty())
					&& (defaults.comboValueForField(t, "day" + day + "_total_hours") == null || defaults.comboValueForField(t, "day" + day + "_total_hours").isEmpty())) {

				continue;
			}

			// A remaining card is kept only if at least one chart field, with penalties
			// translated, has text.
			boolean includeThis = false;

			for (String k : defaultFieldSet.keySet()) {
				String inner = defaults.comboValueForField(t, k);
				if (k.endsWith("_meal_penalties")) {
					inner = translatePenaltiesField(t, k);
				}
				if (inner != null && inner.isEmpty() == false) {
					includeThis = true;
					break;
				}
			}
			if (includeThis) {
				realGroup.add(t);
			}

		}

	}

	/**
	 * Returns every key with the same title as key, in map order, key included.
	 */
	ArrayList<String> addTogether(String key) {

		String mainValue = defaultFieldSet.get(key);
		ArrayList<String> keys = new ArrayList<String>();
		for (String k : defaultFieldSet.keySet()) {
			if (defaultFieldSet.get(k).equals(mainValue)) {
				keys.add(k);
			}
		}
		return keys;
	}

	/**
	 * Each title group is added whole at the first of its keys that some kept card fills, so its
	 * columns stay together and are not added twice. If only meal 1 in is filled, reaching it adds
	 * both meal 1 out and meal 1 in.
	 */
	void generateFields() {
		for (String key : defaultFieldSet.keySet()) {
			if (fields.contains(key)) {
				continue;
			}
			if (any(key)) {
				fields.addAll(addTogether(key));
			}

		}

	}

	boolean any(String field) {
		for (Timecard t : realGroup) {
			String inner = defaults.comboValueForField(t, field);
			if (field.endsWith("_meal_penalties")) {
				inner = translatePenaltiesField(t, field);
			}
			if (inner != null && inner.isEmpty() == false) {
				return true;
			}
		}
		return false;
	}

	public String title(int i) {
		return defaultFieldSet.get(fields.get(i));
	}

	/**
	 * row indexes realGroup rows and col indexes fields columns.
	 */
	public String value(int row, int col) {
		Timecard t = realGroup.get(row);
		String f = fields.get(col);
		String inner = defaults.comboValueForField(t, f);
		if (f.endsWith("_meal_penalties")) {
			inner = translatePenaltiesField(t, f);
		}

		// Missing values show as empty cells.
		return inner == null ? "" : inner;
	}

	/**
	 * Counts keys sharing a title across the whole field set, not just the columns shown.
	 */
	public int span(String value) {
		int i = 0;
		for (String k : defaultFieldSet.values()) {
			if (k.equals(value)) {
				i++;
			}
		}
		return i;
	}

	public int columnCount() {
		return fields.size();
	}

	public int rowCount() {
		return realGroup.size();
	}

	/**
	 * Takes the text before the first underscore as the day prefix, e.g. "day3" from
	 * "day3_meal_penalties". Empty values count as absent; with both absent it returns null,
	 * otherwise meal 1 and meal 2 joined by "/", so "2" and empty give "2/".
	 */
	String translatePenaltiesField(Timecard t, String field) {

		String partName = field.substring(0, field.indexOf("_"));
		String penalty1 = defaults.comboValueForField(t, partName + "_meal1_penalty");
		if (penalty1 != null && penalty1.isEmpty()) {
			penalty1 = null;
		}

		String penalty2 = defaults.comboValueForField(t, partName + "_meal2_penalty");
		if (penalty2 != null && penalty2.isEmpty()) {
			penalty2 = null;
		}

		if (penalty1 == null && penalty2 == null) {
			return null;
		} else {
			String s = (penalty1 == null ? "" : penalty1) + "/" + (penalty2 == null ? "" : penalty2);
			System.out.println("Returning:" + s);
			return s;
		}

	}

}
