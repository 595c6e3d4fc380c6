/*
 * Migrates every timecard in the old SQLite tables into TimecardV2 objects, together with one
 * Defaults record per card. convert() reads each card id, loads it through
 * TimecardDatabaseAdapter, and builds the new card with getTimecard. It then passes that new card
 * to getDefaults, which reads the old daily defaults for the card's production and week ending.
 * The cursor is closed before anything is handed to the shared ChangeController, first all cards
 * and then all defaults.
 */
package com.dordatec.android.timecardbuddyfree.data.database;

import android.content.Context;
import android.database.Cursor;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.ValueSource;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.ArrayList;

public class TCDV2Convert {
	TimecardDatabaseAdapter adapter;
	/**
	 * Read once from the Shared singleton when this object is built, so Shared.instance must
	 * already be set up before a converter is created.
	 */
	ChangeController changeController = Shared.instance.changeController;
	
	public TCDV2Convert(Context context) {
		TimecardDatabase db = new TimecardDatabase(context);
		adapter = new TimecardDatabaseAdapter(db);
	}
	
	/**
	 * Reading and converting finish completely before any change is published, so the old-table
	 * cursor is never open while the change controller runs.
	 */
	public void convert() {
		ArrayList<TimecardV2> tcs = new ArrayList<TimecardV2>();
		ArrayList<Defaults> defaults = new ArrayList<Defaults>();
		
		// get a list of all timecards
		Cursor c = adapter.mDatabase.rawQuery("SELECT id FROM timecards", new String[] {});
		while (c.moveToNext()) {
			long cardId = c.getLong(0);
			ManagedTimecard timecard = adapter.getManagedTimecard(cardId);
			
			TimecardV2 newcard = getTimecard(timecard);
			// The old week ending is passed in milliseconds taken from the old card's Calendar,
			// separately from the new card's MonthDayYear, because the daily defaults lookup keys
			// on that raw value.
			Defaults newdefaults = getDefaults(newcard, timecard.getWeekEnding().getTimeInMillis());
			tcs.add(newcard);
			defaults.add(newdefaults);

		}
		c.close();
		
		for (TimecardV2 tc : tcs) {
			changeController.timecardUpdated(tc, null, null, false);
			System.out.println("Timecard: " + new TimecardJSON(tc).toJSON());
		}
		
		for (Defaults d : defaults) {
			changeController.defaultsUpdated(d, null, null, false);
			System.out.println("Defaults: " + d.toJSON());
		}
		
	}
	
	/**
	 * Copies only the field values whose dominant source is the card itself or an autofill; fields
	 * from any other source are left out of the new card. Autofill-sourced values are also flagged
	 * as autofilled so the new card keeps that distinction.
	 */
	TimecardV2 getTimecard(ManagedTimecard timecard) {
		TimecardJSON json = new TimecardJSON(timecard.getId(), timecard.getType().getIndex(), (int) timecard.getGroupOrder());
		TimecardV2 newcard = new TimecardV2(json);
		
		for (String field : timecard.getFields()) {
			String v = timecard.getCombinationValueForField(field);
			// The old keys for the seven per-day defaults flags lack the underscore before
			// "defaults", so for example "day3defaults_enabled" becomes "day3_defaults_enabled";
			// every other key is copied unchanged.
			String mappedField = field;
			if (field.equals("day1defaults_enabled")) {
				mappedField = "day1_defaults_enabled";
			}
			if (mappedField.equals("day2defaults_enabled")) {
				mappedField = "day2_defaults_enabled";
			}
			if (mappedField.equals("day3defaults_enabled")) {
				mappedField = "day3_defaults_enabled";
			}
			if (mappedField.equals("day4defaults_enabled")) {
				mappedField = "day4_defaults_enabled";
			}
			if (mappedField.equals("day5defaults_enabled")) {
				mappedField = "day5_defaults_enabled";
			}
			if (mappedField.equals("day6defaults_enabled")) {
				mappedField = "day6_defaults_enabled";
			}
			if (mappedField.equals("day7defaults_enabled")) {
				mappedField = "day7_defaults_enabled";
			}
			
			// The source is looked up with the old key, while the value is stored under the mapped
			// key.
			if (timecard.getDominantSource(field) == ValueSource.SOURCE_TIMECARD) {
				newcard.storeValueForField(mappedField, v);
			} else if (timecard.getDominantSource(field) == ValueSource.SOURCE_AUTOFILL) {
				newcard.storeValueForField(mappedField, v);
				newcard.setAutofilled(mappedField, true);
			}
		}
		// Production and employee name are always written after the field loop and marked
		// autofilled, overriding whatever the loop stored under those keys.
		newcard.storeValueForField("production_name", timecard.getProductionString());
		
		newcard.storeValueForField("employee_name", timecard.getEmployeeName());
		newcard.setWeekEnding(new MonthDayYear(timecard.getWeekEnding()));
		newcard.setAutofilled("production_name", true);
		newcard.setAutofilled("employee_name", true);
		
		// cleanup
		if (newcard.getStoredValueForField("production_name") == null) {
			newcard.storeValueForField("production_name", "");
		}
		if (newcard.getStoredValueForField("employee_name") == null) {
			newcard.storeValueForField("employee_name", "");
		}
		
		return newcard;
		
	}
	
	
	/**
	 * Receives the already converted card, so production and week ending for the new Defaults come
	 * from the V2 card. Each field present in the provider's values map is copied across.
	 */
	Defaults getDefaults(Timecard timecard, long oldWeekEndingMillis) {
		// Defaults are looked up by production and by the old card's week ending in milliseconds,
		// the unit the old daily_defaults rows hold.
		DailyDefaultsProvider ddp = DailyDefaultsProvider.sharedInstance(adapter.mDatabase, timecard.getProductionString(), oldWeekEndingMillis);
		
		Defaults defaults = new Defaults(timecard.getProductionString(), timecard.getWeekEnding());
		for (String field : ddp.values.keySet()) {
			defaults.setValueForField(field, ddp.getValue(field));
		}
		return defaults;
	}
	
	
}
