/*
 * Static helpers for console logging, reordering a list in place and running a bundled SQL script
 * asset against a SQLite database. The script runner reads the whole asset into memory, splits it
 * into statements and executes them one by one. Its shorter overload takes the Android context
 * from the GlobalContext singleton.
 */
package com.dordatec.android.timecardbuddyfree.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dordatec.android.timecardbuddyfree.global.GlobalContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class Utility {
	public static void sout(String s) {
		System.out.println("*UTILITY* " + s);
	}


	/**
	 * Each character is drawn uniformly from the 15 symbols in valid_chars.
	 */
	public String randomCharacters(int length) {
		StringBuilder sb = new StringBuilder();
		String valid_chars = "0123456789ABCDE";
		Random r = new Random();

		for (int i = 0; i < length; i++) {
			sb.append(valid_chars.charAt(r.nextInt(valid_chars.length())));
		}
		return sb.toString();
	}

	
	/**
	 * Removes the element at source and reinserts it at dest, shifting the elements in between by
	 * one; [a,b,c,d] with source 0 and dest 2 becomes [b,c,a,d].
	 */
	public static void move(List list, int source, int dest) {
		if (source == dest)
			return;
		int direction = (dest - source > 0) ? 1 : -1;
		Object temp = list.get(source);
		if (direction > 0) {
			for (int i = source; i < dest; i++) {
				Object newValue = list.get(i + 1);
				list.set(i, newValue);
			}
		} else {
			for (int i = source; i > dest; i--) {
				Object newValue = list.get(i - 1);
				list.set(i, newValue);
			}
		}
		list.set(dest, temp);
	}
	
	public static void executeSQLScript(SQLiteDatabase db, String assetFilename) {
		executeSQLScript(GlobalContext.getInstance().context, db, assetFilename);		
	}
	
	public static void executeSQLScript(Context ctx, SQLiteDatabase db, String assetFilename) {
		String script = null;
		ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
    	int len;
    	AssetManager am = ctx.getAssets();
		try {
			InputStream inputStream = am.open(assetFilename);
			while ((len = inputStream.read(buffer)) != -1){
				arrayStream.write(buffer, 0, len);
			}
			arrayStream.close();
			inputStream.close();
			// Decodes the bytes with the platform default charset.
			script = arrayStream.toString();
			// Splitting on every semicolon assumes semicolons appear only as statement terminators
			// in the script.
			String[] commands = script.split(";");
			for(int i=0; i < commands.length; i++) {
				String command = commands[i].trim();
				if(command.length() > 0) {
					System.out.println("Executing: " + command);
					// The split removed the terminator, so it is appended back.
					db.execSQL(command + ";");
				}				
			}			
		} catch (IOException e) {
			// Errors are only printed; statements already executed stay applied and the rest are
			// skipped.
			e.printStackTrace();
		} catch (SQLException edb) {
			edb.printStackTrace();
		}		
	}
}
