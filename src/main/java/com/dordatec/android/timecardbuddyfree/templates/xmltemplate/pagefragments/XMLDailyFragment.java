/*
 * Shows one page of the view XML as a fragment and fills it with the current timecard's data.
 * newInstance stores the resource id and page name in the arguments, onCreate reads them back, and
 * onCreateView builds the page with XMLLayoutExtractor before running setupFragment. setupFragment
 * prepares and fills the cells, writes the seven day headers from the timecard's week ending, then
 * scrolls to the header matching the UI day. An observer on week_ending_changed runs the whole
 * setup again; it is registered in onCreateView and removed in onDestroyView.
 */
package com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.global.SystemState;
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.XMLLayoutExtractor;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Observable;
import java.util.Observer;

public class XMLDailyFragment extends XMLPageFragment {

    private static final String ARG_VIEW_XML = "view_xml";
    private static final String ARG_PAGE_NAME = "page_name";

    private int viewXML;
    private String pageName;

    ChangeController changeController = Shared.instance.changeController;
    AppDatabase appDatabase = AppDatabase.sharedInstance();
    View view;

    /**
     * Runs setupFragment again on the current view whenever week_ending_changed is posted, so
     * headers and cells follow a new week ending.
     */
    Observer weekEndingObserver =
            new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    System.out.println("WEEK ENDING CHANGED");
                    setupFragment();
                }
            };

    public XMLDailyFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in a Bundle because fragment arguments survive re-creation by the system,
     * which constructor parameters do not.
     */
    public static XMLDailyFragment newInstance(int viewXML, String pageName) {
        XMLDailyFragment fragment = new XMLDailyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_XML, viewXML);
        args.putString(ARG_PAGE_NAME, pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments viewXML stays 0 and pageName stays null.
        if (getArguments() != null) {
            viewXML = getArguments().getInt(ARG_VIEW_XML);
            pageName = getArguments().getString(ARG_PAGE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup the view

        // Extract the corresponding page from the viewXML
        XMLLayoutExtractor layoutExtractor = new XMLLayoutExtractor(getContext(), viewXML);
        System.out.println("PRE Extract: " + pageName);
        view = layoutExtractor.layoutForPage(pageName);
        System.out.println("POST Extract: " + pageName);

        // Then we need to set up the fragment (prep cells, populate fields, etc)
        setupFragment();
        System.out.println("POST Setup: " + pageName);

        // Registered only after view is set and set up, so the observer never runs on a missing
        // view; onDestroyView removes this same observer.
        ObserverCenter.sharedInstance().addObserver("week_ending_changed", weekEndingObserver);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ObserverCenter.sharedInstance().removeObserver("week_ending_changed", weekEndingObserver);
    }

    /**
     * Order matters: setDates writes the header text that getTodayHeader, inside scrollToToday,
     * compares against the UI day.
     */
    void setupFragment() {

        // Prepare cells and configure clicks
        mCellHandler.prepCells(view, getCellClickedListener());

        // fill the relevant fields with data
        fillCells();

        setDates(view);

        scrollToToday();

    }

    void scrollToToday() {

        final TextView scrollTo = getTodayHeader();

        if(scrollTo == null) {
            return;
        }

        // Posting defers the scroll until the header has been laid out. The next day's header is
        // focused first, or the view is scrolled to the bottom after the last day, and then
        // today's header is focused. This shows as much of today's section as fits while keeping
        // its header visible. The cast holds because layoutForPage returns a ScrollView for every
        // page except Finish.
        scrollTo.post(new Runnable() {
            @Override
            public void run() {

                TextView nextHeader = getNextHeader(scrollTo);

                if(nextHeader != null) {
                    nextHeader.getParent().requestChildFocus(nextHeader, nextHeader);
                } else {
                    ((ScrollView)view).fullScroll(View.FOCUS_DOWN);
                }

                scrollTo.getParent().requestChildFocus(scrollTo, scrollTo);
            }
        });

    }

    /**
     * Returns the day header whose text equals the UI day's full date in upper case, checking day1
     * to day7 in order. Returns null when none match, for example when the UI day is outside the
     * timecard's week.
     */
    TextView getTodayHeader() {
        MonthDayYear uiDay = SystemState.sharedInstance.uiDay;

        TextView day1Header = mCellHandler.headerForID("day1_full_date");
        TextView day2Header = mCellHandler.headerForID("day2_full_date");
        TextView day3Header = mCellHandler.headerForID("day3_full_date");
        TextView day4Header = mCellHandler.headerForID("day4_full_date");
        TextView day5Header = mCellHandler.headerForID("day5_full_date");
        TextView day6Header = mCellHandler.headerForID("day6_full_date");
        TextView day7Header = mCellHandler.headerForID("day7_full_date");

        if (day1Header.getText().equals(uiDay.getFullDateString().toUpperCase())) {
            return day1Header;
        } else if (day2Header.getText().equals(uiDay.getFullDateString().toUpperCase())) {
            return day2Header;
        } else if (day3Header.getText().equals(uiDay.getFullDateString().toUpperCase())) {
            return day3Header;
        } else if (day4Header.getText().equals(uiDay.getFullDateString().toUpperCase())) {
            return day4Header;
        } else if (day5Header.getText().equals(uiDay.getFullDateString().toUpperCase())) {
            return day5Header;
        } else if (day6Header.getText().equals(uiDay.getFullDateString().toUpperCase())) {
            return day6Header;
        } else if (day7Header.getText().equals(uiDay.getFullDateString().toUpperCase())) {
            return day7Header;
        }

        return  null;
    }

    /**
     * Compares by identity and maps each header to the following day's; day7 or any other view
     * gives null, which scrollToToday treats as scroll to the bottom.
     */
    TextView getNextHeader(TextView startView) {
        TextView day1Header = mCellHandler.headerForID("day1_full_date");
        TextView day2Header = mCellHandler.headerForID("day2_full_date");
        TextView day3Header = mCellHandler.headerForID("day3_full_date");
        TextView day4Header = mCellHandler.headerForID("day4_full_date");
        TextView day5Header = mCellHandler.headerForID("day5_full_date");
        TextView day6Header = mCellHandler.headerForID("day6_full_date");
        TextView day7Header = mCellHandler.headerForID("day7_full_date");


        if (startView == day1Header) {
            return day2Header;
        } else if (startView == day2Header) {
            return day3Header;
        } else if (startView == day3Header) {
            return day4Header;
        } else if (startView == day4Header) {
            return day5Header;
        } else if (startView == day5Header) {
            return day6Header;
        } else if (startView == day6Header) {
            return day7Header;
        }

       return null;
    }

    /**
     * Walks back from the week ending one day per pass, so pass 0 writes day7 and pass 6 writes
     * day1. With a week ending on the 14th, day7 shows the 14th, day6 the 13th and day1 the 8th.
     * The text is upper-cased to match the comparison in getTodayHeader.
     */
    void setDates(View uiView) {
        // Set the date headers to the dates indicated by the timecard's week ending.


        Timecard currentTimecard = appDatabase.getCurrentTimecard();

        // Without a week ending the headers keep whatever text they already have.
        if (currentTimecard.getWeekEnding() == null) {
            return;
        }

        MonthDayYear dateToUse = currentTimecard.getWeekEnding();

        TextView day1Header = mCellHandler.headerForID("day1_full_date");
        TextView day2Header = mCellHandler.headerForID("day2_full_date");
        TextView day3Header = mCellHandler.headerForID("day3_full_date");
        TextView day4Header = mCellHandler.headerForID("day4_full_date");
        TextView day5Header = mCellHandler.headerForID("day5_full_date");
        TextView day6Header = mCellHandler.headerForID("day6_full_date");
        TextView day7Header = mCellHandler.headerForID("day7_full_date");


        for (int dayIndex = 0; dayIndex < 7; dayIndex++) {

            if (dayIndex == 6) {
                day1Header.setText(dateToUse.getFullDateString().toUpperCase());
            }
            if (dayIndex == 5) {
                day2Header.setText(dateToUse.getFullDateString().toUpperCase());
            }
            if (dayIndex == 4) {
                day3Header.setText(dateToUse.getFullDateString().toUpperCase());
            }
            if (dayIndex == 3) {
                day4Header.setText(dateToUse.getFullDateString().toUpperCase());
            }
            if (dayIndex == 2) {
                day5Header.setText(dateToUse.getFullDateString().toUpperCase());
            }
            if (dayIndex == 1) {
                day6Header.setText(dateToUse.getFullDateString().toUpperCase());
            }
            if (dayIndex == 0) {
                day7Header.setText(dateToUse.getFullDateString().toUpperCase());
            }

            dateToUse = dateToUse.daysAddedCopy(-1);
        }
    }
}
