/*
 * Drives a home-screen widget that shows and edits one day of the latest timecard's defaults
 * without opening the app. Each wired button sends a broadcast back to this receiver carrying an
 * action string. onReceive routes that action to a handler, which rebuilds a RemoteViews from the
 * layout, edits the Defaults record, reports the change through the shared ChangeController and
 * pushes the views to every widget instance. State that must last between taps lives in the
 * "widget" SharedPreferences: fillFields writes "today_index" and the field-tap handlers write
 * "editing", and the plus, minus, clear and hint code read both back.
 */
package com.dordatec.android.timecardbuddyfree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.calculatedFields.DefaultMiniHintCalculator;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.TimeInputParser;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.global.SystemState;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Calendar;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class TCBuddyWidget extends AppWidgetProvider {
    /**
     * Action strings for the click broadcasts; onReceive switches on them, and editField and
     * timeClicked map the field ones to a field key and title. The first six also match the
     * suffixes of the field keys they edit.
     */
    static final String CALL_CLICKED = "call";
    static final String OUT_CLICKED = "meal1_out";
    static final String IN_CLICKED = "meal1_in";
    static final String WRAP_CLICKED = "wrap";
    static final String PNTY_CLICKED = "penalty";
    static final String HOURS_CLICKED = "total_hours";
    static final String TITLE_CLICKED = "TITLE_CLICKED";
    static final String MINUS_CLICKED = "MINUS_CLICKED";
    static final String PLUS_CLICKED = "PLUS_CLICKED";
    static final String CLEAR_CLICKED = "CLEAR_CLICKED";
    static final String BACK_CLICKED = "BACK_CLICKED";
    static final String MINUS2_CLICKED = "MINUS2_CLICKED";
    static final String PLUS2_CLICKED = "PLUS2_CLICKED";
    /**
     * Assigned only in initial; the handlers use the Context passed to them instead.
     */
    Context context;

    AppDatabase appDatabase = AppDatabase.sharedInstance();
    /**
     * Filled by setSystemContext from the shared instance; the Defaults below are loaded from it.
     */
    TimecardDatabaseV2 db;

    /**
     * Stays null until setSystemContext finds a latest group, which is why most methods check it
     * and reload before use.
     */
    Defaults defaults = null;

    ChangeController changeController = null;

    /**
     * Loads the Defaults of the first timecard in the latest group. A receiver may be a fresh
     * instance on each broadcast, so every handler reaches this lazily rather than relying on
     * earlier calls. If there is no group, or the group is empty, defaults stays null and
     * changeController is not assigned.
     */
    void setSystemContext(Context mContext) {
        appDatabase.initializeContext(mContext);
        db = Shared.instance.timecardDatabase;
        defaults = null;
        if (appDatabase.getLatestGroup() == null) return;
        if (appDatabase.getLatestGroup().isEmpty()) return;
        defaults = db.defaultsForTimecard(appDatabase.getLatestGroup().get(0));

        changeController = Shared.instance.changeController;
    }

    /**
     * Full refresh, run for the update broadcast and for any unrecognised action. It wires every
     * clickable view to its action, then fills the day's values and pushes the result. Both the
     * back buttons share BACK_CLICKED, and all title views plus the disabled button share
     * TITLE_CLICKED, so any of them opens the app.
     */
    void initial(Context mContext) {
        context = mContext;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tcbuddy_widget);
        setSystemContext(mContext);


        views.setOnClickPendingIntent(R.id.hours, getPendingSelfIntent(context,HOURS_CLICKED));
        views.setOnClickPendingIntent(R.id.call, getPendingSelfIntent(context,CALL_CLICKED));
        views.setOnClickPendingIntent(R.id.lunch_in, getPendingSelfIntent(context,IN_CLICKED));
        views.setOnClickPendingIntent(R.id.lunch_out, getPendingSelfIntent(context,OUT_CLICKED));
        views.setOnClickPendingIntent(R.id.wrap, getPendingSelfIntent(context,WRAP_CLICKED));
        views.setOnClickPendingIntent(R.id.penalties, getPendingSelfIntent(context,PNTY_CLICKED));
        views.setOnClickPendingIntent(R.id.back, getPendingSelfIntent(context,BACK_CLICKED));
        views.setOnClickPendingIntent(R.id.minus, getPendingSelfIntent(context, MINUS_CLICKED));
        views.setOnClickPendingIntent(R.id.plus, getPendingSelfIntent(context, PLUS_CLICKED));
        views.setOnClickPendingIntent(R.id.clear, getPendingSelfIntent(context, CLEAR_CLICKED));
        views.setOnClickPendingIntent(R.id.back2, getPendingSelfIntent(context,BACK_CLICKED));
        views.setOnClickPendingIntent(R.id.minus1, getPendingSelfIntent(context, MINUS_CLICKED));
        views.setOnClickPendingIntent(R.id.plus1, getPendingSelfIntent(context, PLUS_CLICKED));
        views.setOnClickPendingIntent(R.id.minus2, getPendingSelfIntent(context, MINUS2_CLICKED));
        views.setOnClickPendingIntent(R.id.plus2, getPendingSelfIntent(context, PLUS2_CLICKED));
        views.setOnClickPendingIntent(R.id.title, getPendingSelfIntent(context, TITLE_CLICKED));
        views.setOnClickPendingIntent(R.id.title2, getPendingSelfIntent(context, TITLE_CLICKED));
        views.setOnClickPendingIntent(R.id.title3, getPendingSelfIntent(context, TITLE_CLICKED));
        views.setOnClickPendingIntent(R.id.title4, getPendingSelfIntent(context, TITLE_CLICKED));
        views.setOnClickPendingIntent(R.id.title5, getPendingSelfIntent(context, TITLE_CLICKED));
        views.setOnClickPendingIntent(R.id.title6, getPendingSelfIntent(context, TITLE_CLICKED));
        views.setOnClickPendingIntent(R.id.title7, getPendingSelfIntent(context, TITLE_CLICKED));
        views.setOnClickPendingIntent(R.id.disabled_button, getPendingSelfIntent(context, TITLE_CLICKED));

        // fillFields pushes the views itself when it finds a day, so the updateWidget below
        // repeats that push and also covers the blank and early-return paths.
        fillFields(mContext, views);

        updateWidget(mContext, views);
    }

    /**
     * Joins the lunch and dinner penalty counts into one label, treating empty strings as absent.
     * Examples: ("2", null) gives "2L", ("", "1") gives "1D", ("2", "1") gives "2L/1D", and two
     * absent values give "".
     */
    public String penaltiesToString(String meal1Penalty, String meal2Penalty) {
        if (meal1Penalty != null && meal1Penalty.isEmpty()) meal1Penalty = null;
        if (meal2Penalty != null && meal2Penalty.isEmpty()) meal2Penalty = null;

        if (meal1Penalty == null && meal2Penalty == null) {
            return "";
        } else if (meal2Penalty == null) {
            return meal1Penalty + "L";
        } else if (meal1Penalty == null) {
            return meal2Penalty + "D";
        } else {
            return meal1Penalty + "L/" + meal2Penalty + "D";
        }
    }

    /**
     * Shows the current working day's values on the main fields view. It also saves that day's
     * index under "today_index", and every editing handler later reads it back through todayIndex.
     */
    public void fillFields(Context mContext, RemoteViews views) {
        if (defaults == null) setSystemContext(mContext);
        // With no timecard or an empty production name there is nothing to edit, so the fields are
        // blanked and the disabled button is shown over them; its click is wired to open the app.
        if (defaults == null || defaults.getProductionString() == null || defaults.getProductionString().isEmpty()) {
            views.setTextViewText(R.id.call, "");
            views.setTextViewText(R.id.lunch_out, "");
            views.setTextViewText(R.id.lunch_in, "");
            views.setTextViewText(R.id.wrap, "");
            views.setTextViewText(R.id.penalties, "");
            views.setTextViewText(R.id.hours, "");
            views.setViewVisibility(R.id.disabled_button, View.VISIBLE);
            return;
        } else {
            SharedPreferences prefs = mContext.getSharedPreferences("widget", Context.MODE_PRIVATE);
            // The working day is treated as starting four hours after midnight
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, -4);
            // getDayOfWeek maps the date to the timecard's day number. A value below 1 means the
            // date is not one of the card's days; it is still stored so that later taps see it and
            // do nothing.
            int index = defaults.getDayOfWeek(new MonthDayYear(calendar));
            prefs.edit().putInt("today_index", index).apply();
            if (index < 1) return;

            if (defaults == null) {
                return;
            }

            // Field keys follow the pattern "day<index>_<name>"; for index 3 the call time is read
            // from "day3_call".
            String call = defaults.valueForField("day" + index + "_call");
            String lunchOut = defaults.valueForField("day" + index + "_meal1_out");
            String lunchIn = defaults.valueForField("day" + index + "_meal1_in");
            String wrap = defaults.valueForField("day" + index + "_wrap");
            String penalty1 = defaults.valueForField("day" + index + "_meal1_penalty");
            String penalty2 = defaults.valueForField("day" + index + "_meal2_penalty");
            String total   = defaults.valueForField("day" + index + "_total_hours");
            String penalties = penaltiesToString(penalty1, penalty2);

            views.setTextViewText(R.id.call, call);
            views.setTextViewText(R.id.lunch_out, lunchOut);
            views.setTextViewText(R.id.lunch_in, lunchIn);
            views.setTextViewText(R.id.wrap, wrap);
            views.setTextViewText(R.id.penalties, penalties);
            views.setTextViewText(R.id.hours, total);

            // Hides the disabled overlay that the blank path may have shown on an earlier push.
            views.setViewVisibility(R.id.disabled_button, View.GONE);

            updateWidget(mContext, views);
        }
    }

    /**
     * Sends the views to every instance of this provider at once through the component name, not
     * to a single widget id. setSystemContext runs again here, so the loaded Defaults is refreshed
     * after each push.
     */
    void updateWidget(Context context, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        setSystemContext(context);
        manager.updateAppWidget(new ComponentName(context, TCBuddyWidget.class), views);
    }

    @Override
    public void onUpdate(Context mContext, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(mContext, appWidgetManager, appWidgetIds);
        System.out.println("onUpdate Called");
    }

    /**
     * Each button gets a broadcast addressed to this class. All of them use request code 0, but
     * their actions differ, so Android keeps a separate PendingIntent for each action and they do
     * not replace one another.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // The base class handles the standard widget broadcasts, such as calling onUpdate for an
        // update, before this method does its own routing.
        super.onReceive(mContext, intent);
        switch (intent.getAction()) {
            case CALL_CLICKED:
            case OUT_CLICKED:
            case IN_CLICKED:
            case WRAP_CLICKED:
                timeClicked(mContext, intent.getAction());
                break;
            case HOURS_CLICKED:
                hoursClicked(mContext, intent.getAction());
                break;
            case PNTY_CLICKED:
                penaltiesClicked(mContext, intent.getAction());
                break;
            case PLUS_CLICKED:
                plusClicked(mContext);
                break;
            case MINUS_CLICKED:
                minusClicked(mContext);
                break;
            case CLEAR_CLICKED:
                clearClicked(mContext);
                break;
            case BACK_CLICKED:
                backClicked(mContext);
                break;
            case TITLE_CLICKED:
                titleClicked(mContext);
                break;
            case MINUS2_CLICKED:
                minus2Clicked(mContext);
                break;
            case PLUS2_CLICKED:
                plus2Clicked(mContext);
                break;
            // The standard update broadcast and any unknown action both fall through to a full
            // rebuild.
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
            default:
                initial(mContext);

        }

    }

    /**
     * The receiver has no Activity context, so starting the main screen needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void titleClicked(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.dordatec.android.timecardbuddyfree", "com.dordatec.android.timecardbuddyfree.ui.MainActivity");
        context.startActivity(intent);
    }

    /**
     * Builds the header of the edit overlays as "<production> - <date of the stored day> - <field
     * name>", all in upper case. It is written to both title views, so the same header appears
     * whichever overlay is visible.
     */
    private void setTitleButton(Context context, String field_name, RemoteViews views) {
        int index = todayIndex(context);

        if (defaults == null) setSystemContext(context);

        MonthDayYear day = defaults.getCalendarForIndex(index);
        String title = day.getDateString();
        title = defaults.getProductionString() + " - " + title + " - " +

                field_name;

        title = title.toUpperCase();

        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.title2, title);
    }

    /**
     * Steps the field stored under "editing" one unit up: one minute for clock times (one tenth in
     * tenths format), 0.1 for total hours, and 1 for a penalty count. If no field is stored, the
     * key is "" and matches no branch, so the value is left alone. It then saves the record,
     * refreshes the edit text and hint, and pushes the views.
     */
    private void plusClicked(Context mContext) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        int index = todayIndex(mContext);
        if (defaults == null) setSystemContext(mContext);

        // A day index below 1 means fillFields found no day for today, so there is no key to edit.
        if (index < 1) return;

        String field = getUpdateField(mContext);
        if (field.endsWith("call") || field.endsWith("meal1_in") || field.endsWith("meal1_out") || field.endsWith("wrap")) {
            String old = defaults.valueForField(field);
            String newTime = rollTime(mContext, old, true);
            defaults.setValueForField(field, newTime);
        } else if (field.endsWith("total_hours")) {
            String old = defaults.valueForField(field);
            String newValue = rollTenths(old, true);
            defaults.setValueForField(field, newValue);
        } else if (field.endsWith("penalty")) {
            String old = defaults.valueForField(field);
            String newValue = rollInt(old, true);
            defaults.setValueForField(field, newValue);
        }

        changeController.defaultsUpdated(defaults, null, null, true);
        editUpdate(mContext, views);
        setHint(mContext, views);

        updateWidget(mContext, views);
    }

    /**
     * Mirror of plusClicked that steps the edited field one unit down, using the same rules and
     * the same order of save, redraw and push.
     */
    private void minusClicked(Context mContext) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        int index = todayIndex(mContext);
        if (defaults == null) setSystemContext(mContext);

        if (index < 1) return;

        String field = getUpdateField(mContext);
        if (field.endsWith("call") || field.endsWith("meal1_in") || field.endsWith("meal1_out") || field.endsWith("wrap")) {
            String old = defaults.valueForField(field);
            String newTime = rollTime(mContext, old, false);
            defaults.setValueForField(field, newTime);
        } else if (field.endsWith("total_hours")) {
            String old = defaults.valueForField(field);
            String newValue = rollTenths(old, false);
            defaults.setValueForField(field, newValue);
        } else if (field.endsWith("penalty")) {
            String old = defaults.valueForField(field);
            String newValue = rollInt(old, false);
            defaults.setValueForField(field, newValue);
        }

        changeController.defaultsUpdated(defaults, null, null, true);
        editUpdate(mContext, views);
        setHint(mContext, views);

        updateWidget(mContext, views);
    }

    /**
     * The penalty overlay has a second pair of buttons for the dinner penalty. "editing" always
     * holds the lunch penalty key, so this handler builds the meal2 key itself and then steps it
     * up by one.
     */
    private void plus2Clicked(Context mContext) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        int index = todayIndex(mContext);
        if (defaults == null) setSystemContext(mContext);

        if (index < 1) return;

        String field = "day" + index + "_meal2_penalty";
        String old = defaults.valueForField(field);
        String newValue = rollInt(old, true);
        defaults.setValueForField(field, newValue);

        changeController.defaultsUpdated(defaults, null, null, true);
        editUpdate(mContext, views);
        setHint(mContext, views);

        updateWidget(mContext, views);
    }

    /**
     * Steps the dinner penalty down by one. rollInt leaves it as it is once it reaches 0.
     */
    private void minus2Clicked(Context mContext) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        int index = todayIndex(mContext);
        if (defaults == null) setSystemContext(mContext);

        if (index < 1) return;

        String field = "day" + index + "_meal2_penalty";
        String old = defaults.valueForField(field);
        String newValue = rollInt(old, false);
        defaults.setValueForField(field, newValue);

        changeController.defaultsUpdated(defaults, null, null, true);
        editUpdate(mContext, views);
        setHint(mContext, views);

        updateWidget(mContext, views);
    }

    /**
     * Formats the current wall-clock time in the user's chosen format; setDefaultValue uses it to
     * seed an empty time field.
     */
    private String currentTime(Context mContext) {
        SystemState.TimeFormat timeFormat = timeFormat(mContext);
        TimeInputParser parser = new TimeInputParser();
        Calendar calendar = Calendar.getInstance();
        return parser.convert(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), timeFormat);
    }

    /**
     * In tenths format a time is a decimal number, so it is stepped like total hours. Otherwise
     * the text is parsed into a Calendar and moved by one minute; Calendar carries across
     * midnight, so 23:59 plus one gives hour 0, minute 0.
     */
    private String rollTime(Context mContext, String old, boolean up) {
        SystemState.TimeFormat timeFormat = timeFormat(mContext);

        if (timeFormat == SystemState.TimeFormat.TENTHS) {
            return rollTenths(old, up);
        }

        TimeInputParser parser = new TimeInputParser();
        Calendar oldCal = parser.convert(old);
        oldCal.add(Calendar.MINUTE, up ? 1 : -1);
        return parser.convert(oldCal.get(Calendar.HOUR_OF_DAY), oldCal.get(Calendar.MINUTE), timeFormat);
    }

    private String rollTenths(String old, boolean up) {
        // Null and non-numeric input pass through unchanged. There is no lower bound, so "0.0"
        // stepped down gives "-0.1". The result has one decimal and a dot, whatever the locale, so
        // parseFloat reads it back.
        if (old == null) return old;
        try {
            float oldval = Float.parseFloat(old);

            if (up) {
                oldval = oldval + .1f;
            } else {
                oldval = oldval - .1f;
            }

            return String.format(Locale.US, "%.1f", oldval);
        } catch (NumberFormatException e) {
            return old;
        }
    }

    /**
     * Steps a penalty count by one and never takes a down step from zero or below: "2" up gives
     * "3", "0" down stays "0". Null and non-numeric text come back unchanged.
     */
    private String rollInt(String old, boolean up) {
        if (old == null) return old;
        try {
            Integer value = Integer.parseInt(old);
            if (value <= 0 && !up) return old;
            return Integer.toString(value + (up ? 1 : -1));
        } catch (NumberFormatException e) {
            return old;
        }
    }

    /**
     * Opening the penalty editor seeds any missing counts with "0". This clears any count still at
     * "0" back to null, so penaltiesToString shows nothing for a meal that had no penalty.
     */
    private void resetPenalties(Context mContext) {
        int index = todayIndex(mContext);

        if (defaults == null) setSystemContext(mContext);

        if ("0".equals(defaults.valueForField("day" + index + "_meal1_penalty"))) {
            defaults.setValueForField("day" + index + "_meal1_penalty", null);
        }

        if ("0".equals(defaults.valueForField("day" + index + "_meal2_penalty"))) {
            defaults.setValueForField("day" + index + "_meal2_penalty", null);
        }

        changeController.defaultsUpdated(defaults, null, null, true);
    }

    /**
     * Leaves editing: cleans up the seeded zero penalties, reloads the day's values, and shows the
     * fields overlay while hiding both edit overlays.
     */
    private void backClicked(Context mContext) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);
        resetPenalties(mContext);

        fillFields(mContext, views);

        views.setViewVisibility(R.id.fields_overlay, View.VISIBLE);
        views.setViewVisibility(R.id.time_overlay, View.GONE);
        views.setViewVisibility(R.id.pnty_overlay, View.GONE);

        updateWidget(mContext, views);
    }

    /**
     * Clears whichever field "editing" names, saves the record, and returns to the fields view.
     */
    private void clearClicked(Context mContext) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        if (defaults == null) setSystemContext(mContext);

        String field = getUpdateField(mContext);
        defaults.setValueForField(field, null);
        changeController.defaultsUpdated(defaults, null, null, true);

        fillFields(mContext, views);

        views.setViewVisibility(R.id.fields_overlay, View.VISIBLE);
        views.setViewVisibility(R.id.time_overlay, View.GONE);
        views.setViewVisibility(R.id.pnty_overlay, View.GONE);

        updateWidget(mContext, views);
    }

    /**
     * Opens the penalty editor. The lunch penalty key is stored as the field being edited, and
     * missing lunch and dinner counts are seeded with "0" before the hint and values are drawn.
     */
    private void penaltiesClicked(Context mContext, String field_name) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        SharedPreferences prefs = mContext.getSharedPreferences("widget", Context.MODE_PRIVATE);
        prefs.edit().putString("editing", editField(mContext, field_name)).apply();

        setDefaultValue(mContext, field_name);
        setHint(mContext,views);

        setTitleButton(mContext, "PENALTIES", views);

        editUpdate(mContext, views);
        views.setViewVisibility(R.id.fields_overlay, View.GONE);
        views.setViewVisibility(R.id.time_overlay, View.GONE);
        views.setViewVisibility(R.id.pnty_overlay, View.VISIBLE);

        updateWidget(mContext, views);
    }

    /**
     * Opens the number editor for total hours. An empty value is seeded with the calculated hours,
     * or "8.0" if there is none.
     */
    private void hoursClicked(Context mContext, String field_name) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        SharedPreferences prefs = mContext.getSharedPreferences("widget", Context.MODE_PRIVATE);
        prefs.edit().putString("editing", editField(mContext, field_name)).apply();

        setTitleButton(mContext, "TOTAL HOURS", views);

        setDefaultValue(mContext, field_name);
        setHint(mContext, views);

        editUpdate(mContext, views);
        views.setViewVisibility(R.id.fields_overlay, View.GONE);
        views.setViewVisibility(R.id.time_overlay, View.VISIBLE);
        views.setViewVisibility(R.id.pnty_overlay, View.GONE);

        updateWidget(mContext, views);
    }

    /**
     * Opens the time editor for call, lunch out, lunch in or wrap. The title names the field, and
     * an empty time is seeded with the current clock time.
     */
    private void timeClicked(Context mContext, String field_id) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tcbuddy_widget);

        SharedPreferences prefs = mContext.getSharedPreferences("widget", Context.MODE_PRIVATE);
        prefs.edit().putString("editing", editField(mContext, field_id)).apply();

        switch (field_id) {
            case CALL_CLICKED:
                setTitleButton(mContext, "CALL", views);
                break;
            case IN_CLICKED:
                setTitleButton(mContext, "LUNCH IN", views);
                break;
            case OUT_CLICKED:
                setTitleButton(mContext, "LUNCH OUT", views);
                break;
            case WRAP_CLICKED:
                setTitleButton(mContext, "WRAP", views);
                break;
        }

        setDefaultValue(mContext, field_id);

        editUpdate(mContext, views);
        setHint(mContext, views);
        views.setViewVisibility(R.id.fields_overlay, View.GONE);
        views.setViewVisibility(R.id.time_overlay, View.VISIBLE);
        views.setViewVisibility(R.id.pnty_overlay, View.GONE);

        updateWidget(mContext, views);
    }

    /**
     * Seeds a value for the field just opened so that plus and minus have a starting point. It
     * must run after "editing" has been stored, because it writes through getUpdateField.
     */
    private void setDefaultValue(Context mContext, String field_name) {
        int index = todayIndex(mContext);

        if (defaults == null) setSystemContext(mContext);

        String oldValue = defaults.valueForField(getUpdateField(mContext));
        // Penalties always enter this branch; times and hours are only filled in when the field is
        // still empty.
        if (oldValue == null || oldValue.isEmpty() || field_name.equals(PNTY_CLICKED)) {

            if (field_name.equals(CALL_CLICKED)
                    || field_name.equals(IN_CLICKED)
                    || field_name.equals(OUT_CLICKED)
                    || field_name.equals(WRAP_CLICKED)) {
                defaults.setValueForField(getUpdateField(mContext), currentTime(mContext));

            } else if (field_name.equals(HOURS_CLICKED)) {

                DefaultMiniHintCalculator hintCalculator = new DefaultMiniHintCalculator(defaults);
                // The stepping up and then down by a tenth puts the calculated value in
                // one-decimal US form, for example "8" becomes "8.1" and then "8.0"; non-numeric
                // text passes through unchanged.
                String value = hintCalculator.getTimeString(todayIndex(mContext), 0);

                value = rollTenths(value, true);
                value = rollTenths(value, false);
                if (value == null || value.isEmpty()) {
                    defaults.setValueForField(getUpdateField(mContext), "8.0");
                } else {
                    defaults.setValueForField(getUpdateField(mContext), value);
                }

            } else if (field_name.equals(PNTY_CLICKED)) {

                System.out.println(defaults.valueForField("day" + index + "_meal1_penalty") + " : " + defaults.valueForField("day" + index + "_meal1_penalty") == null);
                System.out.println(defaults.valueForField("day" + index + "_meal2_penalty") + " : " + defaults.valueForField("day" + index + "_meal2_penalty") == null);

                if (defaults.valueForField("day" + index + "_meal1_penalty") == null) {
                    defaults.setValueForField(getUpdateField(mContext), "0");
                }

                if (defaults.valueForField("day" + index + "_meal2_penalty") == null) {
                    defaults.setValueForField("day" + index + "_meal2_penalty", "0");
                }

            }

            // Any seeding is saved before the overlay draws the value.
            changeController.defaultsUpdated(defaults, null, null, true);
        }
    }

    /**
     * Sets the small hint under the edit value. A time is shown in AM/PM form whatever format the
     * user chose. Hours use the calculator's mini hint for the key. The penalty editor gets a
     * separate hint for lunch and for dinner.
     */
    private void setHint(Context mContext, RemoteViews views) {
        String field = getUpdateField(mContext);
        if (field.endsWith("call") || field.endsWith("meal1_in") || field.endsWith("meal1_out") || field.endsWith("wrap")) {
            String value = defaults.valueForField(getUpdateField(mContext));
            TimeInputParser parser = new TimeInputParser();
            String hint = parser.convert(value, SystemState.TimeFormat.AMPM);
            views.setTextViewText(R.id.hint, hint);
        } else if (field.endsWith("total_hours")) {
            views.setTextViewText(R.id.hint, DefaultMiniHintCalculator.getDefaultMiniHint(defaults, field));
        } else if (field.endsWith("penalty")) {
            DefaultMiniHintCalculator hintCalculator = new DefaultMiniHintCalculator(defaults);
            int index = todayIndex(mContext);
            views.setTextViewText(R.id.hint1, hintCalculator.getHintForPenalty1(index));
            views.setTextViewText(R.id.hint2, hintCalculator.getHintForPenalty2(index));
        }
    }

    /**
     * Maps a clicked action to the key of the field it edits for the stored day, such as
     * "day2_wrap". Penalties map to the lunch key only, since the dinner buttons build their own
     * key. Any other action gives "".
     */
    private String editField(Context mContext, String field_id) {
        int index = todayIndex(mContext);
        switch (field_id) {
            case CALL_CLICKED:
                return "day" + index + "_call";
            case IN_CLICKED:
                return "day" + index + "_meal1_in";
            case OUT_CLICKED:
                return "day" + index + "_meal1_out";
            case WRAP_CLICKED:
                return "day" + index + "_wrap";
            case HOURS_CLICKED:
                return "day" + index + "_total_hours";
            case PNTY_CLICKED:
                return "day" + index + "_meal1_penalty";
        }

        return "";
    }

    /**
     * Returns the key saved by the last field tap, or "" if none has been saved.
     */
    private String getUpdateField(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("widget", Context.MODE_PRIVATE);
        return prefs.getString("editing", "");
    }

    /**
     * Redraws the edit overlays: the value of the field being edited, and both penalty counts with
     * their "L" and "D" suffixes.
     */
    private void editUpdate(Context mContext, RemoteViews views) {
        if (defaults == null) setSystemContext(mContext);

        String value = defaults.valueForField(getUpdateField(mContext));

        int index = todayIndex(mContext);

        views.setTextViewText(R.id.field, value);


        views.setTextViewText(R.id.field1,defaults.valueForField("day" + index + "_meal1_penalty") + "L");
        views.setTextViewText(R.id.field2,defaults.valueForField("day" + index + "_meal2_penalty") + "D");
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }

    /**
     * Returns -1 until fillFields has stored an index, and every caller that checks treats
     * anything below 1 as no editable day.
     */
    private int todayIndex(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("widget", Context.MODE_PRIVATE);
        return prefs.getInt("today_index", -1);
    }

    /**
     * Uses the time format the app saves in its time dialog preferences, with AM/PM when nothing
     * is saved.
     */
    private SystemState.TimeFormat timeFormat(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("TimeDialogPrefs", Context.MODE_PRIVATE);
        return SystemState.TimeFormat.fromString(prefs.getString("convertType", "AMPM"));
    }

    private void setUpdateField(Context mContext, String field) {
    }
}
