/*
 * Builds the older JSON payloads that PayloadAdapter reads back, from the SQLite database passed
 * to the constructor. Numbers are written as strings, and each table of name/value field rows is
 * flattened into keys of one JSON object beside the fixed keys.
 */
package com.dordatec.android.timecardbuddyfree.drive;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.database.ManagedTimecard;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class used to generate JSON payloads that can be
 * sent to Drive.
 */
public class PayloadGenerator {

	public SQLiteDatabase mDatabase;
	static String SIGNATURES_T = "signatures";
	static String TIMECARDS_T = "timecards";
	static String TIMECARDS_V = "timecard_info_view";
	static String TEMPLATES_T = "templates";
	static String TIMECARD_FIELDS_T = "timecard_fields";
	static String AUTOFILL_FIELDS_T = "autofill_fields";
	
	public PayloadGenerator(SQLiteDatabase db) {
		mDatabase = db;
	}
	
	/*
	 * This creates the JSON payload we will add
	 * to the User's drive.
	 */
	
	public JSONObject generateTimecardPayload(ManagedTimecard mtc) {
		// Returns {"timecard":{...}}, plus "autofill" only when the timecard has one. On a JSON
		// error the partly filled root is still returned.
		JSONObject timecard = new JSONObject();
		JSONObject root = new JSONObject();
		JSONObject autofill = new JSONObject();
		try {
			root.put("timecard", timecard);
			timecard.put("id", Long.toString(mtc.getId()));
			timecard.put("week_ending", Long.toString(mtc.getWeekEnding().getTimeInMillis()));
			timecard.put("template", mtc.getType().toString());
			timecard.put("group_order", Long.toString(mtc.getGroupOrder()));
			
			// Each stored field row becomes one key of the timecard object; a row (rate, 25) adds
			// "rate":"25".
			Cursor cursor = mDatabase.query(false, TIMECARD_FIELDS_T, new String[] {"timecard_field_name, timecard_field_value"}, 
					"timecard_id=?", new String[]{Long.toString(mtc.getId())}, null, null, null, null);
			
			int nameIndex = cursor.getColumnIndex("timecard_field_name");
			int valueIndex = cursor.getColumnIndex("timecard_field_value");
			while (cursor.moveToNext()) {
				timecard.put(cursor.getString(nameIndex), cursor.getString(valueIndex));
			}
			cursor.close();
			
			// The autofill object repeats the template name, and PayloadAdapter stores it back as
			// an ordinary autofill field.
			if (mtc.getAutofill() != null) {
				root.put("autofill", autofill);
				autofill.put("id", Long.toString(mtc.getAutofillID()));
				autofill.put("template", mtc.getType().toString());
				
				cursor = mDatabase.query(false, AUTOFILL_FIELDS_T, new String[] {"autofill_field_name, autofill_field_value"}, 
						"autofill_id=?", new String[]{Long.toString(mtc.getAutofillID())}, null, null, null, null);
				
				nameIndex = cursor.getColumnIndex("autofill_field_name");
				valueIndex = cursor.getColumnIndex("autofill_field_value");
				
				while (cursor.moveToNext()) {
					autofill.put(cursor.getString(nameIndex), cursor.getString(valueIndex));
				}
				cursor.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return root;
	}
	
	/**
	 * Returns null on a JSON error, unlike the other generators, which return their partial root.
	 */
	public JSONObject generateSignaturePayload(Timecard c, Bitmap signature, int signature_num) {
		JSONObject j = new JSONObject();
		JSONObject sig = new JSONObject();
		try {
			j.put("signature", sig);
			sig.put("timecard_id", Long.toString(c.getId()));
			sig.put("employee_name", c.getEmployeeName());
			sig.put("index", Integer.toString(signature_num));
			sig.put("date", c.getStoredValueForField("signature"+signature_num+"_date"));
			if (signature != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        // PNG is lossless, so the quality argument does not change the bytes.
		        // Base64.DEFAULT wraps the encoded text with line breaks.
		        signature.compress(Bitmap.CompressFormat.PNG, 100, stream);
		        String enc = new String(Base64.encode(stream.toByteArray(), Base64.DEFAULT));
		        sig.put("image", enc);
			} else {
				// The text "null" is what PayloadAdapter.updateSignature turns back into an empty
				// slot.
				sig.put("image", "null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	        
		
		return j;
	}
	
	public JSONObject generateDefaultsPayload(String production, long week_ending) {
		String production_name;
		// A null production is replaced by a fixed placeholder name, which is used both in the
		// query and in the payload.
		if (production == null) {
			production_name = "this_is_a_null_production";
		} else {
			production_name = production;
		}
		JSONObject defaults = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			root.put("defaults", defaults);
			defaults.put("production_name", production_name);
			defaults.put("week_ending", Long.toString(week_ending));

			// Matches rows within 86400/2 = 43200 of week_ending, excluding both ends. For
			// week_ending 1000000 the accepted range is 956801 to 1043199.
			String lowDate = Long.toString(week_ending - 86400/2);
			String highDate = Long.toString(week_ending + 86400/2);
			
			// The distinct flag drops repeated name/value pairs. If one name still appears with
			// several values, the last row read wins, because put overwrites the earlier value.
			Cursor cursor = mDatabase.query(true, "daily_defaults", new String[] {"default_field_name, default_field_value"}, "production_name=? AND week_ending>? AND week_ending<?", 
					new String[]{production_name,lowDate,highDate}, null, null, null, null);

			int nameIndex = cursor.getColumnIndex("default_field_name");
			int valueIndex = cursor.getColumnIndex("default_field_value");
			while (cursor.moveToNext()) {
				defaults.put(cursor.getString(nameIndex), cursor.getString(valueIndex));
			}
			cursor.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return root;
	}


	
}
