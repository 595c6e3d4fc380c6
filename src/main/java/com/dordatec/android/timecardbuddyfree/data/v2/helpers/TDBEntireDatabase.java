/*
 * Reads timecards and defaults from the shared SQLite database and rebuilds them as objects. Each
 * row stores its record as a JSON string in a "json" column. allTimecards and allDefaults return
 * every row of their table, while uniqueTimecards keeps one card for each template, employee and
 * production. Every method opens a cursor, decodes the rows in cursor order, closes the cursor and
 * returns a new list, which is empty when no rows match.
 */
package com.dordatec.android.timecardbuddyfree.data.v2.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;

import java.util.ArrayList;
import java.util.List;

public class TDBEntireDatabase {

    TimecardDatabaseV2 timecardDatabase;
    SQLiteDatabase db;

    /**
     * Takes the database from the shared instance, so Shared.instance must be set up before this
     * object is built; the writable handle is kept for all later queries.
     */
    public TDBEntireDatabase() {
        timecardDatabase = Shared.instance.timecardDatabase;
        db = timecardDatabase.getWritableDatabase();
    }

    public List<Timecard> allTimecards() {

        List<Timecard> timecards = new ArrayList<>();

        // A null selection with no arguments selects every row; only the json column is fetched,
        // so it always sits at index 0.
        Cursor cursor = db.query(
                "timecards_v2",
                new String [] {"json"},
                null,
                new String [0],
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            String json = cursor.getString(0);
            TimecardJSON timecardJSON = TimecardJSON.fromJSON(json);
            Timecard timecard = new TimecardV2(timecardJSON);
            timecards.add(timecard);
        }

        cursor.close();

        return timecards;
    }

    /**
     * Same steps as allTimecards, but each JSON string is decoded straight into a Defaults object.
     */
    public List<Defaults> allDefaults() {

        List<Defaults> defaults = new ArrayList<>();

        Cursor cursor = db.query(
                "defaults_v2",
                new String [] {"json"},
                null,
                new String [0],
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            String json = cursor.getString(0);
            Defaults defaultsFromDB = Defaults.fromJSON(json);
            defaults.add(defaultsFromDB);
        }

        cursor.close();

        return defaults;
    }

    /**
     * For each template, employee and production combination, only the card with the latest
     * week_ending is returned, with ties broken by the lowest group_order. For example, cards for
     * one employee ending in weeks 10 and 11 give only the week 11 card. The result is sorted
     * newest first.
     */
    public List<Timecard> uniqueTimecards() {

        List<Timecard> timecards = new ArrayList<>();

        Cursor cursor;

        // Window functions such as ROW_NUMBER are not available in the SQLite that ships with Q
        // and earlier. This branch instead keeps each row that its own subquery, over the rows of
        // the same template, employee and production in the same order, finds first.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) { // Device is running !> v10
            // IS rather than = lets NULL values match each other, so cards with a missing employee
            // or production still form a group of their own.
            cursor = db.rawQuery("SELECT * FROM timecards_v2 t WHERE t.id = (SELECT u.id FROM timecards_v2 u WHERE u.template_id IS t.template_id AND u.employee_name IS t.employee_name AND u.production_name IS t.production_name ORDER BY u.week_ending DESC, u.group_order ASC LIMIT 1) ORDER BY week_ending DESC, group_order ASC", new String [0]);
        } else { // Device is newer than v10
            cursor = db.rawQuery("WITH added_row_number AS (SELECT *, ROW_NUMBER() OVER(PARTITION BY production_name, employee_name, template_id ORDER BY week_ending DESC, group_order ASC) AS row_number FROM timecards_v2) SELECT * FROM added_row_number WHERE row_number = 1 ORDER BY week_ending DESC, group_order ASC", new String [0]);
        }


        while (cursor.moveToNext()) {
            // SELECT * leaves the column positions to the table and the added row_number column,
            // so the json column is looked up by name.
            int columnIndex = cursor.getColumnIndex("json");

            String json = cursor.getString(columnIndex);
            TimecardJSON timecardJSON = TimecardJSON.fromJSON(json);

            Timecard timecard = new TimecardV2(timecardJSON);
            timecards.add(timecard);

        }

        cursor.close();

        return timecards;
    }
}
