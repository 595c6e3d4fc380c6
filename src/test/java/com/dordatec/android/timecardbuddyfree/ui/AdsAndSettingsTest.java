/*
 * Drives the main activity through the drawer's remove-ads button and the settings screen, and
 * checks the results in the shared AdFreeIAP instance, in the banner's visibility and in
 * DailyChart. Both tests first save one EP card and restart, so that the container shows that
 * card's group instead of a blank page. The purchase test sets the billing stub's owned flag and
 * clears it again in a finally block, so a failed assertion cannot leave "ad_free" owned for the
 * tests that run after it.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.dailyemail.DailyChart;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J19 ads and remove-ads, J20 settings. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndSettingsTest extends AppRun {

	/** Starts on a saved card's group. */
	void startWithACard() {
		// The card is saved during one run, and only the second start loads it into the drawer and
		// the container.
		start();
		AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		stop();
		start();
	}

	View drawerView(int id) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(id);
	}

	View banner() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.adView);
	}

	@Test
	public void adsStayUntilAPurchaseThenTheButtonReadsSupport() {
		startWithACard();
		Button button = (Button) drawerView(R.id.remove_ads_button);
		// With nothing owned, a click leaves ads required, the label unchanged and the banner
		// visible.
		button.performClick();
		idle();
		assertTrue(AdFreeIAP.sharedInstance().adRequired());
		assertEquals("Remove Ads", button.getText().toString());
		assertEquals(View.VISIBLE, banner().getVisibility());

		// Marking the product owned before the second click lets the same button find the purchase
		// this time.
		BillingClient.setOwnedForTest("ad_free", true);
		try {
			button.performClick();
			idle();
			assertFalse(AdFreeIAP.sharedInstance().adRequired());
			// Right after the purchase the label reads "SUPPORT", but after a restart it reads
			// "Support", so the two ways of setting it are each pinned by their own assertion.
			assertEquals("SUPPORT", button.getText().toString());
			assertEquals(View.GONE, banner().getVisibility());

			// The restart checks that the ad-free state reaches a fresh activity, not only the
			// views that are already showing.
			stop();
			start();
			assertEquals("Support", ((Button) drawerView(R.id.remove_ads_button)).getText().toString());
			assertEquals(View.GONE, banner().getVisibility());
		} finally {
			BillingClient.setOwnedForTest("ad_free", false);
		}
	}

	@Test
	public void settingsButtonOpensTheSettingsTheDailyReportReads() {
		startWithACard();
		RecyclerView drawerList = (RecyclerView) drawerView(R.id.timecard_recycler_view);
		// Position 1 is the saved card, which sits under its group header at position 0.
		drawerList.findViewHolderForAdapterPosition(1).itemView.performClick();
		idle();
		activity.getSupportFragmentManager().findFragmentById(R.id.container).getView()
				.findViewById(R.id.settingsButton).performClick();
		idle();
		// Robolectric records the started activity instead of launching it, so the test builds
		// SettingsActivity itself from the same intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// Rows: Department, the "Daily Report" category, Other Column 1, ...
		screen.getListView().findViewHolderForAdapterPosition(2).itemView.performClick();
		idle();
		// This tag is the one PreferenceFragmentCompat gives to the dialog of an edit-text
		// preference.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getParentFragmentManager()
				.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("Grip");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The settings activity is shut down before the value is read, so the check does not
		// depend on it still running.
		settings.pause().stop().destroy();

		// DailyChart is built on an empty group with a null second argument, and it finds the
		// column stored as "Grip" when asked for "GRIP".
		assertEquals(1, new DailyChart(new TimecardGroup(), null, 1).span("GRIP"));
	}
}
