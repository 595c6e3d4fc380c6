/*
 * Opens the app's SQLite database and builds or upgrades its schema from SQL script files stored
 * in the app assets. A fresh install runs the base script and then every version script in order.
 * An upgrade runs only the version scripts newer than the stored version. executeSQLScript reads a
 * script whole, splits it into statements and runs them one by one.
 */
package com.dordatec.android.timecardbuddyfree.data.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TimecardDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "songlist.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade. A matching vN.sql asset and a new
	 * step in both onCreate and onUpgrade must be added with it.
	 */
	private static final int DATABASE_VERSION = 5;
	Context context;
	
	public TimecardDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("Setting up database");
		// The base script is followed by every upgrade script in sequence, so a new install ends
		// at the same schema as an upgraded one.
		executeSQLScript(db, "create.sql");
		executeSQLScript(db, "v2.sql");
		executeSQLScript(db, "v3.sql");
		executeSQLScript(db, "v4.sql");
		executeSQLScript(db, "v5.sql");
	}
	
	
	public void deleteDatabase() {
		context.deleteDatabase(DATABASE_NAME);
	}

	
	
	/**
	 * Statements are separated at every ';', so a script must not contain a semicolon inside a
	 * statement or string literal. Read and SQL errors are only printed. A failing statement stops
	 * the rest of that script, but the caller goes on to its next script.
	 */
	public void executeSQLScript(SQLiteDatabase db, String filename) {

	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte buf[] = new byte[1024];
	    int len;
	    AssetManager assetManager = context.getAssets();
	    try {
	        InputStream inputStream = assetManager.open(filename);
	        while ((len = inputStream.read(buf)) != -1) {
	            outputStream.write(buf, 0, len);
	        }
	        outputStream.close();
	        inputStream.close();

	        // Decoded with the platform default charset; empty pieces, such as the text after the
	        // last ';', are skipped by the length check.
	        String[] createScript = outputStream.toString().split(";");
	        for (int i = 0; i < createScript.length; i++) {
	            String sqlStatement = createScript[i].trim();
	            if (sqlStatement.length() > 0) {
	            	System.out.println("Executing: " + sqlStatement);
	                db.execSQL(sqlStatement + ";");
	            }
	        }

	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (SQLException e) {
	        e.printStackTrace();
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are cumulative rather than else-if. For example, an old version of 3 runs
		// v4.sql and then v5.sql, bringing the schema to version 5.
		if (oldVersion < 2)
			executeSQLScript(db, "v2.sql");
		if (oldVersion < 3)
			executeSQLScript(db, "v3.sql");
		if (oldVersion < 4)
			executeSQLScript(db, "v4.sql");
		if (oldVersion < 5)
			executeSQLScript(db, "v5.sql");
	}
	
}
