/*
 * Hosts the cheat sheet for the current group as a swipeable pager with sliding tabs. There are
 * seven day pages ending on the group's week-ending day, then a FINISH page. Selecting a page
 * stores its day in SystemState.uiDay, clears uiTime, and asks that page and its neighbours to
 * inflate. Notifications for ad_free, group_selected and week_ending_changed either re-evaluate
 * the banner ad or rebuild the pager through initialize. onAttach sets the action bar title and
 * subtitle from the group's first card.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.android.common.view.SlidingTabLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.global.SystemState;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class CheatSheetTabbedFragment extends Fragment implements ViewPager.OnPageChangeListener, java.util.Observer {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    protected ViewPager mViewPager = null;
    protected SlidingTabLayout mSlidingTabLayout = null;
    protected ArrayList<Fragment> pages = null;
    protected ArrayList<String> pageNames = null;

    ChangeController changeController;
    AppDatabase appDatabase;
    /**
     * Reread from AppDatabase in initialize and onAttach. onPageSelected uses it to turn a tab
     * position into a day.
     */
    public TimecardGroup group;

    /**
     * Reads the shared singletons at construction, so Shared.instance must already be set before
     * this fragment is created.
     */
    public CheatSheetTabbedFragment() {
        changeController = Shared.instance.changeController;
        appDatabase = AppDatabase.sharedInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registered on each view creation and removed only in onDetach. Notifications can
        // therefore arrive while getView() is null, which update and handleAdView check for.
        ObserverCenter.sharedInstance().addObserver("ad_free", this);
        ObserverCenter.sharedInstance().addObserver("group_selected", this);
        ObserverCenter.sharedInstance().addObserver("week_ending_changed", this);
        View view = inflater.inflate(R.layout.fragment_tabbed, container, false);

        initialize(view);

        return view;
    }

    /**
     * Builds the pages and adapter and selects the tab for SystemState's uiDay. An empty or
     * missing group returns early and leaves the pager without an adapter.
     */
    void initialize (View view) {
        System.out.println("GROUP INIT");
        group = appDatabase.getCurrentGroup();

        if (group == null || group.isEmpty()) {
            return;
        }

        setupPages();

        mViewPager = view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        // The limit of 10 exceeds the eight pages, so the pager keeps every page alive once
        // created.
        mViewPager.setOffscreenPageLimit(10);

        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.material_primary_accent);
            }

            @Override
            public int getDividerColor(int position) {
                // A divider color of 0 is fully transparent, so no dividers are drawn between
                // tabs.
                return 0;
            }

        });

        //SET THE CURRENT DAY TO THE CALENDAR
        int position = 0;

        // Counts back from the week ending. If uiDay is the week ending minus 2 days, i is 2 and
        // position becomes 4. With no match, position stays 0, the first day.
        for (int i = 0; i < 7; i++) {
            MonthDayYear day = group.getWeekEnding().daysAddedCopy(-i);
            if (day.getTimeSeconds() == SystemState.sharedInstance.uiDay.getTimeSeconds()) {
                position = 6-i;
            }

            System.out.println("ROLL: " + day.getFullDateString() + " == " + SystemState.sharedInstance.uiDay.getFullDateString() + "   " + position);
        }

        inflateThree(position);
        mViewPager.setCurrentItem(position);

        System.out.println();
    }

    /**
     * The work is posted to the view's queue and checks getView() again there, since the
     * fragment's view may be gone by then. The banner stays hidden until onAdLoaded fires.
     */
    void handleAdView () {
        if (getView() == null)
            return;

        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }

                AdView mAdView = getView().findViewById(R.id.adView);

                if (AdFreeIAP.sharedInstance().adRequired()) {
                    mAdView.setVisibility(View.GONE);

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            // Stores the current time in milliseconds under "last_click" in the
                            // private "timer_preference" preferences when an ad click leaves the
                            // app.
                            getActivity().getSharedPreferences("timer_preference", AppCompatActivity.MODE_PRIVATE).edit().putLong("last_click", Calendar.getInstance().getTimeInMillis()).commit();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    });

                    mAdView.loadAd(adRequest);
                } else {
                    mAdView.setAdListener(null);
                    mAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        handleAdView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The title uses the first card's production string, and the subtitle uses its week-ending
        // date.
        group = appDatabase.getCurrentGroup();
        if (group != null && !group.isEmpty()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(group.get(0).getWeekEnding().getDateString());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(group.get(0).getProductionString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ObserverCenter.sharedInstance().removeObserver("ad_free", this);
        ObserverCenter.sharedInstance().removeObserver("group_selected", this);
        ObserverCenter.sharedInstance().removeObserver("week_ending_changed", this);
    }

    /**
     * Starts at the week ending minus 6 days, so the last day page is the week ending itself. For
     * example, a Sunday week ending gives MON through SUN, then FINISH: eight pages in all.
     */
    void setupPages() {
        pages = new ArrayList<Fragment>();
        pageNames = new ArrayList<String>();

        MonthDayYear startingDay = group.getWeekEnding();

        for (int i = 0; i < 6; i++) {
            startingDay = startingDay.daysAddedCopy(-1);
        }

        for (int i = 0; i < 7; i++) {
            int dayOfWeek = startingDay.getDayOfTheWeek();

            pages.add(CheatDayFragment.newInstance((MonthDayYear) startingDay.clone()));

            if (dayOfWeek == Calendar.MONDAY) {
                pageNames.add("MON");
            }
            if (dayOfWeek == Calendar.TUESDAY) {
                pageNames.add("TUES");
            }
            if (dayOfWeek == Calendar.WEDNESDAY) {
                pageNames.add("WED");
            }
            if (dayOfWeek == Calendar.THURSDAY) {
                pageNames.add("THU");
            }
            if (dayOfWeek == Calendar.FRIDAY) {
                pageNames.add("FRI");
            }
            if (dayOfWeek == Calendar.SATURDAY) {
                pageNames.add("SAT");
            }
            if (dayOfWeek == Calendar.SUNDAY) {
                pageNames.add("SUN");
            }

            startingDay = startingDay.daysAddedCopy(1);
        }

        pages.add(CheatFinishFragment.newInstance());
        pageNames.add("FINISH");
    }

    /**
     * Index 7 is the FINISH fragment, not a CheatDayFragment, and the guards never touch it.
     * Position 7 inflates only 6; position 6 inflates 6 and 5; position 0 inflates 0 and 1.
     */
    void inflateThree(int position) {
        if (position != pages.size() -1) {
            ((CheatDayFragment) pages.get(position)).inflate();
        }
        if (position < pages.size() -2) {
            ((CheatDayFragment) pages.get(position+1)).inflate();
        }
        if (position != 0) {
            ((CheatDayFragment) pages.get(position-1)).inflate();
        }
    }

    /**
     * Serves the lists built by setupPages, so setupPages must run before this adapter is set.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pageNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageNames.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps position to a day: 6 is the week ending and 0 is six days before it. Position 7,
        // FINISH, gives the week ending plus one day.
        MonthDayYear selectedDay = group.getWeekEnding().daysAddedCopy(-(6-position));
        SystemState.sharedInstance.uiDay = selectedDay;
        SystemState.sharedInstance.uiTime = null;

        inflateThree(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void update(Observable o, Object arg) {
        ObserverCenter.Observable obs = (ObserverCenter.Observable)o;

        if (obs.getNotification().equals("ad_free")) {
            handleAdView();
        } else if (obs.getNotification().equals("group_selected")) {
            // Rebuilds only while a view exists and the newly selected group has cards.
            if (getView() != null && !appDatabase.getCurrentGroup().isEmpty()) {
                initialize(getView());
            }
        } else if (obs.getNotification().equals("week_ending_changed")) {
            if (getView() != null && !appDatabase.getCurrentGroup().isEmpty()) {
                initialize(getView());
            }
        }
    }
}
