/*
 * Shows one preference screen, built from R.xml.preferences, in place of the activity's content.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.dordatec.android.timecardbuddyfree.R;

/**
 * The settings screen for the keys the daily report and the e-mails read.
 */
public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager has already restored SettingsFragment, and adding
		// another would stack a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
	}

	public static class SettingsFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// rootKey is passed on, so a nested screen opened by key shows only that part of the
			// XML.
			setPreferencesFromResource(R.xml.preferences, rootKey);
		}
	}
}
