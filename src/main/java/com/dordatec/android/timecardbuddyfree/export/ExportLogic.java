/*
 * Builds an export file from the shared timecard database, relative to one reference timecard.
 * grabTimecards works in two stages: "who" picks a list of employee names, then "when" picks which
 * cards of those names to take. grabDefaults then looks up the Defaults for each distinct week and
 * production pair among those cards. grab joins cards and defaults into one JSON array with social
 * security numbers masked, writes it through ExportFileLogic.jsonToTcb, and returns a FileProvider
 * Uri for the file. Nothing is queried until grab runs.
 */
package com.dordatec.android.timecardbuddyfree.export;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardJSON;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;
import com.dordatec.android.timecardbuddyfree.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ExportLogic {

    /**
     * The card whose employee, production and week ending anchor every query.
     */
    Timecard timecard;
    Grab who;
    Grab when;

    public enum Grab {
        PERSON, WEEK, PROJECT, ALL;

        /**
         * Maps 0 to 3 in declaration order; any other value, such as 7 or -1, falls back to
         * PERSON.
         */
        public static Grab fromInt(int from){
            switch (from){
                case 0:
                    return PERSON;
                case 1:
                    return WEEK;
                case 2:
                    return PROJECT;
                case 3:
                    return ALL;
            }
            return PERSON;
        }
    }

    public ExportLogic(Timecard timecard, Grab who, Grab when) {

        this.timecard = timecard;
        this.who = who;
        this.when = when;

    }

    List<Timecard> grabTimecards(){

        String person = timecard.getEmployeeName();
        String project = timecard.getProductionString();
        MonthDayYear week = timecard.getWeekEnding();

        //WHO
        ArrayList<String> person_names = new ArrayList<>();
        // PERSON takes the reference card's employee only. WEEK takes the employee of each card in
        // the reference card's group. PROJECT takes the employee of each card with the same
        // production name, loading each card by id. ALL takes every distinct employee name in the
        // table.
        if(who == Grab.PERSON){
            person_names.add(person);
        } else if (who == Grab.WEEK){
            List<Timecard> fromThisWeek = Shared.instance.timecardDatabase.groupForTimecard(timecard);
            for(Timecard t : fromThisWeek){
                person_names.add(t.getEmployeeName());
            }
        } else if (who == Grab.PROJECT){
            SQLiteDatabase db = Shared.instance.timecardDatabase.getReadableDatabase();
            Cursor projectTimecards = db.rawQuery("SELECT id FROM timecards_v2 WHERE production_name = ?", new String[]{project});
            while(projectTimecards.moveToNext()){
                person_names.add( Shared.instance.timecardDatabase.getTimecard( projectTimecards.getLong(0) ).getEmployeeName() );
            }
            projectTimecards.close();
        } else if (who == Grab.ALL){
            SQLiteDatabase db = Shared.instance.timecardDatabase.getReadableDatabase();
            Cursor employeeNames = db.rawQuery("SELECT DISTINCT employee_name FROM timecards_v2", new String[]{});
            while(employeeNames.moveToNext()){
                Utility.sout("P: " + employeeNames.getString(0));
                person_names.add( employeeNames.getString(0) );
            }
            employeeNames.close();
        }

        // inESV is a quoted list built only for the log line below. The queries bind the names
        // through placeHolderString and queryNames, which always stay the same length.
        StringBuilder inESV = new StringBuilder();
        StringBuilder placeHolderString = new StringBuilder();
        // names that get a placeholder, so the bind arguments match the placeholders
        ArrayList<String> queryNames = new ArrayList<>();
        for(String p : person_names){
            // Empty names get neither a placeholder nor an argument. For example, ["Ann", "",
            // "Bo"] gives "?, ?" bound to [Ann, Bo].
            if(p.isEmpty()){continue;}
            if(inESV.length() > 0){
                inESV.append(", ");
                placeHolderString.append(", ");
            }
            inESV.append("'" + p + "'");
            placeHolderString.append("?");
            queryNames.add(p);
        }
        Utility.sout("People: " + inESV);


        //WHEN
        ArrayList<Timecard> result = new ArrayList<>();
        // Returns one card in total, not one per person: the newest week_ending among all the
        // listed names. getLong(0) reads the first column of SELECT *, which must be the id that
        // getTimecard expects.
        if(when == Grab.PERSON){
            SQLiteDatabase db = Shared.instance.timecardDatabase.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM timecards_v2 WHERE employee_name in ("+placeHolderString+") ORDER BY week_ending DESC LIMIT 1", queryNames.toArray(new String[0]));
            while(cursor.moveToNext()){
                result.add( Shared.instance.timecardDatabase.getTimecard( cursor.getLong(0)) );
            }
            cursor.close();
        } else if (when == Grab.WEEK){
            // The window reaches half a day (43,200 seconds) on each side of the week ending. A
            // week ending at 1,000,000 seconds matches 956,800 to 1,043,200, inclusive under
            // BETWEEN.
            String start = Long.toString(week.getTimeSeconds() - ((60*60*24) / 2));
            String end = Long.toString(week.getTimeSeconds() + ((60*60*24) / 2));
            SQLiteDatabase db = Shared.instance.timecardDatabase.getReadableDatabase();
            // The names come first and start and end are appended after them, matching the order
            // of the question marks in the SQL.
            Cursor cursor = db.rawQuery("SELECT id FROM timecards_v2 WHERE employee_name in ("+placeHolderString+") AND (week_ending BETWEEN ? AND ? )", arrayListAdding(queryNames, start, end).toArray(new String[0]));
            while(cursor.moveToNext()){
                result.add( Shared.instance.timecardDatabase.getTimecard( cursor.getLong(0)) );
            }
            cursor.close();
        } else if (when == Grab.PROJECT){
            SQLiteDatabase db = Shared.instance.timecardDatabase.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT id FROM timecards_v2 WHERE employee_name in ("+placeHolderString+") AND production_name = ?", arrayListAdding(queryNames, project).toArray(new String[0]));
            while(cursor.moveToNext()){
                result.add( Shared.instance.timecardDatabase.getTimecard( cursor.getLong(0)) );
            }
            cursor.close();
        } else if (when == Grab.ALL){
            SQLiteDatabase db = Shared.instance.timecardDatabase.getReadableDatabase();
            // Every card belonging to any of the listed names, in whatever order the database
            // returns them.
            Cursor cursor = db.rawQuery("SELECT id FROM timecards_v2 WHERE employee_name in ("+placeHolderString+")", queryNames.toArray(new String[0]));
            while(cursor.moveToNext()){
                result.add( Shared.instance.timecardDatabase.getTimecard( cursor.getLong(0)) );
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns a new list, so the given list is left unchanged. For example, [Ann, Bo] plus (s, e)
     * gives [Ann, Bo, s, e].
     */
    ArrayList<String> arrayListAdding(ArrayList<String> in, String... inList){
        ArrayList<String> result = new ArrayList<String>(in);

        for(String i : inList){
            result.add(i);
        }

        return result;
    }

    /**
     * Makes one lookup per distinct pair of week-ending seconds and production. Three cards where
     * two share both values give two lookups. Pairs with no stored Defaults are skipped.
     */
    List<Defaults> grabDefaults(List<Timecard> fromTimecards){

        List<Defaults> result = new ArrayList<>();

        HashSet<String> seenCombos = new HashSet<>();
        for(Timecard t : fromTimecards){
            String combo = t.getWeekEnding().getTimeSecondsString() + "_:_" + t.getProductionString();
            if(seenCombos.contains(combo)){continue;}
            seenCombos.add(combo);
            Defaults d = Shared.instance.timecardDatabase.getDefaults(t.getProductionString(), t.getWeekEnding());
            if(d!=null) {
                result.add(d);
            }
        }

        return result;
    }

    /**
     * Timecards come first and defaults after, joined by ",\n" inside square brackets. With
     * nothing found, the file holds "[]". The returned Uri points at the file that jsonToTcb
     * writes in the cache dir.
     */
    public Uri grab(Context context){

        List<Timecard> timecards = grabTimecards();
        List<Defaults> defaultsList = grabDefaults(timecards);

        StringBuilder json = new StringBuilder();
        for(Timecard t : timecards){
            if(json.length() > 0){
                json.append(",\n");
            }
            json.append( removeSSN( new TimecardJSON(t)).toJSON());
        }
        for(Defaults d : defaultsList){
            if(json.length() > 0){
                json.append(",\n");
            }
            json.append(d.toJSON());
        }

        String result = "[" + json + "]";


        return FileProvider.getUriForFile(context, "com.dordatec.android.timecardbuddyfree", ExportFileLogic.jsonToTcb(context, getFilename(timecards), result));
    }

    /**
     * One employee gives "Name - N Timecards". Several employees give the first card's production
     * when "who" is PROJECT. Otherwise the name counts people, e.g. 3 cards for 2 people gives "2
     * Employees - 3 Timecards", and no cards gives "0 Employees - 0 Timecards".
     */
    String getFilename (List<Timecard> timecards) {

        int numCards = timecards.size();
        HashSet<String> names = new HashSet<>();
        for (Timecard t : timecards) {
            names.add(t.getEmployeeName());
        }

        if(names.size() == 1){
            return timecards.get(0).getEmployeeName() + " - " + numCards + " Timecards";
        } else {
            // The numCards check keeps get(0) from running on an empty list, which is the case
            // where no names were collected.
            if(who == Grab.PROJECT && numCards > 0){
                return timecards.get(0).getProductionString() + " - " + numCards + " Timecards";
            } else {
                return names.size() + " Employees - " + numCards + " Timecards";
            }
        }
    }

    /**
     * Replaces the first "ddd-dd-" match found anywhere in the value and keeps the rest, so
     * "123-45-6789" becomes "XXX-XX-6789". Values without that pattern stay as they are. The given
     * object is changed in place and also returned.
     */
    TimecardJSON removeSSN(TimecardJSON json){
        String originalSSN = json.values.get("social_security");
        if(originalSSN != null){
            String clippedSSN = originalSSN.replaceFirst("\\d{3}-\\d{2}-", "XXX-XX-");
            json.values.put("social_security", clippedSSN);
        }
        return json;
    }


}
