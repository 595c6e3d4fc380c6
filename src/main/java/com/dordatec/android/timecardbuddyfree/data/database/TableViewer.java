/*
 * Debug helpers that dump a whole table or view to standard output. Each prints one tab-separated
 * line of column names, then one tab-separated line per row using each column's string value.
 */
package com.dordatec.android.timecardbuddyfree.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableViewer {
	SQLiteDatabase mDatabase;
	
	TableViewer(SQLiteDatabase database) {
		mDatabase = database;
	}
	
	/**
	 * Dumps the timecard info view. Every column is selected, so the output follows whatever
	 * columns the view defines.
	 */
	public static void printTimecardView(SQLiteDatabase database) {
		
		Cursor cursor = database.query(TimecardDatabaseAdapter.TIMECARDS_V, new String[] {"*"}, null, null, null, null, null);
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < cursor.getColumnCount(); i++)
			sb.append(cursor.getColumnName(i) + "\t");
		System.out.println(sb.toString());
		while (cursor.moveToNext()) {
			sb = new StringBuilder();
			for (int i=0; i < cursor.getColumnCount(); i++)
				sb.append(cursor.getString(i) + "\t");
			System.out.println(sb.toString());
			
		}
		
		cursor.close();
	}
	
	/**
	 * Dumps the raw timecard fields table in the same header-then-rows format.
	 */
	public static void printTimecardFieldTable(SQLiteDatabase database) {
		
		Cursor cursor = database.query(TimecardDatabaseAdapter.TIMECARD_FIELDS_T, new String[] {"*"}, null, null, null, null, null);
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < cursor.getColumnCount(); i++)
			sb.append(cursor.getColumnName(i) + "\t");
		System.out.println(sb.toString());
		while (cursor.moveToNext()) {
			sb = new StringBuilder();
			for (int i=0; i < cursor.getColumnCount(); i++)
				sb.append(cursor.getString(i) + "\t");
			System.out.println(sb.toString());
			
		}
		
		cursor.close();
	}
	
}
