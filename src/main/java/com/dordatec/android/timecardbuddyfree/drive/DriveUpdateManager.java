/*
 * Pushes timecards, defaults and signatures to Drive as one JSON file each, and pulls changed or
 * all files back into the local database. Each upload builds a payload and passes it to the
 * DriveHandler under a filename derived from the record's key, so saving the same record again
 * reuses that name. Downloads start with a silent sign-in and continue in its callback only if it
 * succeeded. Each file is then parsed and dispatched on its "tcbuddy" tag to PayloadAdapterV2,
 * after which the shared database and observers are told to refresh.
 */
package com.dordatec.android.timecardbuddyfree.drive;

import android.content.Context;
import android.graphics.Bitmap;

import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.SignatureJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.helpers.TDBEntireDatabase;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/*
 * Abstracts tasks for pushing updates to Drive.
 */
public class DriveUpdateManager {
	
	DriveHandler drive;
	
	public DriveUpdateManager(Context c) {
		drive = new DriveHandler(c);
	}
	
	/**
	 * Writes a deletion marker instead of removing the file. The same Timecard-<id>.json name used
	 * by updateTimecard is overwritten with {tcbuddy:"timecard", id, delete:true}, which
	 * PayloadAdapterV2.updateTimecard acts on when it is read back. Any failure is only logged.
	 */
	public void deleteTimecard(Timecard t) {
		try {
			JSONObject j = new JSONObject();
			j.put("tcbuddy", "timecard");
			j.put("id", ""+t.getId());
			j.put("delete", true);
			String filename = "Timecard-"+t.getId()+".json";
			drive.saveFile(filename, j);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateTimecard(Timecard t) {
		String payload = new TimecardJSON(t).toJSON();
		String filename = "Timecard-"+t.getId()+".json";
		drive.saveFile(filename, payload);
	}
	
	public void updateDefaults(Defaults d) {
		// Each production and week ending gets its own file; production "Pilot" with week ending
		// 1700 gives Defaults-Pilot-1700.json.
		String filename = "Defaults-"+d.valueForField("production_name")+"-"+d.valueForField("week_ending")+".json";
		drive.saveFile(filename, d.toJSON());
	}
	
	public void updateSignature(Timecard t, Bitmap bit, int num) {
		// Each signature slot gets its own file, so saving slot 2 of timecard 7 writes
		// Signature-7-2.json and leaves slot 1's file untouched.
		String filename = "Signature-"+t.getId()+"-"+num+".json";
		String json = new SignatureJSON(t,bit,num).toJSON();
		drive.saveFile(filename, json);
	}
	
	public void loadChanges() {
		// The work runs in the sign-in callback, and the signedIn check there keeps a failed
		// silent sign-in from reading Drive.
		drive.silentSignIn(new Runnable() {
			@Override
			public void run() {
				if(!drive.signedIn()) {
					return;
				}
				System.out.println("SIGN IN RETURN");
				// Only files reported as changed are processed. A file that cannot be read or
				// parsed gives null and is skipped, and a record without a "tcbuddy" tag or with
				// an unknown tag is ignored.
				List<String> ids = drive.retrieveChangeIDs();
				PayloadAdapterV2 dataLoader = new PayloadAdapterV2();
				System.out.println("CHANGE IDs:"+ids.size());
				for(String id : ids) {
					InputStream stream = drive.readFileID(id);
					JSONObject json = streamToObject(stream);
					if (json == null) {
						continue;
					}
					System.out.println("CHANGE IDs: "+json.toString());
					try {
						if (!json.has("tcbuddy")) {
							continue;
						}
						if (json.getString("tcbuddy").equals("signature")) {
							System.out.println("Found Signature:"+json.toString());
							dataLoader.updateSignature(json);
						} else if (json.getString("tcbuddy").equals("timecard")) {
							System.out.println("LoadChanges Timecard:"+id+" - "+json.toString());
							dataLoader.updateTimecard(json);
						}  else if (json.getString("tcbuddy").equals("defaults")) {
							System.out.println("Found Defaults:"+json.toString());
							dataLoader.updateDefaults(json);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Runs after the whole batch, so the database refresh and the three notifications
				// fire once rather than once per file.
				AppDatabase.sharedInstance().driveUpdate();
				ObserverCenter.sharedInstance().postNotification("drive_update", null);
				ObserverCenter.sharedInstance().postNotification("basics_changed", null);
	 			ObserverCenter.sharedInstance().postNotification("update_widget", null);
			}
			
		});
	}

	
	public void uploadAll() {
		drive.silentSignIn(new Runnable() {
			@Override
			public void run() {
				if(!drive.signedIn()) {
					return;
				}
				// Only timecards and defaults are re-uploaded here; signatures are written only
				// through updateSignature.
				TDBEntireDatabase edb = new TDBEntireDatabase();
				for(Timecard t : edb.allTimecards()) {
					updateTimecard(t);
				}
				for(Defaults d : edb.allDefaults()) {
					updateDefaults(d);
				}
			}
			
		});
	}
	
	public void downloadAll() {
		drive.silentSignIn(new Runnable() {
			@Override
			public void run() {
				if(!drive.signedIn()) {
					return;
				}
				System.out.println("SIGN IN RETURN");
				// Uses the same dispatch as loadChanges, but over every file Drive returns, with
				// progress notifications posted while the loop runs.
				List<String> ids = drive.downloadAll();
				PayloadAdapterV2 dataLoader = new PayloadAdapterV2();
				System.out.println("CHANGE IDs:"+ids.size());
				// Starting at zero makes the first processed file post a drive_update at once.
				long nextNotify = 0;
				for(String id : ids) {
					InputStream stream = drive.readFileID(id);
					JSONObject json = streamToObject(stream);
					if (json == null) {
						continue;
					}
					System.out.println("CHANGE IDs: "+json.toString());
					try {
						if (!json.has("tcbuddy")) {
							continue;
						}
						if (json.getString("tcbuddy").equals("signature")) {
							System.out.println("Found Signature:"+json.toString());
							dataLoader.updateSignature(json);
						} else if (json.getString("tcbuddy").equals("timecard")) {
							System.out.println("DownloadAll Timecard:"+id+" - "+json.toString());
							dataLoader.updateTimecard(json);
						}  else if (json.getString("tcbuddy").equals("defaults")) {
							System.out.println("Found Defaults:"+json.toString());
							dataLoader.updateDefaults(json);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					// Throttle progress notifications to at most one every 3 seconds
					if (Calendar.getInstance().getTimeInMillis() > nextNotify) {
						ObserverCenter.sharedInstance().postNotification("drive_update", null);
						nextNotify = Calendar.getInstance().getTimeInMillis() + 3000;
					}
				}
				AppDatabase.sharedInstance().driveUpdate();
				ObserverCenter.sharedInstance().postNotification("drive_update", null);
				ObserverCenter.sharedInstance().postNotification("basics_changed", null);
	 			ObserverCenter.sharedInstance().postNotification("update_widget", null);
			}
			
		});
	}
	
	
	/**
	 * Joins the lines without separators and parses the result. Any failure, including a null
	 * stream or malformed JSON, is logged and returns null, which callers treat as skip. The
	 * try-with-resources closes the reader and the stream beneath it.
	 */
	JSONObject streamToObject(InputStream stream) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	          sb.append(line);
	        }
	        return new JSONObject(sb.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
	}

}
