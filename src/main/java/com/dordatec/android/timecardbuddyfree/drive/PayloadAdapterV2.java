/*
 * Feeds downloaded JSON records into the shared TimecardDatabaseV2. A timecard or defaults record
 * replaces the local copy only when its modified value is greater, while signatures are written
 * directly.
 */
package com.dordatec.android.timecardbuddyfree.drive;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.SignatureJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import org.json.JSONObject;

public class PayloadAdapterV2 {

	TimecardDatabaseV2 db;

	
	public PayloadAdapterV2() {
		db = Shared.instance.timecardDatabase;
	}
	
	public void updateSignature(JSONObject j) {
		SignatureJSON sig = SignatureJSON.fromJSON(j.toString());
		db.updateSignature(sig.timecardId, sig.bitmap, sig.created, sig.index);
	}
	
	/**
	 * A top-level delete:true removes the timecard by id and returns. delete:false, or any error
	 * reading these keys, falls through to a normal parse.
	 */
	public void updateTimecard(JSONObject j) {
		System.out.println("TEST: UPDATE FOUND");
		try {
			if (j.has("delete")) {
				System.out.println("DELETE FOUND: "+j.getBoolean("delete"));
				if (j.getBoolean("delete")) {
					db.deleteTimecard(Long.parseLong(j.getString("id")));
					return;
				}
			}
		} catch (Exception ex) {
			
		}
		TimecardV2 tv2 = TimecardV2.fromJSON(j.toString());
		// The comparison below is strict, so an incoming record with the same modified value as
		// the local one is rejected.
		Timecard existing = db.getTimecard(tv2.getId());
		// Only accept the incoming timecard if it is newer than the local copy
		if (existing == null || tv2.getModified() > existing.getModified()) {
			System.out.println("TEST:"+tv2.getId()+" Accepted");
			db.updateTimecard(tv2);
		} else {
			System.out.println("TEST:"+tv2.getId()+" Rejected");
		}
	}
	
	public void updateDefaults(JSONObject j) {
		Defaults def = Defaults.fromJSON(j.toString());
		Defaults existing = db.getDefaults(def.getProductionString(), def.getWeekEnding());
		// Uses the same newer-wins rule as timecards, keyed by production and week ending.
		if (existing == null || def.getModified() > existing.getModified()) {
			db.updateDefaults(def);
		}
	}
	
}
