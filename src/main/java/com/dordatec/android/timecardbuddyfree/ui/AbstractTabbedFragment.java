/*
 * Hosts the tabbed screen: setupPages, supplied by a subclass, fills pages and pageNames, which
 * the pager adapter serves to a ViewPager under a SlidingTabLayout. The autofill button flips a
 * mode flag that survives instance-state saving, and it posts autofill_mode_changed with this
 * fragment as data so that pages read the flag through getAutofillMode. The bottom-bar buttons
 * post open_settings or open the export UI. The banner ad is shown or hidden by handleAdView,
 * which runs on resume when ads are required and on each ad_free notification received while
 * attached.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.android.common.view.SlidingTabLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.export.ExportUI;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A fragment containing a view pager.
 */
public abstract class AbstractTabbedFragment extends Fragment implements
		ViewPager.OnPageChangeListener, Observer {
	private OnFragmentInteractionListener mListener;

	private boolean autofillMode = false;

	public boolean getAutofillMode() {
		return autofillMode;
	}

	protected ViewPager mViewPager = null;
	protected SlidingTabLayout mSlidingTabLayout = null;

	protected ArrayList<Fragment> pages = null;
	protected ArrayList<String> pageNames = null;

    ChangeController changeController = Shared.instance.changeController;

    AppDatabase appDatabase = AppDatabase.sharedInstance();

	public AbstractTabbedFragment() {
		// Required empty public constructor
	}


	/** The pager adapter that provides fragments for each of the sections. */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions map one-to-one onto pages and pageNames, so both lists must have the same
			// length and order.
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageNames.get(position);
		}
	}

	public abstract void setupPages();

	/**
	 * Two tabbed fragments match when their template types are the same instance, compared with
	 * ==; a fragment of any other kind never matches.
	 */
	public boolean matches(Fragment fragment) {
		if (!(fragment instanceof AbstractTabbedFragment))
			return false;

		AbstractTabbedFragment af = (AbstractTabbedFragment)fragment;

		if (af.getTemplateType() == getTemplateType())
			return true;

		return false;
	}

	public abstract TemplateType getTemplateType();

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The saved flag is restored before the autofill button is coloured below, so a recreated
		// screen keeps its mode.
		if (savedInstanceState != null) {
			autofillMode = savedInstanceState.getBoolean("autofill_mode");
		}

		// setupPages must run before the adapter is created, because the adapter reads pages and
		// pageNames.
		setupPages();

		// Inflate the layout for this fragment
		final View rootView =inflater.inflate(R.layout.fragment_tabbed_autofill, container, false);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));

		// Give the SlidingTabLayout the ViewPager, this must be done AFTER the
		// ViewPager has had it's PagerAdapter set.
		mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setOnPageChangeListener(this);

		// Set a TabColorizer to customize the indicator and divider colors.
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.material_primary_accent);
			}

			@Override
			public int getDividerColor(int position) {
				// A colour of 0 is fully transparent, so no dividers are drawn between tabs.
				return 0;
			}

		});

		Button autofill = (Button) rootView.findViewById(R.id.autofill_button);
		if (!autofillMode) 
		{
			autofill.setBackgroundColor(Color.WHITE);
		} 
		else 
		{
			autofill.setBackgroundColor(getResources().getColor(R.color.material_primary_accent));
		}

		autofill.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only the button's own colour changes here; pages react to the posted
				// notification by calling their setAutofillMode.
				autofillMode = !autofillMode;

				if (autofillMode)
					v.setBackgroundColor(getResources().getColor(R.color.material_primary_accent));
				else
					v.setBackgroundColor(Color.WHITE);

				ObserverCenter.sharedInstance().postNotification("autofill_mode_changed", AbstractTabbedFragment.this);
			}
		});

		//do bottom bar
		ImageButton settings = (ImageButton)rootView.findViewById(R.id.settingsButton);
		settings.setOnClickListener((View v) ->
		{
			// This fragment only posts open_settings; whichever observer handles that notification
			// opens the settings.
			ObserverCenter.sharedInstance().postNotification("open_settings", AbstractTabbedFragment.this);
		});

		ImageButton export = (ImageButton)rootView.findViewById(R.id.exportButton);
		export.setOnClickListener((View v) ->
		{
			ExportUI.showExport(getActivity(), false);
		});


		return rootView;
	}

	@Override
	public void update(Observable observable, Object data) {
		System.out.println("UPDATING????");

		ObserverCenter.Observable myObservable = (ObserverCenter.Observable) observable;

		String notification = myObservable.getNotification();

		if(notification.equals("ad_free"))
		{
			// ad_free is the only notification handled, and it always reruns handleAdView so that
			// the banner can be hidden once ads are no longer required.
			handleAdView();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		ObserverCenter.sharedInstance().addObserver("ad_free", this);
	}

	void handleAdView() {
		System.out.println("IS THIS NOT CALLED?");
		if (getView() == null) {
			return;
		}

		// The work is posted to the view's queue, and the view is checked again inside because it
		// may be gone by the time the runnable runs.
		getView().post(new Runnable() {
			@Override
			public void run() {
				if (getView() == null) {
					return;
				}

				final AdView mAdView = (AdView) getView().findViewById(R.id.adView);

				// The banner starts hidden and becomes visible only when onAdLoaded fires, so a
				// failed load takes up no layout space.
				mAdView.setVisibility(View.GONE);

				if (AdFreeIAP.sharedInstance().adRequired()) {
					final AdRequest adRequest = new AdRequest.Builder().build();

					mAdView.setAdListener(new AdListener() {
						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							mAdView.setVisibility(View.VISIBLE);
						}
					});
					mAdView.loadAd(adRequest);
				} else {
					// When ads aren't required the listener is removed and the banner stays gone.
					mAdView.setAdListener(null);
					mAdView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void onResume() {
		super.onResume();

		// On resume the check runs only when ads are required; hiding the banner after ads are
		// removed relies on the ad_free notification.
		if (AdFreeIAP.sharedInstance().adRequired()) {
			handleAdView();
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// putSerializable stores a boxed Boolean, which getBoolean reads back in onCreateView.
		savedInstanceState.putSerializable("autofill_mode", autofillMode);

		super.onSaveInstanceState(savedInstanceState);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Every page must be an AbstractPageFragment, since the selected page is cast to it before
	 * pageWillAppear is called.
	 */
	@Override
	public void onPageSelected(int pos) {
		((AbstractPageFragment) (pages.get(pos))).pageWillAppear();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // Title and subtitle show the current timecard's employee name and week ending; with no
        // current timecard the action bar is left unchanged.
        if(appDatabase.getCurrentTimecard() != null)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(
                    appDatabase.getCurrentTimecard().getWeekEnding().getDateString());
            ((AppCompatActivity)getActivity()).getSupportActionBar()
                    .setTitle(appDatabase.getCurrentTimecard().getEmployeeName());
        }
	}


	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;

		// This pairs with the registration in onAttach(Context), so ad_free stops reaching this
		// fragment once it is detached.
		ObserverCenter.sharedInstance().removeObserver("ad_free", this);
	}


	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
