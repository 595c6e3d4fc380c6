/*
 * Shows one day of the current timecard group as a cheat-sheet list and lets the user edit that
 * day's daily notes and send a daily email. The day is kept as a GMT Calendar in the fragment
 * arguments. The list's view stub is inflated only once the fragment is visible; inflating builds
 * the adapter and registers this fragment for change notifications. Edit dialogs report back
 * through onActivityResult, which writes the value to a timecard or to the current defaults, posts
 * notifications and refreshes the list. Sending may first show an interstitial ad, then
 * DailyEmailGenerator builds the email intent that is launched through a chooser.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;

import androidx.appcompat.widget.ViewStubCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.dailyemail.DailyEmailGenerator;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.export.ExportUI;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.CellDialog;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.CellDialogFactory;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.DualPenaltiesDialog;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class CheatDayFragment extends Fragment implements Observer {
    /**
     * Argument key under which the day is stored as a Calendar; getDay reads it and setDay
     * overwrites it.
     */
    private static final String ARG_DAY = "param1";
    /**
     * Static, so every instance shares one pool and day pages can reuse each other's rows; the
     * first newInstance call creates it.
     */
    private static RecyclerView.RecycledViewPool viewPool = null;
    /**
     * Stays non-null until the stub is inflated; inflate() treats null as "already inflated".
     */
    ViewStubCompat stub;
    CheatDayRecyclerAdapter cheatAdapter;
    LinearLayoutManager mLinearLayoutManager;
    RecyclerView mRecyclerView;
    TableLayout mTableLayout;
    Button send;

    ChangeController changeController = Shared.instance.changeController;
    AppDatabase appDatabase = AppDatabase.sharedInstance();
    TimecardDatabaseV2 timecardDatabaseV2 = Shared.instance.timecardDatabase;

    /**
     * When non-null, updateField writes to this timecard; when null, edits go to the current
     * defaults and zero penalties are cleared to null.
     */
    Timecard current;
    /**
     * Compared by reference in populateList against the database's current group to decide whether
     * the adapter needs reloading.
     */
    private TimecardGroup group;

    public static CheatDayFragment newInstance(MonthDayYear day) {
        CheatDayFragment fragment = new CheatDayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DAY, day.toGMTCalendar());
        fragment.setArguments(args);

        if (viewPool == null) {
            System.out.println("NEW VIEW POOL");
            viewPool = new RecyclerView.RecycledViewPool();
        }

        return fragment;
    }

    public CheatDayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    /**
     * Builds a new MonthDayYear from the stored Calendar on each call, so it reflects the latest
     * setDay.
     */
    public MonthDayYear getDay() {
        return new MonthDayYear((Calendar) getArguments().getSerializable(ARG_DAY));
    }

    /**
     * Position of this day within the week of the group's first timecard, used in field names such
     * as "day3_daily_notes"; group must already be loaded and non-empty.
     */
    public int dayOfWeek()
    {
         return group.get(0).getIndexOfWeek(getDay());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cheat_day, container, false);

        stub = root.findViewById(R.id.cheat_day_stub);
        stub.setOnInflateListener(new ViewStubCompat.OnInflateListener() {

            @Override
            public void onInflate(ViewStubCompat stub, View inflated) {
               // Clearing the field marks inflation as done, so a later inflate() call does not
               // try to inflate the stub a second time.
               CheatDayFragment.this.stub = null;
                mRecyclerView = inflated.findViewById(R.id.timecard_recycler_view);
                mRecyclerView.setRecycledViewPool(viewPool);
                mLinearLayoutManager = new LinearLayoutManager(getContext());
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                mRecyclerView.setHasFixedSize(true);



                // The group and adapter are created here, so cheatAdapter and group stay null
                // until the stub inflates.
                group = appDatabase.getCurrentGroup();
                cheatAdapter = new CheatDayRecyclerAdapter(group, getDay(), CheatDayFragment.this);
                mRecyclerView.setAdapter(cheatAdapter);



                // Observers are registered only once the list exists, and removed with the view.
                // Until the stub inflates, update() is never called for these notifications.
                ObserverCenter.sharedInstance().addObserver("drive_update", CheatDayFragment.this);
                ObserverCenter.sharedInstance().addObserver("daily_changed", CheatDayFragment.this);
                ObserverCenter.sharedInstance().addObserver("week_ending_changed", CheatDayFragment.this);
            }
        });


        ImageButton settingsButton = root.findViewById(R.id.settingsButton);
        // Settings are not opened here; an "open_settings" notification is posted for whichever
        // observer handles it.
        settingsButton.setOnClickListener(v ->  {
            ObserverCenter.sharedInstance().postNotification("open_settings",this);
        });
        ImageButton exportButton = root.findViewById(R.id.exportButton);
        exportButton.setOnClickListener(v -> ExportUI.showExport(getActivity(),true));

        send = root.findViewById(R.id.send);
        send.setText("SEND DAILY");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // Prefills the notes dialog with the value stored in the defaults for this
                // weekday.
                Defaults defaults = appDatabase.getCurrentDefaults();
                String field = "day" + dayOfWeek() + "_daily_notes";

                CellDialogFactory cellDialogFactory = new CellDialogFactory();
                String value = defaults.valueForField(field);

                CellDialog cellDialog = cellDialogFactory.dialogForCellType("daily_notes", "Daily Notes", value,field, null);
                // The notes belong to the defaults, where sendDaily reads them.
                current = null;

                // Request code 10 routes the dialog's result to the branch in onActivityResult
                // that saves the notes and, on RESULT_OK, sends the daily.
                cellDialog.setTargetFragment(CheatDayFragment.this, 10);
                cellDialog.show(fm, "DIALOG");
            }
        });
        // Hidden until inflate() has inflated the stub.
        send.setVisibility(View.INVISIBLE);

        // The fragment may already be visible when its view is created, with setUserVisibleHint
        // having run while stub was still null, so inflation is done here in that case.
        if (getUserVisibleHint()) {
            inflate();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the three registrations made in the stub's inflate listener.
        ObserverCenter.sharedInstance().removeObserver("drive_update", this);
        ObserverCenter.sharedInstance().removeObserver("daily_changed", this);
        ObserverCenter.sharedInstance().removeObserver("week_ending_changed", this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView runs, stub is null and this call does nothing; onCreateView then
        // inflates if the fragment is visible.
        if (isVisibleToUser) {
            inflate();
        }
    }

    public void inflate() {
        if (stub != null) {
            stub.inflate();

            if (send != null) {
                send.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns early before the stub has inflated, and also when the held group is the same object
     * as the current group; only a different group triggers a reload.
     */
    public void populateList() {
        System.out.println("Data change");
        if (cheatAdapter == null || send == null) {
            return;
        }
        if (group == appDatabase.getCurrentGroup()) {
            return;
        }
        // Posting onto the button's view queue runs the reload on the UI thread after the current
        // call finishes.
        send.post(new Runnable() {
            @Override
            public void run() {
                group = appDatabase.getCurrentGroup();
                cheatAdapter.defaults = appDatabase.getCurrentDefaults();
                cheatAdapter.group = group;
                cheatAdapter.setDay(getDay());
                cheatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        populateList();
    }

    /**
     * Replaces the stored day in place; the adapter is told about it only if populateList finds a
     * changed group.
     */
    void setDay(Calendar newCalendar) {
        getArguments().putSerializable(ARG_DAY, newCalendar);
        populateList();
    }


    void sendDailyWithAd() {
        System.out.println("AD TIME????");

        // Without the ad requirement the email is sent at once; otherwise sending waits until the
        // interstitial's callback runs.
        if (!AdFreeIAP.sharedInstance().adRequired()) {
           sendDaily();
        }
        else
        {
            AdFreeIAP.sharedInstance().showInterstitial(new Runnable() {
                @Override
                public void run() {
                   sendDaily();
                }
            });
        }

    }


    void sendDaily() {
        System.out.println("Daily: Get's here");
        DailyEmailGenerator generator = new DailyEmailGenerator();
        // Same weekday index as dayOfWeek, so the notes read here are the ones saved through the
        // Send dialog.
        int day = group.get(0).getIndexOfWeek(getDay());
        Defaults defaults = appDatabase.getCurrentDefaults();
        String note = defaults.valueForField("day" + day + "_daily_notes");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Null when no department preference is stored.
        String department = prefs.getString("department_setting", null);
        generator.departmentText = department;
        // Month, day and year joined with dashes, unpadded.
        generator.dateText = getDay().month +"-" + getDay().day + "-" + getDay().year;
        generator.group = group;
        generator.mDay = getDay();
        generator.context = getContext();
        generator.defaults = defaults;
        // PDF output is off unless the preference is set.
        generator.asPDF = prefs.getBoolean("pref_check_daily_pdf", false);

        // The generator's own notes value is kept when no note is stored for this weekday.
        if (note!= null)
        {
            generator.notes = note;
        }

        generator.getDailyEmailIntent(new Intention() {
            @Override
            public void openIntent(Intent email) {
                System.out.println("RUNNING INTENT " + email.toString() + " "+ email.getType());
                Intent chooser = Intent.createChooser(email, "");
                // The chooser is started only when some activity can handle the email; otherwise
                // nothing happens. Request code 12345 matches none of the branches in
                // onActivityResult.
                if (email.resolveActivity(getActivity().getPackageManager()) != null) {
                  startActivityForResult(chooser,12345);
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Because group is refreshed first, the populateList call that follows finds it unchanged
        // and returns without reloading.
        group = AppDatabase.sharedInstance().getCurrentGroup();
        populateList();

        ObserverCenter.Observable change = (ObserverCenter.Observable) o;

        System.out.println("HERE 1");
        if (change.getNotification().equals("daily_changed")
        || change.getNotification().equals("drive_update")
        || change.getNotification().equals("week_ending_changed")
        ) {
            System.out.println("HERE 2");
            // A null argument is a general change, handled by a posted refresh; otherwise the
            // argument is the modified Timecard.
            if (arg == null) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("HERE 3");
                        group = appDatabase.getCurrentGroup();
                        cheatAdapter.group = group;
                        populateList();
                    }
                });
            } else {
                Timecard modified = (Timecard)arg;
                // Adapter positions are one ahead of group indexes, so the timecard at index 2
                // refreshes row 3.
                cheatAdapter.notifyItemChanged(group.indexOf(modified) + 1);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The notes are saved whatever the result code, so data must be non-null here; the email
        // is sent only on RESULT_OK.
        if (requestCode == 10) {
            String fieldName = data.getStringExtra("id");
            String value = data.getStringExtra("value");
            System.out.println("Updating:" + fieldName + "    " + value);
            updateField(fieldName, value);
            if (resultCode == Activity.RESULT_OK) {
              sendDailyWithAd();
            }
            return;
        }


        // Every other request code is ignored unless the dialog confirmed.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 0 carries a single field id and value.
        if (requestCode == 0) {
            String fieldName = data.getStringExtra("id");
            String value = data.getStringExtra("value");
            System.out.println("Updating:" + fieldName + "    " + value);
            updateField(fieldName,value);
        }


        if (requestCode == DualPenaltiesDialog.REQUEST_CODE) {
            String fieldName = data.getStringExtra("id");
            String lunchPenalty = data.getStringExtra("lunch_penalties");
            String dinnerPenalty = data.getStringExtra("dinner_penalties");

            // When editing defaults, a missing or "0" penalty is stored as null so the default
            // field is cleared rather than holding zero.
            if (current == null) {
                if (lunchPenalty == null || lunchPenalty.equals("0")) {
                    lunchPenalty = null;

                }
                if (dinnerPenalty == null || dinnerPenalty.equals("0")) {
                    dinnerPenalty = null;
                }
            }


            // Keeps the text before the first underscore, so "day2_penalties" gives "day2" and
            // writes "day2_meal1_penalty" and "day2_meal2_penalty".
            String dayField = fieldName.split("_")[0];

            updateField(dayField + "_meal1_penalty", lunchPenalty);
            updateField(dayField + "_meal2_penalty",dinnerPenalty);
        }
    }


    /**
     * Writes the value to the selected timecard, or to the current defaults when no timecard is
     * selected; the defaults write is skipped when group is null or empty.
     */
    void updateField(String fieldName, String value) {
        if (current != null) {
            current.storeValueForField(fieldName,value);
            changeController.timecardUpdated(current,fieldName,value,true);
        }
        else {
            if (group != null && !group.isEmpty()) {
                Defaults defaults = appDatabase.getCurrentDefaults();
                System.out.println("CURRENT DEFAULTS: " + defaults.getProductionString());
                defaults.setValueForField(fieldName,value);
                changeController.defaultsUpdated(defaults,fieldName,value,true);
            }
        }
        // Notifications are posted even when nothing was written; "daily_changed" also reaches
        // this fragment's own update().
        ObserverCenter.sharedInstance().postNotification("basics_changed",null);
        ObserverCenter.sharedInstance().postNotification("daily_changed",null);
        populateList();
    }

    /**
     * Callback through which DailyEmailGenerator hands back the finished email intent.
     */
    public interface Intention {
        void openIntent(Intent email);
    }
}
