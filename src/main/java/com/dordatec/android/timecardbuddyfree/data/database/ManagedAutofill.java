/*
 * Represents one row of the autofills table, identified by id, whose named field values are stored
 * in autofill_fields under that autofill_id. Reads go through a per-instance cache that fills on
 * first lookup of a name. Writes update both the cache and the table, either by updating the
 * existing row or inserting a new one. The template type comes from the template_id column of the
 * autofills row. last_used holds a millisecond timestamp. copyAutofill duplicates the row together
 * with all its field rows.
 */
package com.dordatec.android.timecardbuddyfree.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordatec.android.timecardbuddyfree.data.Autofill;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import java.util.Calendar;
import java.util.HashMap;

public class ManagedAutofill implements Autofill {
	
	static String AUTOFILLS_T = "autofills";
	static String SIGNATURES_T = "signatures";
	static String TEMPLATES_T = "templates";
	static String TIMECARDS_T = "timecards";
	static String TIMECARDS_V = "timecard_info_view";
	static String TIMECARD_FIELDS_T = "timecard_fields";
	static String AUTOFILL_FIELDS_T = "autofill_fields";
	
	/**
	 * Cached misses are stored as null. The cache belongs to this instance, so writes made through
	 * another instance with the same id are not seen here.
	 */
	HashMap<String, String> cache = new HashMap<String, String>();
	
	private SQLiteDatabase mDatabase;

	private long id;
	
	public ManagedAutofill(SQLiteDatabase mDatabase, long id) {
		super();
		this.mDatabase = mDatabase;
		this.id = id;
	}
	
	/* equals and hashCode are equivalent if they have the same id */
	@Override
	public boolean equals(Object obj) {
		// Equality uses only the id; the database and the cache are ignored.
		return ((obj instanceof ManagedAutofill) && (id == ((ManagedAutofill) obj).id));
	}

	@Override
	public int hashCode() {
		return new Long(id).hashCode();
	}
	

	@Override
	public TemplateType getType() {

		// The template_id is mapped through TemplateType.typeForIndex. The result is null when no
		// autofills row has this id.
		Cursor autofillTypeCursor = mDatabase.query(true, ManagedAutofill.AUTOFILLS_T, new String[] { "template_id" }, "id=?", new String[] { Long.toString(id) }, null, null, null, "1");
		if (autofillTypeCursor.moveToFirst()) {
			int templateIndex = autofillTypeCursor.getInt(autofillTypeCursor.getColumnIndex("template_id"));
			autofillTypeCursor.close();
			return TemplateType.typeForIndex(templateIndex);
		} else {
			autofillTypeCursor.close();
			return null;
		}
	}

	@Override
	public boolean isEmpty()	{
		// Finding a single field row with limit 1 is enough to prove the autofill is not empty.
		Cursor cursor = mDatabase.query(true, ManagedAutofill.AUTOFILL_FIELDS_T, new String[] { "id" }, "autofill_id=?", new String[] { Long.toString(id) }, null, null, null, "1");
		if (cursor.moveToFirst()) {
			
			cursor.close();
			
			return false;
			
		} else {
			
			cursor.close();
			
			return true;
			
		}
	}

	

	@Override
	public String getProductionString() {
		return getStoredValueForField("production_name");
	}
	
	@Override
	public String getStoredValueForField(String uniqueKey) {
		// containsKey is used rather than a null check, so a field already cached as missing is
		// not queried again.
		if (cache.containsKey(uniqueKey)) {
			return cache.get(uniqueKey);
		} else {
			String value = null;
			Cursor fieldValueCursor = mDatabase.query(true, ManagedAutofill.AUTOFILL_FIELDS_T, new String[] { "autofill_field_value" }, "autofill_id=? AND autofill_field_name=?", new String[] { Long.toString(id), uniqueKey }, null, null, null, "1");
			
			if (fieldValueCursor.moveToFirst()) {
				// if there is one, return it
				value = fieldValueCursor.getString(fieldValueCursor.getColumnIndex("autofill_field_value"));
			} 
			
			fieldValueCursor.close();
			
			// A null is cached as well when no row matched.
			cache.put(uniqueKey, value);
			return value;
			
		}		
	}

	@Override
	public void storeValueForField(String uniqueKey, String value) {
		cache.put(uniqueKey, value);
		
		// A null or empty value deletes the row instead of storing it. The cache still keeps the
		// value passed in, so a later read returns "" or null without a query.
		if (value == null || value.isEmpty()) {
			mDatabase.delete(AUTOFILL_FIELDS_T, 
					"autofill_id=? AND autofill_field_name=?",
					new String[] { Long.toString(id), uniqueKey });
		} else {
			storeValueForAutofillElement(uniqueKey, value);
		}
	}

	
	@Override
	public String getEmployeeName() {
		return getStoredValueForField("employee_name");
	}

	
	@Override
	public String getAnyValueString() {
		// There is no ORDER BY, so which field's value comes back is left to SQLite. The result is
		// null when there are no field rows.
		Cursor recordFetchCursor = mDatabase.query(true, ManagedAutofill.AUTOFILL_FIELDS_T, new String[] { "autofill_field_value" }, "autofill_id=?", new String[] { Long.toString(id) }, null, null, null, "1");
		if (recordFetchCursor.moveToFirst()) {	

			int columnIndex = recordFetchCursor.getColumnIndex("autofill_field_value");
			String returnString = recordFetchCursor.getString(columnIndex);
			recordFetchCursor.close();

			return returnString;

		} else {
			recordFetchCursor.close();
			return null;
		}
	}

	@Override
	public void clear() {
		cache.clear();
		// Removes every field row, but the autofills row itself stays.
		mDatabase.delete(AUTOFILL_FIELDS_T, "autofill_id = ?", new String[] { Long.toString(id) });
	}
	

	// Management Extras
	
	public long getId() {
		return id;
	}

	public long getLastUsed() {
		// Requires an autofills row with this id, since the result of moveToNext is not checked
		// before getLong(0).
		Cursor autofillAccess = mDatabase.query(AUTOFILLS_T, new String[] { "last_used" }, "id = ?", new String[] { Long.toString(id) }, null, null, null, "1");
		autofillAccess.moveToNext();
		long lastUsed = autofillAccess.getLong(0);
		autofillAccess.close();
		return lastUsed;
	}

	public void updateLastUsed() {
		ContentValues cv = new ContentValues();
		// Uses the current wall-clock time in milliseconds.
		cv.put("last_used", Calendar.getInstance().getTimeInMillis());
		mDatabase.update(AUTOFILLS_T, cv, "id=?", new String[] {Long.toString(id) });
	}
	
	public void updateLastUsed(Calendar calendar) {
		ContentValues cv = new ContentValues();
		cv.put("last_used", calendar.getTimeInMillis());
		mDatabase.update(AUTOFILLS_T, cv, "id=?", new String[] {Long.toString(id) });
	}
	
	public ManagedAutofill copyAutofill() {
		// Returns null if this id has no autofills row. Otherwise it inserts a new row with the
		// same template_id and copies every field row to it.
		Cursor autofillTemplate = mDatabase.query(AUTOFILLS_T, new String[] { "template_id" }, "id=?", new String[] { Long.toString(id) }, null, null, null, "1");
		if (autofillTemplate.moveToFirst()) {
			long template = autofillTemplate.getLong(autofillTemplate.getColumnIndex("template_id"));
			autofillTemplate.close();
			
			ContentValues cv = new ContentValues();
			cv.put("template_id", template);
			cv.put("last_used", Calendar.getInstance().getTimeInMillis());
			long newRecordId = mDatabase.insert(AUTOFILLS_T, null, cv);
			
			ManagedAutofill copy = new ManagedAutofill(mDatabase, newRecordId);
			
			// One ContentValues is reused for every row. Each pass of the loop overwrites all
			// three keys, so no value carries over from the previous row.
			ContentValues autofillElementCV = new ContentValues();
			Cursor autofillElementCursor = mDatabase.query(AUTOFILL_FIELDS_T, new String[] { "autofill_field_name", "autofill_field_value" }, "autofill_id=?", new String[] { Long.toString(id)}, null, null, null);
			while (autofillElementCursor.moveToNext()) {
				autofillElementCV.put("autofill_id", newRecordId);
				autofillElementCV.put("autofill_field_name", autofillElementCursor.getString(autofillElementCursor.getColumnIndex("autofill_field_name")));
				autofillElementCV.put("autofill_field_value", autofillElementCursor.getString(autofillElementCursor.getColumnIndex("autofill_field_value")));
				mDatabase.insert(AUTOFILL_FIELDS_T, null, autofillElementCV);
			}
			autofillElementCursor.close();
			// Replaces the last_used written at insert with the time after the fields were copied.
			copy.updateLastUsed();
			
			return copy;
			
		} else {
			autofillTemplate.close();
			return null;
		}
	}
	
	public void storeValueForAutofillElement(String tag, String value) {
		// Unlike storeValueForField, this stores null or empty values as they are. It updates the
		// first matching row, or inserts a row when there is none.
		cache.put(tag, value);
		long autofillElementId = -1;
		Cursor autofillElementCursor = mDatabase.query(true, ManagedAutofill.AUTOFILL_FIELDS_T, new String[] { "id" }, "autofill_id=? AND autofill_field_name=?", new String[] { Long.toString(id), tag}, null, null, null, "1");
		if (autofillElementCursor.moveToFirst()) {

			autofillElementId = autofillElementCursor.getLong(autofillElementCursor.getColumnIndex("id"));
		} 
		autofillElementCursor.close();

		ContentValues autofillElementValues = new ContentValues();
		autofillElementValues.put("autofill_id", id);
		autofillElementValues.put("autofill_field_name", tag);
		autofillElementValues.put("autofill_field_value", value);

		if (autofillElementId >= 0) {
			mDatabase.update(AUTOFILL_FIELDS_T, autofillElementValues, "id=?", new String[] { Long.toString(autofillElementId) });
		} else {
			mDatabase.insert(AUTOFILL_FIELDS_T, null, autofillElementValues);
		}
	}
	
}
