/*
 * Shows a two-tab dialog for creating autofilled timecards. The first tab lists the unique
 * timecards from the whole database and lets the user select several of them. The second tab has a
 * calendar for picking the new week-ending date. The `mdy` field is shared: the calendar listener
 * writes it and the CREATE handler reads it. The adapter's selection flags are toggled by list
 * clicks and read both for the tab label and for CREATE. On CREATE, each selected timecard is
 * copied into a new group for the chosen date. The first copy becomes current, the group is
 * reordered, a "group_selected" notification is posted, and the target fragment is told the
 * result.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.helpers.TDBEntireDatabase;
import com.dordatec.android.timecardbuddyfree.data.v2.helpers.TDBGroupOrganizer;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.ArrayList;
import java.util.List;

public class AutofillDialogFragment extends CellDialog {

    /**
     * Filled in by the constructor. `mdy` is replaced in onCreateDialog, so its value from the
     * constructor is only a placeholder until the dialog is built.
     */
    AppDatabase appDatabase = null;
    ChangeController changeController = null;
    MonthDayYear mdy = null;

    /**
     * Puts the template type in the arguments bundle under ARG_TYPE, so it stays with the
     * fragment's arguments when the fragment is re-created.
     */
    public static AutofillDialogFragment newInstance(TemplateType type) {
        AutofillDialogFragment myFragment = new AutofillDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Fragments need a public no-argument constructor. It picks up the shared change controller
     * and database singletons, so those must already exist when the fragment is built.
     */
    public AutofillDialogFragment() {
        changeController = Shared.instance.changeController;
        appDatabase = AppDatabase.sharedInstance();
        mdy = new MonthDayYear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final SelectTimecardAdapter adapter = new SelectTimecardAdapter();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_autofill_picker, null);
        final TabLayout strip = (TabLayout)v.findViewById(R.id.tab_layout);
        final ListView list = (ListView)v.findViewById(R.id.list_view2);
        final CalendarView calendar = (CalendarView)v.findViewById(R.id.calendar_view);


        // The default date is the auto week ending derived from the current timecard's week
        // ending. If that is date D, the calendar opens on D plus seven days.
        mdy = AppDatabase.sharedInstance().getAutoWeekEnding(AppDatabase.sharedInstance().getCurrentTimecard().getWeekEnding());

        mdy = mdy.daysAddedCopy(7);
        // CalendarView takes epoch milliseconds, so the date goes through a local Calendar to get
        // them.
        calendar.setDate(mdy.toLocalCalendar().getTimeInMillis());

        // The newline splits each tab label into two lines. The starting count reflects the cards
        // the adapter preselected in its constructor.
        strip.getTabAt(0).setText("TIMECARDS\n" + adapter.selectedCount() + " SELECTED");
        strip.getTabAt(1).setText("WEEK ENDING\n" + mdy.getDateString());


        // The list is shown and the calendar hidden to match the first tab. Both views live in one
        // layout, and tab switching only toggles their visibility.
        calendar.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);

        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based, so month 0 becomes month 1. The MonthDayYear
                // arguments run month, day, year.
                mdy = new MonthDayYear(month + 1, dayOfMonth, year);
                strip.getTabAt(1).setText("WEEK ENDING\n" + mdy.getDateString());
            }
        });


        // Position 0 shows the list and any other tab shows the calendar. Unselect and reselect
        // need no action because the next selection sets both visibilities.
        strip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    calendar.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else {
                    list.setVisibility(View.GONE);
                    calendar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A null listener on CANCEL just dismisses, with no result sent to the target.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("New Autofilled")
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("CREATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each selected card is copied by newAutofilledTimecard using the date
                        // last stored in `mdy`. This is either the default of D plus seven days or
                        // the day last tapped on the calendar.
                        TimecardGroup group = new TimecardGroup();
                        System.out.println("TIMECARDS: " + mdy.getDateString());
                        for (Timecard t : adapter.selectedTimecards()) {
                            Timecard newTimecard = appDatabase.newAutofilledTimecard(t, mdy);
                            group.add(newTimecard);
                        }

                        // With nothing selected the group is empty. The current timecard is then
                        // left alone, and no notification or result is sent.
                        if (!group.isEmpty()) {
                            appDatabase.setCurrentTimecard(group.get(0));



                            TDBGroupOrganizer groupOrganizer = new TDBGroupOrganizer();
                            groupOrganizer.reorderGroup(group);

                            ObserverCenter.sharedInstance().postNotification("group_selected", group.get(0));
                            // No template type is passed. The newGroup flag is set to true.
                            sendResult(Activity.RESULT_OK, null, true);
                        }
                    }
                }).create();

        // Selection is kept in the adapter's own list, not in the ListView's checked state.
        // notifyDataSetChanged is what makes getView redraw the circles, and the tab label is
        // rebuilt so the count stays in step.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                System.out.println("SETTING SELECTED: " + index + " - " + !adapter.isSelected(index));
                adapter.setSelected(index, !adapter.isSelected(index));
                adapter.notifyDataSetChanged();
                strip.getTabAt(0).setText("TIMECARDS\n" + adapter.selectedCount() + " SELECTED");

            }
        });

        return dialog;
    }

    /**
     * Key for the boolean result extra that sendResult sets.
     */
    public static String ARG_NEWGROUP = "new_group";

    /**
     * Without a target fragment nothing is sent. Otherwise the target's onActivityResult is called
     * directly with the target request code.
     */
    private void sendResult(int resultCode, TemplateType type, boolean newGroup) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(ARG_TYPE, type);
        i.putExtra(ARG_NEWGROUP, newGroup);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    /**
     * `values` and `selected` are parallel lists: the flag at index i belongs to the card at index
     * i.
     */
    private class SelectTimecardAdapter extends BaseAdapter {

        List<Timecard> values;
        ArrayList<Boolean> selected = new ArrayList<Boolean>();

        /**
         * The first card's week ending and production string set the preselection, and every card
         * matching both starts selected. For example, if the first card is week W with production
         * P, only the other W/P cards start checked. An empty database leaves `selected` empty.
         */
        SelectTimecardAdapter() {
            values = new TDBEntireDatabase().uniqueTimecards();

            if (values.isEmpty() == false) {
                MonthDayYear week = values.get(0).getWeekEnding();
                String production = values.get(0).getProductionString();

                selected = new ArrayList<>();

                for (Timecard t : values) {
                    if (t.getWeekEnding().equals(week) && t.getProductionString().equals(production)) {
                        selected.add(true);
                    } else {
                        selected.add(false);
                    }
                }
            }
        }

        /**
         * Walks both lists by index, so the result keeps database order.
         */
        List<Timecard> selectedTimecards() {
            ArrayList<Timecard> finalList = new ArrayList<>();
            for (int i = 0; i < values.size(); ++i) {
                if (selected.get(i)) {
                    finalList.add(values.get(i));
                }
            }

            return finalList;
        }

        int selectedCount() {
            int i = 0;
            for (Boolean b : selected) {
                if (b) {
                    ++i;
                }
            }
            return i;
        }

        boolean isSelected(int position) {
            return selected.get(position);
        }

        void setSelected(int position, boolean isSelected) {
            selected.set(position, isSelected);
        }

        /**
         * Uses indexOf, so matching goes through Timecard.equals, and the result is -1 when the
         * object is absent.
         */
        public int positionForObject(Object o) {
            return values.indexOf(o);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TextView nameText;
            final TextView detailText;
            final View circle;
            Timecard timecard;

            // A recycled row is reused as is. Only a missing row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.autofilled_card_list_item, null);
            }

            nameText = (TextView) convertView.findViewById(R.id.text1);
            detailText = (TextView) convertView.findViewById(R.id.text2);
            circle = convertView.findViewById(R.id.view);

            timecard = (Timecard) getItem(position);

            nameText.setText(timecard.getEmployeeName());
            detailText.setText(timecard.getProductionString() + " - " + timecard.getType().name());

            // The circle background is the only visible sign of the selection state.
            if (isSelected(position)) {
                circle.setBackgroundResource(R.drawable.card_selected_circle);
            } else {
                circle.setBackgroundResource(R.drawable.card_circle);
            }

            return convertView;
        }
    }
}
