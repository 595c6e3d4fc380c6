/*
 * Data-access layer over the writable timecard database. It creates, finds and deletes timecards
 * and autofill sets, which are keyed by random long ids. As a CardGroupOrganizer it sorts cards
 * into groups by week ending and production name, using the timecard info view. It also picks
 * recent autofills for a template type and removes old signatures.
 */
package com.dordatec.android.timecardbuddyfree.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordatec.android.timecardbuddyfree.data.Autofill;
import com.dordatec.android.timecardbuddyfree.data.CardGroupOrganizer;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class TimecardDatabaseAdapter implements CardGroupOrganizer {
	SQLiteDatabase mDatabase;
	static String TIMECARDS_T = "timecards";
	static String TIMECARD_FIELDS_T = "timecard_fields";
	static String SIGNATURES_T = "signatures";
	static String TIMECARDS_V = "timecard_info_view";
	static String TEMPLATES_T = "templates";
	static String AUTOFILLS_T = "autofills";
	static String AUTOFILL_FIELDS_T = "autofill_fields";
	
	/**
	 * The writable database is opened once here and shared with every ManagedTimecard and
	 * ManagedAutofill this adapter returns.
	 */
	public TimecardDatabaseAdapter(TimecardDatabase db) {
		mDatabase = db.getWritableDatabase();
	}
	
	/**
	 * Inserts a timecard row and an autofill row that share one random id, links them, and returns
	 * the managed card. group_order is one past the current maximum, so the new card sorts after
	 * the existing cards.
	 */
	public ManagedTimecard createTimecard(TemplateType type) {
		long cardid = -1;
		// Redraws until the id is above 1000, so negative values and ids 0 through 1000 are never
		// used. No uniqueness check is made against existing rows.
		while (cardid <= 1000 || cardid >= Long.MAX_VALUE) {
			Random random = new Random();
			cardid = random.nextLong();
		}
		
		// MAX over an empty table yields NULL, so the single result row has no numeric value for a
		// first card.
		Cursor cursor = mDatabase.rawQuery("SELECT MAX(group_order)+1 FROM " + TIMECARDS_T, new String[] {});
		long nextGroupOrder = 0;
		if (cursor.moveToNext()) {
			nextGroupOrder = cursor.getLong(0);
		}
		cursor.close();
		
		
		
		ContentValues values = new ContentValues();
		values.put("id", cardid);
		values.put("template_id", type.getIndex());
		values.put("autofill_id", cardid); // autofill matches its timecard id to begin with
		values.put("group_order", nextGroupOrder);
		mDatabase.insert(TIMECARDS_T, null, values);
		
		
		//// create autofill set
		
		values = new ContentValues();
		values.put("id", cardid);  // id is the same as the timecard id
		values.put("template_id", type.getIndex());
		Calendar cal = Calendar.getInstance();
		values.put("last_used", cal.getTimeInMillis());
		
		mDatabase.insert(AUTOFILLS_T, null, values);
		
		
		ManagedTimecard card =  new ManagedTimecard(mDatabase, cardid);
		ManagedAutofill autofill =  new ManagedAutofill(mDatabase, cardid);
		card.setAutofill(autofill);
		
		return card;
	}
	
	
	/**
	 * Same id rule as createTimecard, but the autofill row stands alone with no timecard pointing
	 * at it. last_used starts at the current time in milliseconds.
	 */
	public ManagedAutofill createAutofill(TemplateType type) {
		long id = -1;
		while (id <= 1000 || id >= Long.MAX_VALUE) {
			Random random = new Random();
			id = random.nextLong();
		}
		
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("template_id", type.getIndex());
		Calendar cal = Calendar.getInstance();
		values.put("last_used", cal.getTimeInMillis());
		
		mDatabase.insert(AUTOFILLS_T, null, values);
		
		return new ManagedAutofill(mDatabase, id);
	}

	
	/**
	 * Removes the card row together with its field values and signatures. The argument must be a
	 * ManagedTimecard, or the cast throws ClassCastException.
	 */
	public void deleteTimecard(Timecard card) {
		mDatabase.delete(TIMECARDS_T, "id=?", new String[] {Long.toString(((ManagedTimecard) card).getId())});
		mDatabase.delete(TIMECARD_FIELDS_T, "timecard_id=?", new String[] {Long.toString(((ManagedTimecard) card).getId())});
		mDatabase.delete(SIGNATURES_T, "timecard_id=?", new String[] {Long.toString(((ManagedTimecard) card).getId())});
	}
	
	public void deleteAutofill(Autofill autofill) {
		mDatabase.delete(AUTOFILLS_T, "id=?", new String[] {Long.toString(((ManagedAutofill) autofill).getId())});
		mDatabase.delete(AUTOFILL_FIELDS_T, "autofill_id=?", new String[] {Long.toString(((ManagedAutofill) autofill).getId())});
	}
	
	/**
	 * Returns null when no autofill row has this id; otherwise a managed wrapper over that id.
	 */
	public ManagedAutofill getManagedAutofill(long id) {
		Cursor cursor = mDatabase.query(AUTOFILLS_T, new String[] {"id"}, "id = ?", new String[] {Long.toString(id)}, null, null, null, "1");
		boolean result = cursor.moveToNext();
		cursor.close();
		
		if (result) {
			return new ManagedAutofill(mDatabase, id);
		}
		return null;
	}
	
	public ManagedTimecard getManagedTimecard(long id) {
		Cursor cursor = mDatabase.query(TIMECARDS_T, new String[] {"id"}, "id = ?", new String[] {Long.toString(id)}, null, null, null, "1");
		boolean result = cursor.moveToNext();
		cursor.close();
		
		if (result) {
			return new ManagedTimecard(mDatabase, id);
		}
		return null;
	}
	
	/**
	 * Returns the card with the largest week_ending in the view, or null when the view is empty.
	 */
	public ManagedTimecard getLatestWeekEnding() {
		Cursor cursor = mDatabase.query(TIMECARDS_V, new String[] {"timecard_id"}, null, null, null, null, "week_ending DESC", "1");
		if (cursor.moveToFirst()) {
			long id = cursor.getLong(cursor.getColumnIndex("timecard_id"));
			cursor.close();

			return new ManagedTimecard(mDatabase, id);
		}
		cursor.close();
		return null;
	}
	
	
	
	
	
	
	
	
	
	

	
	///// Card group organizer protocol
	
	@Override
	public int groupIndexForTimecard(Timecard card) {
		if (card == null) return -1;
		Cursor c = mDatabase.query(TIMECARDS_V, new String[] {"production_name, week_ending"}, null, null, "week_ending, production_name", null, "week_ending DESC", null);
		String week_ending = card.getStoredValueForField("week_ending");
		String production_name = card.getStoredValueForField("production_name");
		
		int row = -1;
		
		if (week_ending == null) {
			// NULL on either side is mapped to the same marker string, so a card with no week
			// ending matches the group whose week ending is NULL.
			week_ending = "this_is_a_null_card";
		}
		if (production_name == null) {
			production_name = "this_is_a_null_card";
		}
		
		while (c.moveToNext()) {
			row++;
			String we = c.getString(c.getColumnIndex("week_ending"));
			String pn = c.getString(c.getColumnIndex("production_name"));
			if (c.isNull(c.getColumnIndex("week_ending"))) {
				we = "this_is_a_null_card";
			}
			if (c.isNull(c.getColumnIndex("production_name"))) {
				pn = "this_is_a_null_card";
			}
			
			
			if (we.equals(week_ending) && pn.equals(production_name)) {
				c.close();
				return row;
			}
		}
		
		c.close();
		return -1;
	}

	@Override
	public int groupCount() {
		// Counts the distinct week ending and production pairs, which is one group for each row
		// the grouped query returns.
		Cursor c = mDatabase.query(TIMECARDS_V, new String[] {"timecard_id, production_name, week_ending"}, null, null,  "week_ending, production_name", null, "week_ending DESC", null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Walks the same grouped, ordered query to the requested row and returns its week ending and
	 * production name, either of which may be null. Returns null for a negative index or one past
	 * the last group.
	 */
	private String[] weekEndingAndProductionForGroupIndex(int groupIndex) {
		if (groupIndex < 0) return null;
		Cursor c = mDatabase.query(TIMECARDS_V, new String[] {"timecard_id, production_name, week_ending"}, null, null, "week_ending, production_name", null, "week_ending DESC", null);
		int row = -1;
		while (c.moveToNext()) {
			String we = c.getString(c.getColumnIndex("week_ending"));
			String pn = c.getString(c.getColumnIndex("production_name"));
			row++;
			if (row == groupIndex) {
				String values[] = { we, pn };
				c.close();
				return values;
			}
		}
		c.close();
		return null;
	}
	

	@Override
	public TimecardGroup groupForGroupIndex(int groupIndex) {
		String values[] = weekEndingAndProductionForGroupIndex(groupIndex);
		if (values == null) return new TimecardGroup();
		String we = values[0];
		String pn = values[1];
		
		Cursor c;

		// week_ending must parse as a long, or parseLong throws. Cards are matched within 43200 of
		// the group's value either way; for example, 1000000 matches values from 956800 through
		// 1043200.
		long weLong = we == null ? 0 : Long.parseLong(we);
		String weLow = Long.toString(weLong - (60 * 60 * 12));
		String weHigh = Long.toString(weLong + (60 * 60 * 12));
		
		// SQL equality never matches NULL, so each mix of null and non-null keys needs its own IS
		// NULL condition.
		if (we == null && pn == null) { // prescreen for cards with no pn or we
				c = mDatabase.query(TIMECARDS_V, new String[] {"timecard_id"}, "week_ending IS NULL AND production_name IS NULL", null, null, null,  "group_order ASC");
		} else if (we == null) {
				c = mDatabase.query(TIMECARDS_V, new String[] {"timecard_id"}, "week_ending IS NULL AND production_name=?", new String[] {pn}, null, null,  "group_order ASC");
		} else if (pn == null) {
				c = mDatabase.query(TIMECARDS_V, new String[] {"timecard_id"}, "(week_ending BETWEEN ? AND ?) AND production_name IS NULL", new String[] {weLow, weHigh}, null, null,  "group_order ASC");
		} else {
			 	c = mDatabase.query(TIMECARDS_V, new String[] {"timecard_id"}, "(week_ending BETWEEN ? AND ?) AND production_name=?", new String[] {weLow, weHigh, pn}, null, null,  "group_order ASC");
		}
			 	
		
		TimecardGroup group = new TimecardGroup();
		while (c.moveToNext()) {
			long id = c.getLong(c.getColumnIndex("timecard_id"));
		}
		
		c.close();
		return group;
	}

	/**
	 * Writes each card's position in the group as its group_order. indexOf returns the first equal
	 * element, so the group is expected to hold each card once.
	 */
	@Override
	public void reorderGroup(TimecardGroup group) {
		for (Timecard tc : group) {
			ManagedTimecard managedCard = (ManagedTimecard) tc;
			
			ContentValues values = new ContentValues();
			values.put("group_order", group.indexOf(managedCard));
			
			mDatabase.update(TIMECARDS_T, values, "id = ?", new String[] { Long.toString(managedCard.getId()) });
		}
	}

	
	/**
	 * Looks at no more than the 50 most recently used autofills of this template type. Entries
	 * with no title, or unused for longer than maxAge milliseconds, are skipped. For each title
	 * only the entry with the latest last_used is kept. The result is sorted newest first.
	 */
	public ArrayList<Autofill> getRecentAutofills(TemplateType type, long maxAge) {
		Cursor c = mDatabase.query(AUTOFILLS_T, new String[] {"id", "last_used"}, "template_id=?", new String[] {Integer.toString(type.getIndex())}, null, null, "last_used DESC", "50");
		ArrayList<Autofill> autofills = new ArrayList<Autofill>();
		
		// keep only the most recently used autofill for each title
		HashMap<String,Long> autofillIds = new HashMap<String, Long>();
		HashMap<String,Long> autofillLastUsed = new HashMap<String, Long>();
		
		System.out.println("TOP");
		while (c.moveToNext()) {
			long id = c.getLong(c.getColumnIndex("id"));
			long lastUsed = c.getLong(c.getColumnIndex("last_used"));
			
			ManagedAutofill a = new ManagedAutofill(mDatabase, id);
			
			String atitle = autofillTitle(a);

			
			if (lastUsed + maxAge < new Date().getTime() || atitle == null) {
				continue;
			}
			
			if (!autofillIds.containsKey(atitle)) {
				autofillIds.put(atitle, id);
				autofillLastUsed.put(atitle,  lastUsed);
				continue;
			}
			
			// Rows arrive newest first, so the first entry seen for a title normally stays. A
			// later row replaces it only when its last_used is strictly greater.
			if (autofillLastUsed.get(atitle) < lastUsed) {
				autofillIds.put(atitle, id);
				autofillLastUsed.put(atitle,  lastUsed);
				continue;
			}
			
		}
		c.close();
		
		for (Long id : autofillIds.values()) {
			autofills.add(new ManagedAutofill(mDatabase, id));
		}
		
		Collections.sort(autofills, new Comparator<Autofill>() {
		    @Override
		    public int compare(Autofill a1, Autofill a2) {
			    ManagedAutofill af1 = (ManagedAutofill) a1;
			    ManagedAutofill af2 = (ManagedAutofill) a2;
			    // Never returns 0, so equal timestamps come out in no defined order.
			    return af1.getLastUsed() > af2.getLastUsed() ? -1 : 1;
		    }
		});
		
		return autofills;
	}
	
	/**
	 * Builds "employee - production" when both are set, or whichever one is set. Falls back to any
	 * stored value when both are missing or empty, and returns null only if that also gives null.
	 */
	String autofillTitle(Autofill a) {
		
		String title = a.getEmployeeName();
		if (a.getProductionString() != null && !a.getProductionString().isEmpty())
			if (title != null)
				title = title + " - " + a.getProductionString();
			else
				title = a.getProductionString();
		
		if (title == null || title.isEmpty())
			title = a.getAnyValueString();
		
		return title;

	}
	
	public void cleanSignatures() {
		// 1000*60*60*24*14 is 1,209,600,000 milliseconds, which is 14 days and still fits in an
		// int.
		Long createdCutoff = Calendar.getInstance().getTimeInMillis() - 1000 * 60 * 60 * 24 * 14;
		
		Cursor sigsFound = mDatabase.query(SIGNATURES_T, new String[] {"id"}, "created < ?", new String[] { Long.toString(createdCutoff) }, null, null, null, null);
		// Rows with a NULL created time are deleted only when at least one signature older than
		// the cutoff was also found.
		if (sigsFound.moveToNext()) {
			System.out.println("Cleaning signatures");
			mDatabase.delete(SIGNATURES_T, "created < ?", new String[] { Long.toString(createdCutoff) });
			
			mDatabase.delete(SIGNATURES_T, "created IS NULL", new String[] {});
		}
		sigsFound.close();
	}
	
}
