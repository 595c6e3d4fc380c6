/*
 * Exports a group to an encrypted .tcb file, then imports that file after the database is deleted,
 * using the cheat sheet set-up from CheatSheetRun. fillGroup saves a social security number on the
 * first card and a default call for the group, so both tests can check masking and defaults after
 * the trip. The export test goes through the export dialog after a recreate, decrypts the shared
 * file with ExportFileLogic.tcbToJson and also exports a project with no named employees. The
 * import test opens the file through an ACTION_VIEW intent and checks that a file which is not an
 * export leaves the cards as they were.
 */
package com.dordatec.android.timecardbuddyfree.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.MainActivity;
import com.dordatec.android.timecardbuddyfree.ui.cheatsheet.CheatSheetRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J16 and J17: a group goes out as an encrypted .tcb and comes back in on another phone. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest extends CheatSheetRun {

	/** Ann has a social security number, and the group a default call. */
	void fillGroup() {
		Timecard ann = card(ids.get(0));
		ann.storeValueForField("social_security", "123-45-6789");
		// Saved through the change controller, as the editor does, so the export reads the stored
		// value.
		Shared.instance.changeController.timecardUpdated(ann);
		Defaults defaults = AppDatabase.sharedInstance().getCurrentDefaults();
		defaults.setValueForField("day3_call", "6:00 AM");
		Shared.instance.changeController.defaultsUpdated(defaults);
	}

	@Test
	public void exportSharesTheGroupAsTcb() throws Exception {
		openGroup("Ann Able", "Bob Baker");
		fillGroup();
		sheet.getView().findViewById(R.id.exportButton).performClick();
		// Turned sideways: the dialog is made again from its arguments and still offers the week.
		controller.recreate();
		// recreate replaces the activity, so the new instance is taken and the dialog is found by
		// its EXPORT tag in the new fragment manager.
		activity = controller.get();
		AlertDialog export = dialog(activity.getSupportFragmentManager(), "EXPORT");
		assertEquals("WHO\nThis Week", ((TabLayout) export.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
		export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The started activity is a chooser; the ACTION_SEND intent it wraps sits in EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file name counts employees and timecards, two of each here.
		assertEquals("2 Employees - 2 Timecards.tcb", uri.getLastPathSegment());
		String json = ExportFileLogic.tcbToJson(activity, new FileInputStream(new File(activity.getCacheDir(), uri.getLastPathSegment())));
		assertTrue(json.contains("Ann Able") && json.contains("Bob Baker") && json.contains("6:00 AM"));
		// Only the last four digits leave the phone; the number is masked to XXX-XX-6789 and no
		// part of the first five digits appears.
		assertTrue(json.contains("XXX-XX-6789"));
		assertFalse(json.contains("123-45"));

		// A project whose only card has no name yet: an export of none, not a crash.
		Timecard unnamed = AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		unnamed.storeValueForField("production_name", "Pilot");
		Shared.instance.changeController.timecardUpdated(unnamed);
		Uri none = new ExportLogic(unnamed, ExportLogic.Grab.PROJECT, ExportLogic.Grab.PROJECT).grab(activity);
		// A card with no employee name counts as none, so both counts are zero and a file is still
		// made.
		assertEquals("0 Employees - 0 Timecards.tcb", none.getLastPathSegment());
	}

	@Test
	public void openingATcbImportsItsCards() throws Exception {
		openGroup("Ann Able", "Bob Baker");
		fillGroup();
		Timecard ann = card(ids.get(0));
		Uri tcb = new ExportLogic(ann, ExportLogic.Grab.WEEK, ExportLogic.Grab.WEEK).grab(activity);
		// Stopping the app and deleting its database leaves the phone with no cards before the
		// import.
		stop();
		// another phone: no cards yet
		activity.deleteDatabase(Shared.instance.timecardDatabase.getDatabaseName());

		openWithApp(new Intent(Intent.ACTION_VIEW).setDataAndType(tcb, "application/octet-stream"));
		TimecardGroup group = Shared.instance.timecardDatabase.groupForTimecard(Shared.instance.timecardDatabase.getTimecard(ann.getId()));
		assertEquals(2, group.size());
		// Group order survives the import, so the second employee is at index 1 and the first card
		// keeps the masked number.
		assertEquals("Bob Baker", group.get(1).getEmployeeName());
		assertEquals("XXX-XX-6789", group.get(0).getStoredValueForField("social_security"));
		assertEquals("6:00 AM", Shared.instance.timecardDatabase.defaultsForTimecard(ann).valueForField("day3_call"));
		RecyclerView drawer = activity.findViewById(R.id.timecard_recycler_view);
		// The imported group forms one drawer row, and its second line shows the card's week
		// ending.
		assertEquals(1, drawer.getAdapter().getItemCount());
		assertEquals(ann.getWeekEnding().getDateString(), ((TextView) drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text2)).getText().toString());

		// A file that is not an export leaves the app running and its cards as they were.
		stop();
		File notes = new File(activity.getCacheDir(), "holiday notes.tcb");
		// Plain text under a .tcb name, served through the FileProvider like a real attachment.
		Files.write(notes.toPath(), "Back on the 5th".getBytes(StandardCharsets.UTF_8));
		openWithApp(new Intent(Intent.ACTION_VIEW).setDataAndType(
				FileProvider.getUriForFile(activity, activity.getPackageName(), notes), "application/octet-stream"));
		assertEquals(2, Shared.instance.timecardDatabase.groupForTimecard(ann).size());
	}

	/** The app started on a file opened with it: the manifest's filters must take the intent. */
	void openWithApp(Intent open) {
		// The manifest's intent filters must route the intent to MainActivity before the app is
		// launched with it.
		assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		// A new shared AppDatabase keeps the relaunched app from reusing the earlier run's
		// in-memory state.
		AppDatabase.setSharedInstance(new AppDatabase());
		controller = Robolectric.buildActivity(MainActivity.class, open).setup();
		activity = controller.get();
		idle();
	}
}
