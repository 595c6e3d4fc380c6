/*
 * Keeps version-2 timecards, their per-week defaults and their signature images in SQLite tables
 * named timecards_v2, defaults_v2 and signatures_v2, created on first open by running
 * create_v2.sql. Timecards and defaults are stored whole as JSON text in a json column. Production
 * name, week ending and group order are copied into plain columns so queries can filter and sort
 * on them. Reads parse the json column back through TimecardV2.fromJSON or Defaults.fromJSON.
 * Writes use replace (insert-or-replace), and week-ending lookups match within half a day on
 * either side.
 */
package com.dordatec.android.timecardbuddyfree.data.v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.dordatec.android.timecardbuddyfree.data.SerializableImage;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;
import com.dordatec.android.timecardbuddyfree.utility.Utility;

public class TimecardDatabaseV2 extends SQLiteOpenHelper
{

	/**
	 * SQLiteOpenHelper compares this value with the version stored in the database file. Raising
	 * it runs onUpgrade, whose body is empty.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "TCBuddyV2_6.db";

	Context context;

	public TimecardDatabaseV2(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// Runs only when the database file does not exist yet, so editing the script does not
		// change existing installs.
		Utility.executeSQLScript(context, database, "create_v2.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
	}
	
	public int getNextGroupOrder()
	{
		int nextOrder;

		SQLiteDatabase db = getWritableDatabase();
		
		// Adds one to the largest group_order, so orders 0, 1 and 2 give 3. An aggregate query
		// always returns one row, so on an empty table the first branch still runs and reads a
		// NULL value.
		String query = "SELECT MAX(group_order)+1 FROM timecards_v2";
		// query
		Cursor cursor = db.rawQuery(query, new String[] {});

		if (cursor.moveToNext())
		{
			nextOrder = cursor.getInt(0);
		}
		else
			nextOrder = 0;

		cursor.close();

		return nextOrder;
	}
	
	public void deleteTimecard(Timecard timecard)
	{
		deleteTimecard(timecard.getId());
	}
	
	public void deleteTimecard(long id)
	{
		int num = getWritableDatabase().delete(
				"timecards_v2",
				"id = ?", new String[] { Long.toString(id) });
		System.out.println("DELETED: " + num);
	}
	
	public Timecard getLatestTimecard()
	{
		Timecard timecard;

		SQLiteDatabase db = getWritableDatabase();
		
		// Sorting by week_ending descending with LIMIT 1 keeps only the most recent week. An empty
		// table leaves the cursor with no row, and the method returns null.
		String query = 	"SELECT "+
						"json" +
						" FROM timecards_v2" +
						" ORDER BY " + 
						"week_ending DESC" +
						//LIMIT IS SQLITE-SPECIFIC
						" LIMIT 1";
		
		// query
		Cursor cursor = db.rawQuery(query, new String[] {});
		
		if (cursor.moveToNext())
		{
			timecard = TimecardV2.fromJSON(cursor.getString(0));
		}
		else
		{
			timecard = null;
		}
		
		cursor.close();

		return timecard;
	}	
	
	public Timecard getTimecard(long id)
	{
		Timecard timecard;

		SQLiteDatabase db = getWritableDatabase();
		
		String query = 	"SELECT "+
						"json" +
						" FROM timecards_v2" +
						" WHERE " + 
						"id" +
						" = ?";
		
		// query
		Cursor cursor = db.rawQuery(query, new String[] {Long.toString(id)});
		
		if (cursor.moveToNext())
		{
			timecard = TimecardV2.fromJSON(cursor.getString(0));
		}
		else
		{
			timecard = null;
		}
		
		cursor.close();

		return timecard;
	}	
	
	
	//Get group for specific timecard
	public TimecardGroup groupForTimecard(Timecard timecard)
	{
		if (timecard == null)
		{
			// A null timecard gives an empty group rather than null, so callers can iterate the
			// result without a check.
			return new TimecardGroup();
		}
		
		SQLiteDatabase db = getWritableDatabase();
		TimecardGroup group = new TimecardGroup();
		
		//Match week endings within half a day before and after.
		long before = timecard.getWeekEnding().getTimeSeconds() - /*1 day*/ 86400 / 2;
		long after = timecard.getWeekEnding().getTimeSeconds() + 86400 / 2;
		
		String query = 	"SELECT "+
						"json" +
						" FROM timecards_v2" +
						" WHERE (" + 
						"week_ending" +
						" BETWEEN ? AND ?) AND "+
						"production_name" + " = ?" +
						" ORDER BY " + "group_order" 
						;
		
		// query
		Cursor cursor = db.rawQuery(query, new String[] {Long.toString(before),Long.toString(after), timecard.getProductionString()} );

		// Rows come back ordered by group_order, so the group keeps each timecard's position.
		while (cursor.moveToNext())
		{
			group.add(TimecardV2.fromJSON(cursor.getString(0)));
		}
		
		cursor.close();

		return group;
	}
	
	public Bitmap signatureForTimecard(Timecard timecard, int index)
	{		
		SQLiteDatabase db = getWritableDatabase();

		// Selects the blob for this timecard id and slot index, and the limit of "1" keeps at most
		// one row.
		Cursor cursor = db.query("signatures_v2", 
				new String[]{  "signature" }, 
				"timecard_id" + "=? AND " + "signature_index" + "=?",
                new String[] {Long.toString(timecard.getId()), Integer.toString(index)}, null, null, null, "1");
		
        if (cursor.moveToFirst())
        {
        	SerializableImage sImage = new SerializableImage();
        	sImage.setByteArray(cursor.getBlob(0));
        	
        	// The cursor is closed before returning because the return skips the close call
        	// further down.
        	cursor.close();
        	return sImage.getImage();
        }
		
		cursor.close();
		return null;
	}
	
	public Defaults getDefaults(String production, MonthDayYear calendar)
	{
		SQLiteDatabase db = getWritableDatabase();

		// Uses the same half-day window as groupForTimecard, so defaults saved with a slightly
		// different time of day are still found.
		String before = Long.toString(calendar.getTimeSeconds() - 86400 / 2);
		String after = Long.toString(calendar.getTimeSeconds() + 86400 / 2);
		
		Cursor cursor = db.query("defaults_v2", 
				new String[]{  "json" }, 
					"production_name" + "=? AND " +
					"(" + "week_ending" + " BETWEEN ? AND ?)",
					new String[] {production, before, after}, null, null, null, 
					"1");
		
        if (cursor.moveToFirst())
        {
        	Defaults defaults = Defaults.fromJSON(cursor.getString(0));
        	
        	cursor.close();
        	return defaults;
        }
		
		cursor.close();
		return null;
	}
	
	public void deleteDefaults(String production, String date)
	{
		// Matches week_ending exactly, unlike the window in getDefaults, so date must be the same
		// seconds string that was stored.
		int num = getWritableDatabase().delete(
				"defaults_v2", "production_name" + " = ? AND " + "week_ending" + " = ?",
				new String[] { production, date });
		System.out.println("DELETED: " + num);
	}
	
	public Defaults defaultsForTimecard(Timecard timecard)
	{
		if (timecard == null)
		{
			return null;
		}
		
		Defaults defaults = getDefaults(timecard.getProductionString(), timecard.getWeekEnding());
		
		if (defaults == null)
		{
			//create new defaults, and insert into DB.
			defaults = new Defaults(timecard.getProductionString(), timecard.getWeekEnding());
			// Storing the new defaults right away means later calls for the same production and
			// week load this row instead of building another.
			updateDefaults(defaults);
		}

		return defaults;
	}
	
	public void updateTimecard(Timecard timecard)
	{
		SQLiteDatabase db = getWritableDatabase();

		// create a new map of values, using column names as keys
		ContentValues values = new ContentValues();

		values.put("id", timecard.getId());
		values.put("template_id", timecard.getType().getIndex());
		values.put("employee_name", timecard.getEmployeeName());
		values.put("production_name", timecard.getProductionString());
		// Stored as seconds, so the BETWEEN windows in the lookups compare numbers directly.
		values.put("week_ending", timecard.getWeekEnding().getTimeSeconds());
		values.put("group_order", timecard.getGroupOrder());
		
		System.out.println("UPDATING: " + new TimecardJSON(timecard).toJSON());
		
		// TimecardJSON copies every stored field and the autofill set, and getTimecard rebuilds
		// the timecard from this text.
		values.put("json", new TimecardJSON(timecard).toJSON());

		// On a unique-key conflict, replace deletes the old row and inserts this one, so saving a
		// timecard again overwrites it instead of failing.
		db.replace("timecards_v2", null, values);
	}		
	
	public void updateDefaults(Defaults defaults)
	{
		SQLiteDatabase db = getWritableDatabase();

		// create a new map of values, using column names as keys
		ContentValues values = new ContentValues();

		// ADD Defaults
		values.put("production_name", defaults.getProductionString());
		values.put("week_ending", defaults.getWeekEnding().getTimeSeconds());
		values.put("json", defaults.toJSON());

		db.replace("defaults_v2", null, values);
	}
	
	public void updateSignature(Timecard timecard, Bitmap signature, int index)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		SerializableImage signatureImage = new SerializableImage();
		signatureImage.setImage(signature);

		// create a new map of values, using column names as keys
		ContentValues values = new ContentValues();

		values.put("signature_index", index);
		values.put("timecard_id", timecard.getId());
		// The creation time is taken from the clock at save time. The overload below takes the
		// date as a parameter instead.
		values.put("created", new MonthDayYear().getTimeSeconds());
		values.put("signature", signatureImage.getByteArray());

		//Insert or replace into the signature database. Combination of signature/id is unique and primary key.
		db.replace("signatures_v2", null, values);
	}
	
	/**
	 * Takes the timecard id and the creation date directly instead of reading them from a Timecard
	 * and the current time.
	 */
	public void updateSignature(long id, Bitmap signature, MonthDayYear date, int index)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		SerializableImage signatureImage = new SerializableImage();
		signatureImage.setImage(signature);

		// create a new map of values, using column names as keys
		ContentValues values = new ContentValues();

		values.put("signature_index", index);
		values.put("timecard_id", id);
		values.put("created", date.getTimeSeconds());
		values.put("signature", signatureImage.getByteArray());

		//Insert or replace into the signature database. Combination of signature/id is unique and primary key.
		db.replace("signatures_v2", null, values);
	}

}
