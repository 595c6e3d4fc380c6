/*
 * Applies the older JSON payload shape built by PayloadGenerator directly to the SQLite database
 * passed to the constructor. Each update replaces a record by deleting its rows and inserting
 * fresh ones. Fixed keys become columns of the main row, and every other key becomes a name/value
 * row in a fields table. Non-delete timecard writes and defaults writes run in a transaction, so
 * an exception part-way through rolls back to the previous rows.
 */
package com.dordatec.android.timecardbuddyfree.drive;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.example.android.trivialdrivesample.util.Base64;
import com.example.android.trivialdrivesample.util.Base64DecoderException;
import com.dordatec.android.timecardbuddyfree.data.database.DailyDefaultsProvider;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Translates change notifications from Drive to assigned
 * SQLite database.
 */
public class PayloadAdapter {

	public SQLiteDatabase mDatabase;
	static String SIGNATURES_T = "signatures";
	static String TIMECARDS_T = "timecards";
	static String TIMECARDS_V = "timecard_info_view";
	static String AUTOFILLS_T = "autofills";
	static String TEMPLATES_T = "templates";
	static String TIMECARD_FIELDS_T = "timecard_fields";
	static String AUTOFILL_FIELDS_T = "autofill_fields";
	
	int count = 0;
	
	public PayloadAdapter(SQLiteDatabase db) {
		mDatabase = db;
	}
	
	/**
	 * Expects {"timecard":{id, week_ending, template, group_order, ...fields}} with an optional
	 * "autofill":{id, ...fields}, all numbers as strings. A "delete" key in the timecard object
	 * deletes its field rows and then its main row, outside any transaction, and returns.
	 */
	public void updateTimecard(JSONObject j) {
		try {
			JSONObject tcard = j.getJSONObject("timecard");
			String id = tcard.getString("id");
			if (tcard.has("delete")) {
				mDatabase.delete(TIMECARD_FIELDS_T, "timecard_id = ?", new String[]{id});
				mDatabase.delete(TIMECARDS_T, "id = ?", new String[]{id});
				return;
			}
			String week_ending = tcard.getString("week_ending");
			String template = tcard.getString("template");
			String group_order = tcard.getString("group_order");
			// Removing the four fixed keys leaves only the remaining entries for the key loop
			// below to store as field rows.
			tcard.remove("id");
			tcard.remove("week_ending");
			tcard.remove("template");
			tcard.remove("group_order");
			
			
			int template_id = TemplateType.typeForName(template).getIndex();
			
			mDatabase.beginTransaction();
			try {
			
				// Child field rows are deleted before the main row, in the same order as the
				// delete branch.
				mDatabase.delete(TIMECARD_FIELDS_T, "timecard_id = ?", new String[]{id});
				mDatabase.delete(TIMECARDS_T, "id = ?", new String[]{id});
			
				ContentValues cv = new ContentValues();
				// Long.parseLong throws NumberFormatException, which the JSONException handler
				// does not catch, so it leaves the method. Because setTransactionSuccessful is
				// never reached, endTransaction rolls back the deletes above.
				cv.put("id", Long.parseLong(id));
				cv.put("template_id", template_id);
				cv.put("week_ending", Long.parseLong(week_ending));
				cv.put("group_order", Long.parseLong(group_order));
				if (j.has("autofill")) {
					cv.put("autofill_id", Long.parseLong(j.getJSONObject("autofill").getString("id")));
				}
				mDatabase.insert(TIMECARDS_T, null, cv);
			
			
				Iterator<String> keys = tcard.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					String value = tcard.getString(key);
					ContentValues c = new ContentValues();
					c.put("timecard_id", Long.parseLong(id));
					c.put("timecard_field_name", key);
					c.put("timecard_field_value", value);
					mDatabase.insert(TIMECARD_FIELDS_T, null, c);
				}
			
				if (j.has("autofill")) {
					JSONObject autofill = j.getJSONObject("autofill");
					String autofill_id = autofill.getString("id");
					// Only the id is removed, so every other autofill key, including the
					// "template" key PayloadGenerator writes, becomes an autofill_fields row.
					autofill.remove("id");
					mDatabase.delete(AUTOFILL_FIELDS_T, "autofill_id = ?", new String[]{autofill_id});
					mDatabase.delete(AUTOFILLS_T, "id = ?", new String[]{autofill_id});
					cv.put("autofill_id", Long.parseLong(autofill_id));
					ContentValues a = new ContentValues();
					a.put("id", Long.parseLong(autofill_id));
					a.put("template_id", template_id);
					// last_used is stamped with the time of this import, not taken from the
					// payload.
					a.put("last_used", Calendar.getInstance().getTimeInMillis());
					mDatabase.insert(AUTOFILLS_T, null, a);
					keys = autofill.keys();
					while(keys.hasNext()) {
						String key = keys.next();
						String value = autofill.getString(key);
						ContentValues c = new ContentValues();
						c.put("autofill_id", Long.parseLong(autofill_id));
						c.put("autofill_field_name", key);
						c.put("autofill_field_value", value);
						mDatabase.insert(AUTOFILL_FIELDS_T, null, c);
					}
				}
			
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Replaces every daily_defaults row for one production and week ending with the payload's
	 * remaining keys. For example, {production_name:"A", week_ending:"5", rate:"10"} leaves the
	 * single row (A, 5, rate, 10).
	 */
	public void updateDefaults(JSONObject j) {
		try {
			JSONObject defaults = j.getJSONObject("defaults");
			String production = defaults.getString("production_name");
			String week_ending = defaults.getString("week_ending");
			defaults.remove("production_name");
			defaults.remove("week_ending");

			mDatabase.beginTransaction();
			try {
				mDatabase.delete("daily_defaults", "production_name=? AND week_ending=?", new String[]{production, week_ending});
				System.out.println("Gets Here: "+production+"/"+week_ending);
				Iterator<String> keys = defaults.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					String value = defaults.getString(key);
					ContentValues c = new ContentValues();
					c.put("production_name", production);
					c.put("week_ending", Long.parseLong(week_ending));
					c.put("default_field_name", key);
					c.put("default_field_value", value);
					mDatabase.insert("daily_defaults", null, c);
				}
			
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}
			// Cleared after the transaction ends, so the provider for this production and week
			// reads the new rows instead of serving cached values.
			DailyDefaultsProvider.sharedInstance(mDatabase, production, Long.parseLong(week_ending)).clearCache();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void updateSignature(JSONObject j) {
		try {
			JSONObject sig = j.getJSONObject("signature");
			String tc_id = sig.getString("timecard_id");
			String employeeName = sig.getString("employee_name");
			String index = sig.getString("index");
			String date = sig.getString("date");
			String image = sig.getString("image");
			// The literal text "null" marks a missing image and stores a null blob, clearing that
			// slot.
			byte[] bytes = "null".equals(image) ? null : Base64.decode(image);
			ContentValues cv = new ContentValues();
			cv.put("employee_name", employeeName);
			cv.put("timecard_id", tc_id);
			cv.put("created", date);
			// The column name comes from the index, so index "2" writes signature2 and leaves the
			// row's other slots unchanged.
			cv.put("signature"+index, bytes);
			// Rows matching both employee name and timecard id are updated in place. If none
			// match, a new row is inserted with only this slot filled.
			int rows = mDatabase.updateWithOnConflict(SIGNATURES_T, cv, "employee_name = ? AND timecard_id = ?", 
					new String[]{employeeName,tc_id}, SQLiteDatabase.CONFLICT_IGNORE);
			if (rows == 0) {
				mDatabase.insert(SIGNATURES_T, null, cv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}	
	}
	
}
