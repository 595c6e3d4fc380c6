/*
 * Runs one-off data migrations, each guarded by its own boolean in the one_time shared
 * preferences. A flag is written only after its step finishes, so a step that throws runs again on
 * the next start. The first three steps rewrite the v1 SQLite tables directly; the conversion then
 * moves data into the V2 store, and the week-ending pass reads that store and saves back through
 * Shared.instance, so Shared.instance.init must have run first.
 */
package com.dordatec.android.timecardbuddyfree.global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.database.TCDV2Convert;
import com.dordatec.android.timecardbuddyfree.data.database.TimecardDatabase;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.helpers.TDBEntireDatabase;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import java.util.Calendar;
import java.util.Random;

public class OneTimeChanges {
    Context context;
    static String TIMECARDS_T = "timecards";
    static String TIMECARDS_V = "timecard_info_view";
    static String TIMECARD_FIELDS_T = "timecard_fields";
    static String AUTOFILLS_T = "autofills";
    static String AUTOFILL_FIELDS_T = "autofill_fields";
    static String SIGNATURES_T = "signatures";
    static String TEMPLATES_T = "templates";

    public OneTimeChanges(Context ctxt){
        this.context = ctxt;
    }

    /**
     * Order matters: duplicateAutofills copies each timecard's id into new autofill rows, so it
     * follows resetTimecardIds to use the new ids, and all v1 rewrites precede the V2 conversion
     * that reads them.
     */
    public void commitAll(){
        killTemplateTable();
        resetTimecardIds();
        duplicateAutofills();
        convertToV2Table();
        resetTimesGMT();
    }

    public void resetTimesGMT(){
        boolean resetGMT = context.getSharedPreferences("one_time", Context.MODE_PRIVATE).getBoolean("reset_times_gmt", false);
        if (resetGMT) return;

        TDBEntireDatabase db = new TDBEntireDatabase();
        for (Timecard tc : db.allTimecards()){
            String initialValue = tc.getStoredValueForField("week_ending");
            // Passing the parsed week ending back through its setter re-stores the week_ending
            // string in the setter's current form; the before and after values are only logged.
            tc.setWeekEnding(tc.getWeekEnding());
            String afterValue = tc.getStoredValueForField("week_ending");

            System.out.println("GMT - T Before: " + initialValue + "   After: " + afterValue);

            // Each timecard goes through changeController, so the V2 database and the drive
            // manager both receive it.
            Shared.instance.changeController.timecardUpdated(tc);
        }

        for (Defaults def : db.allDefaults()){
            String initialValue = def.valueForField("week_ending");
            String wantedValue = def.getWeekEnding().getTimeSecondsString();

            // The stored value is replaced by the seconds string of the parsed week ending; the
            // deletion below uses the old stored value together with the production string.
            def.setValueForField("week_ending", def.getWeekEnding().getTimeSecondsString());
            String afterValue = def.valueForField("week_ending");


            System.out.println("GMT - D Before: " + initialValue + "   After: " + afterValue);

            // Drop the defaults stored under the old key
            if (!initialValue.equals(wantedValue)){
                Shared.instance.timecardDatabase.deleteDefaults(def.getProductionString(), initialValue);
            }

            Shared.instance.changeController.defaultsUpdated(def);
        }


        // Written only after both loops finish; an exception part way leaves the flag false, so
        // the whole pass repeats.
        context.getSharedPreferences("one_time", Context.MODE_PRIVATE).edit().putBoolean("reset_times_gmt", true).apply();
    }

    public void convertToV2Table(){
        boolean convertV2 = context.getSharedPreferences("one_time",Context.MODE_PRIVATE).getBoolean("convert_to_v2_table", false);
        if (!convertV2){
            TCDV2Convert v2Convert = new TCDV2Convert(context);
            // Conversion itself is left to TCDV2Convert; the flag is set only if convert returns
            // normally.
            v2Convert.convert();

            context.getSharedPreferences("one_time", Context.MODE_PRIVATE).edit().putBoolean("convert_to_v2_table", true).apply();
        }
    }

    void killTemplateTable(){
        boolean templateChange = context.getSharedPreferences("one_time",Context.MODE_PRIVATE).getBoolean("kill_template_table",false);
        if (!templateChange){
            TimecardDatabase v1 = new TimecardDatabase(context);
            SQLiteDatabase db = v1.getWritableDatabase();

            // Replaces each template table id in timecards and autofills with the index of the
            // TemplateType matched by name. The index is written negated until all are done, so a
            // row already remapped never matches a later template's table id.
            Cursor cursor = db.query(TEMPLATES_T, new String[] {"id", "template_name"}, null, null, null, null, null);
            while(cursor.moveToNext()){
                //Update
                ContentValues cv = new ContentValues();
                String templateName = cursor.getString(cursor.getColumnIndex("template_name"));
                Long templateId = cursor.getLong(cursor.getColumnIndex("id"));
                // Example: a template row with id 7 and a name whose TemplateType index is 3 sets
                // rows holding 7 to -3, so a later template row with id 3 cannot catch them; index
                // 0 stays 0 and needs no flip.
                cv.put("template_id", -TemplateType.typeForName(templateName).getIndex());
                db.update(TIMECARDS_T, cv, "template_id = ?", new String[]{templateId.toString()});
                db.update(AUTOFILLS_T, cv, "template_id = ?", new String[]{templateId.toString()});
            }
            cursor.close();
            // Restores the sign for every remapped row; rows whose template_id matched no template
            // row keep their old positive value.
            db.execSQL("UPDATE " + TIMECARDS_T + " SET template_id = -template_id WHERE template_id < 0");
            db.execSQL("UPDATE " + AUTOFILLS_T + " SET template_id = -template_id WHERE template_id < 0");
            v1.close();

            context.getSharedPreferences("one_time",Context.MODE_PRIVATE).edit().putBoolean("kill_template_table",true).apply();
        }
    }

    /**
     * Gives every v1 timecard a random id above 1000 and moves its timecard_fields rows to that
     * id.
     */
    void resetTimecardIds(){
        boolean resetIds = context.getSharedPreferences("one_time",Context.MODE_PRIVATE).getBoolean("reset_timecard_ids",false);
        if (!resetIds){
            TimecardDatabase v1 = new TimecardDatabase(context);
            SQLiteDatabase db = v1.getWritableDatabase();

            Cursor cursor = db.query(TIMECARDS_T, new String[] {"id"}, null, null, null, null, null);
            while (cursor.moveToNext()){
                ContentValues cv = new ContentValues();
                Long oldId = cursor.getLong(cursor.getColumnIndex("id"));
                long newId = -1;
                //Generate new id
                while (newId <= 1000 || newId >= Long.MAX_VALUE) newId = new Random().nextLong();
                //Set new id
                cv.put("id", newId);
                db.update(TIMECARDS_T, cv, "id = ?", new String[]{ Long.toString(oldId) });
                //Set in timecard fields
                ContentValues cv2 = new ContentValues();
                cv2.put("timecard_id", newId);
                // Field rows are matched by the old id, which was read from the cursor before the
                // timecard row changed.
                db.update(TIMECARD_FIELDS_T, cv2, "timecard_id = ?", new String[]{Long.toString(oldId)});
            }
            cursor.close();
            v1.close();

            // The current timecard in AppDatabase is cleared once all ids have moved.
            AppDatabase.sharedInstance().setCurrentTimecard(null);
            context.getSharedPreferences("one_time",Context.MODE_PRIVATE).edit().putBoolean("reset_timecard_ids",true).apply();
        }
    }

    /**
     * Gives every timecard its own autofill: the autofill id becomes the timecard's id, a matching
     * autofills row is inserted, and the fields of any previously linked autofill are copied under
     * that id; the old autofill rows stay.
     */
    void duplicateAutofills(){
        boolean duplicate_autofills = context.getSharedPreferences("one_time",Context.MODE_PRIVATE).getBoolean("duplicate_autofills",false);
        if (!duplicate_autofills){

            TimecardDatabase v1 = new TimecardDatabase(context);
            SQLiteDatabase db = v1.getWritableDatabase();

            //Convert the linked autofills into their own autofills
            Cursor cursor = db.query(TIMECARDS_T, new String[]{"id, template_id, autofill_id"}, null, null, null, null, null);
            while (cursor.moveToNext())
            {
                //Set autofill to be the same as the id
                Long id = cursor.getLong(cursor.getColumnIndex("id"));
                Long templateId = cursor.getLong(cursor.getColumnIndex("template_id"));
                ContentValues cv1 = new ContentValues();
                cv1.put("autofill_id", id);
                cv1.put("template_id", templateId);
                db.update(TIMECARDS_T, cv1, "id = ?", new String[] {Long.toString(id)});

                //Create new autofill for that linked one
                ContentValues cv = new ContentValues();
                cv.put("id", id);
                cv.put("template_id", templateId);
                cv.put("last_used", Calendar.getInstance().getTimeInMillis());
                db.insert(AUTOFILLS_T, null, cv);

                //Now duplicate the autofill_fields
                if (!cursor.isNull(cursor.getColumnIndex("autofill_id")))
                {
                    Long autofill_id = cursor.getLong(cursor.getColumnIndex("autofill_id"));
                    Cursor autofillCursor = db.query(AUTOFILL_FIELDS_T, new String[] {"autofill_id, autofill_field_name, autofill_field_value"}, "autofill_id = ?", new String[] { Long.toString(autofill_id) }, null, null, null);
                    while (autofillCursor.moveToNext())
                    {
                        ContentValues afilVals = new ContentValues();
                        afilVals.put("autofill_id", id);
                        afilVals.put("autofill_field_name", autofillCursor.getString(autofillCursor.getColumnIndex("autofill_field_name")));
                        afilVals.put("autofill_field_value", autofillCursor.getString(autofillCursor.getColumnIndex("autofill_field_value")));
                        db.insert(AUTOFILL_FIELDS_T, null, afilVals);
                    }

                    autofillCursor.close();
                }
            }
            cursor.close();
            v1.close();

            context.getSharedPreferences("one_time",Context.MODE_PRIVATE).edit().putBoolean("duplicate_autofills",true).apply();
        }
    }
}
