/*
 * Process-wide holder of the selected timecard and its Defaults, backed by the TimecardDatabaseV2
 * from Shared.instance. initializeContext must run before the other methods, because it sets
 * dbAdapter; it loads the latest timecard only when none is current yet. Every change to the
 * current card, whether through setCurrentTimecard, deleteTimecard or driveUpdate, posts
 * "current_timecard_changed" through ObserverCenter. New cards are built from a template or from
 * an old card's autofill fields and reported through the shared change controller.
 */
package com.dordatec.android.timecardbuddyfree.data;

import android.content.Context;

import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.templates.TimecardTemplate;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.io.Serializable;
import java.util.Calendar;

public class AppDatabase implements Serializable {
    private static final long serialVersionUID = 1956099358031056286L;
    /**
     * Null when the database has no timecard or after the current one was deleted.
     */
    Timecard currentTimecard;
    /**
     * Null until initializeContext runs.
     */
    TimecardDatabaseV2 dbAdapter;






    private static AppDatabase ourInstance = new AppDatabase();

    public static AppDatabase sharedInstance() {
        return ourInstance;
    }

    public static void setSharedInstance(AppDatabase appDb) {
        ourInstance = appDb;
    }


    private Defaults currentDefaults;



    public AppDatabase() {
    }


    /**
     * Shared.instance.init runs on every call; the early return keeps an already chosen card from
     * being replaced by the latest one.
     */
    public void initializeContext(Context context) {
        Shared.instance.init(context);
        if (currentTimecard != null) {
            return;
        }
        dbAdapter = Shared.instance.timecardDatabase;
        setCurrentTimecard(dbAdapter.getLatestTimecard());
        currentDefaults = dbAdapter.defaultsForTimecard(currentTimecard);
    }

    public AppDatabase(Context context) {
        initializeContext(context);
    }

    public TimecardGroup getLatestGroup() {
        Timecard timecard = dbAdapter.getLatestTimecard();
        return dbAdapter.groupForTimecard(timecard);
    }

    public Timecard getCurrentTimecard() {
        return  currentTimecard;
    }

    public Defaults getCurrentDefaults() {
        return  currentDefaults;
    }

    /**
     * Looked up from the database on each call rather than cached.
     */
    public TimecardGroup getCurrentGroup() {
        return dbAdapter.groupForTimecard(currentTimecard);
    }

    /**
     * Posts the notification on every call, even when the same card is set again.
     */
    public void setCurrentTimecard(Timecard card) {
        currentTimecard = card;
        currentDefaults = dbAdapter.defaultsForTimecard(currentTimecard);
        System.err.println("Error:2 " + card);
        System.err.println("Error:3 " + currentDefaults);
        ObserverCenter.sharedInstance().postNotification("current_timecard_changed", currentTimecard);
    }

    /**
     * Marks production and employee name as autofilled, picks the week ending, turns defaults off
     * for days of the new week before today, and then applies template defaults. Finally it makes
     * the card current and reports it as updated.
     */
    public Timecard newTimecard(TemplateType type) {
        int order = dbAdapter.getNextGroupOrder();


        Timecard card = new TimecardV2(type, order);
        TimecardTemplate theTemplate = TemplateProvider.getInstance().getTemplate(type);
        card.setAutofilled("production_name", true);
        card.setAutofilled("employee_name", true);

        MonthDayYear weekEnding = getAutoWeekEnding(null);

        String lastProduction = "";
        if (getCurrentTimecard() != null) {
            lastProduction = getCurrentTimecard().getProductionString();
            weekEnding = getAutoWeekEnding(getCurrentTimecard().getWeekEnding());
            // Set here so that getIndexOfWeek below is measured against the new week; the same
            // value is set again further down.
            card.setWeekEnding(weekEnding);
            int dayIndex = card.getIndexOfWeek(MonthDayYear.today());
            if (dayIndex > 0) {
                // Starts at 1, so day 0 keeps its defaults: a dayIndex of 3 disables days 1 and 2.
                for (int d = 1; d< dayIndex; d++) {
                    card.setDefaultsEnabled(d, false);
                }
            }
        }

        card.setWeekEnding(weekEnding);


        //If there is a last timecard, set this as autopopulated here
        card.storeValueForField("production_name", lastProduction);

        // Template defaults are stored after production_name, so a template value for that field
        // overrides the copied one.
        for (String field : theTemplate.defaultValues().keySet()) {
            card.storeValueForField(field, theTemplate.defaultValues().get(field));
            card.setAutofilled(field,true);
        }

        setCurrentTimecard(card);
        Shared.instance.changeController.timecardUpdated(card,null, null, true);
        return card;
    }

    /**
     * Copies only the fields the old card lists as autofill, and keeps its type. Unlike
     * newTimecard, it does not make the new card current.
     */
    public Timecard newAutofilledTimecard(Timecard oldTimecard, MonthDayYear weekEnding) {



        int order = dbAdapter.getNextGroupOrder();

        Timecard card = new TimecardV2(oldTimecard.getType(), order);

        for (String field : oldTimecard.getAutofillFields()) {
            card.storeValueForField(field, oldTimecard.getStoredValueForField(field));
            card.setAutofilled(field,true);
        }

        card.setWeekEnding(weekEnding);
        int dayIndex = card.getIndexOfWeek(MonthDayYear.today());
        if (dayIndex > 0) {
            for (int d = 1; d< dayIndex; d++) {
                card.setDefaultsEnabled(d, false);
            }
        }


        Shared.instance.changeController.timecardUpdated(card,null, null, true);
        return card;
    }

    /**
     * The comparison is by identity. Deleting a card other than the current one posts no
     * notification.
     */
    public void deleteTimecard(Timecard c) {
        dbAdapter.deleteTimecard(c);
        if (currentTimecard == c) {
            currentTimecard = null;
            currentDefaults = null;
            ObserverCenter.sharedInstance().postNotification("current_timecard_changed", currentTimecard);
        }


    }



    /**
     * Starts from the first day on or after today whose getDayOfTheWeek is Saturday, or today itself if
     * it qualifies. A previousEnding later than that day is returned unchanged.
     */
    public MonthDayYear getAutoWeekEnding(MonthDayYear previousEnding) {
        MonthDayYear weekEnding = MonthDayYear.today();
        while (weekEnding.getDayOfTheWeek()!= Calendar.SATURDAY) {
            weekEnding=weekEnding.daysAddedCopy(1);
        }
        if (previousEnding == null) {
            return weekEnding;
        }
        // When previousEnding is earlier, it is stepped forward seven times, and weekEnding moves
        // ahead one day whenever the two match. For a previousEnding three days before Saturday S,
        // they first match at i=3 and then advance together, so the result is S+4. If the two are
        // equal, neither branch runs and S is returned.
        if (previousEnding.getTimeSeconds() < weekEnding.getTimeSeconds()) {
            for (int i=0; i < 7; i++) {
                if (weekEnding.getTimeSeconds()==previousEnding.getTimeSeconds()) {
                    weekEnding=weekEnding.daysAddedCopy(1);
                }
                previousEnding=previousEnding.daysAddedCopy(1);
            }
        } else if (previousEnding.getTimeSeconds() > weekEnding.getTimeSeconds()) {
            return previousEnding;
        }
        return weekEnding;
    }

    /**
     * Re-reads the current card by id. If the card is no longer in the database, the current card
     * is cleared and observers are notified. Otherwise the existing in-memory instance is kept
     * rather than replaced by the reloaded one.
     */
    public void driveUpdate() {
        if (currentTimecard == null) {
            return;
        }
        Timecard gotten = dbAdapter.getTimecard(currentTimecard.getId());
        if (gotten == null) {

            currentTimecard = null;
            currentDefaults = null;
            ObserverCenter.sharedInstance().postNotification("current_timecard_changed", currentTimecard);
        }

    }








}
