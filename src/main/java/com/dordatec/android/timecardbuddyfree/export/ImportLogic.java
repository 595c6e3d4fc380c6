/*
 * Reads a .tcb stream back into timecards and defaults and stores them. pullFromUrl decodes the
 * stream through ExportFileLogic.tcbToJson and sorts the array's objects by their "tcbuddy" field.
 * importAll must run after it: it passes each item to the shared change controller, then posts two
 * notifications once at the end. If importAll runs first, the lists are empty and it only posts
 * the notifications.
 */
package com.dordatec.android.timecardbuddyfree.export;

import android.content.Context;

import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportLogic {

    /**
     * Filled by pullFromUrl, which replaces both lists on every call.
     */
    public ArrayList<TimecardJSON> timecards = new ArrayList<>();
    public ArrayList<Defaults> defaults = new ArrayList<>();

    public void pullFromUrl(Context context, InputStream inputStream){

        String json = ExportFileLogic.tcbToJson(context, inputStream);
        timecards = parseTimecards(json);
        defaults = parseDefaults(json);

    }

    public void importAll(){
        for(TimecardJSON t : timecards) {
            TimecardV2 timecard = new TimecardV2(t);
            Shared.instance.changeController.timecardAdded(timecard, false);
        }
        for(Defaults d : defaults) {
            Shared.instance.changeController.defaultsUpdated(d, null, null, false);
        }
        // Posted once after every item is added, rather than once per item.
        ObserverCenter.sharedInstance().postNotification("drive_update", null);
        ObserverCenter.sharedInstance().postNotification("basics_changed", null);
    }

    private ArrayList<TimecardJSON> parseTimecards(String json) {

        ArrayList<TimecardJSON> result = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);
            for(int ii = 0; ii < array.length(); ii++){

                JSONObject obj = array.getJSONObject(ii);
                // getString throws if an object lacks "tcbuddy". The catch sits outside the loop,
                // so items parsed before that object are kept and all later ones are dropped.
                String type = obj.getString("tcbuddy");

                //Miss anything that's not a timecard
                if(!"timecard".equals(type)){continue;}
                result.add(TimecardJSON.fromJSON(obj.toString()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }
    private ArrayList<Defaults> parseDefaults(String json) {

        ArrayList<Defaults> result = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);
            for(int ii = 0; ii < array.length(); ii++){

                JSONObject obj = array.getJSONObject(ii);
                String type = obj.getString("tcbuddy");

                //Miss anything that's not a defaults entry
                if(!"defaults".equals(type)){continue;}
                result.add(Defaults.fromJSON(obj.toString()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }



}
