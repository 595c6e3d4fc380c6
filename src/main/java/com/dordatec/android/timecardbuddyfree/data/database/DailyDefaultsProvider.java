/*
 * Loads the name-to-value defaults stored in daily_defaults for one production and week ending
 * into an in-memory map, then serves reads from that map. sharedInstance keeps one provider per
 * production and week-ending pair, so the query runs only once for each pair. setValue writes to
 * the map and to the table together. clearCache rebuilds the map from the table. Table rows count
 * when their week_ending lies within 43200 of the requested value.
 */
package com.dordatec.android.timecardbuddyfree.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DailyDefaultsProvider {

	String production;
	long weekEnding;
	
	SQLiteDatabase mDatabase;
	
	HashMap<String, String> values;
	
	/**
	 * Keyed by the production name followed by the decimal week ending, so "Show" and 1000000 give
	 * "Show1000000". Nothing in this class removes entries.
	 */
	static HashMap<String, DailyDefaultsProvider> instances = new HashMap<String, DailyDefaultsProvider>();
	
	public DailyDefaultsProvider (SQLiteDatabase mDatabase, String production, long weekEnding) {
		
		values = new HashMap<String, String>();
		
		// The placeholder keeps the bind arguments below non-null, because SQLiteDatabase rejects
		// null bind arguments.
		if (production == null)
			production = "this_is_a_null_production";
		
		this.mDatabase = mDatabase;
		this.production = production;
		this.weekEnding = weekEnding;
		
		// Match rows whose week ending lies within 43200 of the requested one
		String weekEndingLow = Long.toString(weekEnding - 43200L);
		String weekEndingHigh = Long.toString(weekEnding + 43200L);
		// Both bounds are inclusive. For example, weekEnding 1000000 matches week_ending 956800
		// through 1043200.
		Cursor fillAllDailyDefaults = mDatabase.query(true, "daily_defaults", 
				new String[] { "default_field_name, default_field_value" }, 
				"production_name=? AND (week_ending BETWEEN ? AND ?)",
				new String[] { production, weekEndingLow, weekEndingHigh }, null, null, null, null);

		// Several rows in the window can share a field name; the map keeps whichever the cursor
		// returns last.
		while (fillAllDailyDefaults.moveToNext()) {
			String fieldTitle = fillAllDailyDefaults.getString(fillAllDailyDefaults.getColumnIndex("default_field_name"));
			String fieldValue = fillAllDailyDefaults.getString(fillAllDailyDefaults.getColumnIndex("default_field_value"));
			
			values.put(fieldTitle, fieldValue);
	
		}
		
		fillAllDailyDefaults.close();
	}
	
	/**
	 * Only the first call for a key builds a provider and runs the query. Later calls return that
	 * same object, even if they pass a different database.
	 */
	public static DailyDefaultsProvider sharedInstance (SQLiteDatabase mDatabase, String production, long weekEnding) {
		DailyDefaultsProvider d = instances.get(production + Long.toString(weekEnding));
		
		if (d == null) {
			d = new DailyDefaultsProvider(mDatabase, production, weekEnding);
			instances.put(production + Long.toString(weekEnding), d);
		}
		
		return d;
		
	}
	
	/**
	 * Rebuilds the map from the table so that rows written elsewhere are picked up. Nothing is
	 * lost here, because setValue already writes through.
	 */
	public void clearCache () {
		values = new HashMap<String, String>();
		
		String weekEndingLow = Long.toString(weekEnding - 43200L);
		String weekEndingHigh = Long.toString(weekEnding + 43200L);
		Cursor fillAllDailyDefaults = mDatabase.query(true, "daily_defaults", 
				new String[] { "default_field_name, default_field_value" }, 
				"production_name=? AND (week_ending BETWEEN ? AND ?)",
				new String[] { production, weekEndingLow, weekEndingHigh }, null, null, null, null);

		while (fillAllDailyDefaults.moveToNext()) {
			String fieldTitle = fillAllDailyDefaults.getString(fillAllDailyDefaults.getColumnIndex("default_field_name"));
			String fieldValue = fillAllDailyDefaults.getString(fillAllDailyDefaults.getColumnIndex("default_field_value"));

			values.put(fieldTitle, fieldValue);
		}
		
		fillAllDailyDefaults.close();
	}
	
	/**
	 * Reads only the map, with no query; fields without a row give null.
	 */
	public String getValue (String fieldTitle) {
		return values.get(fieldTitle);
	}
	
	public void setValue (String fieldName, String value) {
		values.put(fieldName, value);
		
		// Check to see if the value exists as a record
		String weekEndingLow = Long.toString(weekEnding - 43200L);
		String weekEndingHigh = Long.toString(weekEnding + 43200L);
		// Finds at most one existing row for this field inside the same week-ending window used
		// for loading.
		Cursor storedDailyDefaultCursor = mDatabase.query(true, "daily_defaults", 
				new String[] { "id" }, 
				"production_name=? AND (week_ending BETWEEN ? AND ?) AND default_field_name=?",
				new String [] {production, weekEndingLow, weekEndingHigh, fieldName },
				null, null, null, "1");
		
		// See if we come up with at least one row
		long dailyDefaultId = -1;
		if (storedDailyDefaultCursor.moveToFirst()) {
			dailyDefaultId = storedDailyDefaultCursor.getLong(storedDailyDefaultCursor.getColumnIndex("id"));
		}
		storedDailyDefaultCursor.close();

		ContentValues values = new ContentValues();
		values.put("production_name", production);
		// A new row gets this provider's exact weekEnding, so it always falls inside the window on
		// the next load.
		values.put("week_ending", weekEnding);
		values.put("default_field_name", fieldName);
		values.put("default_field_value", value);
		
		// An id of 0 or more means a row was found. The update rewrites all four columns, which
		// also moves that row's week_ending to this weekEnding.
		if (dailyDefaultId >= 0) {
			mDatabase.update("daily_defaults", values, "id=?", new String[] { Long.toString(dailyDefaultId) });
		} else {
			mDatabase.insert("daily_defaults", null, values);
		}
		
	}
	
}
