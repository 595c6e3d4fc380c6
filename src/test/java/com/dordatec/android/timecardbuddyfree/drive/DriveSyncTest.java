/*
 * Runs Drive backup and sync end to end in MainActivity. A separate Drive client in the test reads
 * and writes the app-data folder as another signed-in device would. signIn completes the support
 * dialog's sign-in, and waitFor polls while the app's background threads finish. The tests check
 * that nothing is written while signed out, that sign-in uploads local cards and defaults and
 * merges remote ones, and that a resume applies newer remote cards, keeps local defaults over
 * older remote ones, adds signatures and applies deletions. The last test checks that an
 * old-format payload which fails part way leaves no transaction open.
 */
package com.dordatec.android.timecardbuddyfree.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.database.TimecardDatabase;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.SignatureJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardJSON;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.SupportAlertDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18: Drive backup and sync through the Drive stand-in's app-data folder. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest extends AppRun {

	/** The app-data folder as any device signed in to the same account sees it. */
	static Drive drive() {
		// Each call builds a fresh client, so the helpers share no client state and see only what
		// is stored in the folder.
		return new Drive.Builder(null, null, GoogleAccountCredential.usingOAuth2(RuntimeEnvironment.getApplication(), null)).build();
	}

	static List<File> named(String name) throws IOException {
		// Returns every file with that exact name in the app-data folder, and callers use only the
		// first.
		return drive().files().list().setQ("name='" + name + "'").setSpaces("appDataFolder").execute().getFiles();
	}

	/** The stored text of the named file, or null. */
	static String read(String name) {
		try {
			List<File> files = named(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Downloads only when a match exists; an absent file and an IOException both give
			// null, so a waitFor condition treats a failed read as not yet uploaded.
			if (!files.isEmpty())
				drive().files().get(files.get(0).getId()).executeMediaAndDownloadTo(out);
			return files.isEmpty() ? null : out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** Another device saves the named file. */
	static void remote(String name, String json) throws IOException {
		ByteArrayContent content = new ByteArrayContent("application/json", json.getBytes("UTF-8"));
		List<File> files = named(name);
		// An existing file is updated in place, keeping its id, so the app sees a change to the
		// same file rather than a second file with that name.
		if (files.isEmpty())
			drive().files().create(new File().setName(name), content).execute();
		else
			drive().files().update(files.get(0).getId(), new File(), content).execute();
	}

	/** DriveHandler works on its own threads: waits up to 10 s for the state they must reach. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 100 ms plus idle, about 10 s; idle runs the main looper so
		// callbacks posted by background threads land between checks.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		// Fails the test if the state was never reached; the last idle runs UI work queued by the
		// final change.
		assertTrue(done.getAsBoolean());
		idle();
	}

	/** The user signs in from the support dialog; the sign-in screen's result comes back to MainActivity. */
	void signIn() {
		new SupportAlertDialog(activity).show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts the sign-in screen for a result; handing its own intent back
		// as RESULT_OK data drives MainActivity's result handling without a real account picker.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
	}

	boolean drawerShows(String production) {
		RecyclerView list = activity.findViewById(R.id.navigation_drawer).findViewById(R.id.timecard_recycler_view);
		// Only rows currently attached to the list are checked, and text1 must match the
		// production name exactly.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
			if (text != null && production.contentEquals(text.getText()))
				return true;
		}
		return false;
	}

	@Test
	public void signInUploadsAllAndMergesRemoteCards() throws Exception {
		start();
		Timecard mine = AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		// Gives any background upload time to start, so an empty folder proves nothing was written
		// while signed out.
		Thread.sleep(500);
		assertTrue("signed out, nothing is written", drive().files().list().execute().getFiles().isEmpty());
		assertTrue("signed out, nothing is listed", new DriveHandler(activity).downloadAll().isEmpty());

		TimecardV2 theirs = new TimecardV2(TemplateType.EP, 0);
		theirs.storeValueForField("production_name", "Remote Show");
		// A week ending seven days after the local card's puts the remote card in a separate
		// group.
		theirs.setWeekEnding(mine.getWeekEnding().daysAddedCopy(7));
		remote("Timecard-" + theirs.getId() + ".json", new TimecardJSON(theirs).toJSON());

		signIn();
		TimecardDatabaseV2 db = Shared.instance.timecardDatabase;
		// The group's defaults file is named from its week ending in seconds, after two dashes.
		String defaults = "Defaults--" + mine.getWeekEnding().getTimeSeconds() + ".json";
		// All three must hold: the local card uploaded, its group's defaults uploaded, and the
		// remote card stored locally.
		waitFor(() -> read("Timecard-" + mine.getId() + ".json") != null && read(defaults) != null && db.getTimecard(theirs.getId()) != null);
		assertEquals("Remote Show", db.getTimecard(theirs.getId()).getProductionString());
		assertTrue(drawerShows("Remote Show"));
	}

	@Test
	public void changesGoUpAndNewerRemoteChangesComeDownOnResume() throws Exception {
		start();
		AppDatabase app = AppDatabase.sharedInstance();
		Timecard gone = app.newTimecard(TemplateType.EP);
		Timecard mine = app.newTimecard(TemplateType.EP);
		Defaults defaults = app.getCurrentDefaults();
		// The leading space is kept, and the check after the upload compares the exact string,
		// space included.
		defaults.setValueForField("day1_call", " 7:00 AM");
		Shared.instance.changeController.defaultsUpdated(defaults);
		signIn();
		String card = "Timecard-" + mine.getId() + ".json";
		String days = "Defaults--" + mine.getWeekEnding().getTimeSeconds() + ".json";
		// The file of the card to be deleted must be uploaded first, so the remote deletion later
		// changes a file that exists.
		waitFor(() -> read(card) != null && read(days) != null && read("Timecard-" + gone.getId() + ".json") != null);
		assertEquals(" 7:00 AM", Defaults.fromJSON(read(days)).valueForField("day1_call"));
		assertEquals("json", new DriveHandler(activity).getFileExtension(named(card).get(0).getId()));

		// Signed in, each change is pushed as it is made.
		mine.storeValueForField("occupation", "Grip");
		Shared.instance.changeController.timecardUpdated(mine);
		Bitmap signature = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Shared.instance.changeController.signatureChanged(mine, signature, 1, false);
		// String.valueOf makes a null read give "null", which keeps the condition false instead of
		// throwing.
		waitFor(() -> read("Signature-" + mine.getId() + "-1.json") != null && String.valueOf(read(card)).contains("Grip"));

		// The first poll after sign-in marks where later changes begin.
		controller.pause().resume();
		waitFor(() -> activity.getSharedPreferences("drive", 0).getString("change_token", null) != null);

		// Another device: a newer copy of the card, an older copy of the defaults, a second signature, a deletion.
		JSONObject newer = new JSONObject(read(card));
		// The modified stamp is stored as a string; 60 more than the local card's makes this copy
		// newer, so it must replace the card.
		newer.getJSONObject("values").put("employee_name", "Remote Ann").put("modified", "" + (mine.getModified() + 60));
		remote(card, newer.toString());
		JSONObject older = new JSONObject(read(days));
		// 60 less than the local defaults' stamp makes this copy older, so the local day1_call
		// must survive, as checked below.
		older.getJSONObject("values").put("day1_call", " 9:00 AM").put("modified", "" + (defaults.getModified() - 60));
		remote(days, older.toString());
		remote("Signature-" + mine.getId() + "-2.json", new SignatureJSON(mine, signature, 2).toJSON());
		// A deletion is a minimal timecard object with its id and "delete":true.
		remote("Timecard-" + gone.getId() + ".json", "{\"tcbuddy\":\"timecard\",\"id\":\"" + gone.getId() + "\",\"delete\":true}");

		controller.pause().resume();
		TimecardDatabaseV2 db = Shared.instance.timecardDatabase;
		waitFor(() -> "Remote Ann".equals(db.getTimecard(mine.getId()).getEmployeeName()) && db.signatureForTimecard(mine, 2) != null
				&& db.getTimecard(gone.getId()) == null);
		assertEquals(" 7:00 AM", db.defaultsForTimecard(mine).valueForField("day1_call"));
		// The downloaded signature 2 is added beside local signature 1, which stays.
		assertNotNull(db.signatureForTimecard(mine, 1));
	}

	/** An old-format payload that fails part way is rolled back and leaves the database free. */
	@Test
	public void aFailedPayloadLeavesNoTransactionOpen() throws Exception {
		// Writes straight into the old-format database, outside the app, through PayloadAdapter.
		SQLiteDatabase old = new TimecardDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		PayloadAdapter adapter = new PayloadAdapter(old);
		adapter.updateTimecard(new JSONObject().put("autofill", new JSONObject()).put("timecard", new JSONObject()
				.put("id", "5").put("week_ending", "1").put("template", TemplateType.EP.toString()).put("group_order", "0")));
		assertFalse(old.inTransaction());
		try {
			// "Friday" is not a number, so reading the week ending throws NumberFormatException
			// part way through the payload; the catch lets the check below confirm the transaction
			// was ended.
			adapter.updateDefaults(new JSONObject("{\"defaults\":{\"production_name\":\"Show\",\"week_ending\":\"Friday\",\"day1_call\":\"7:00 AM\"}}"));
		} catch (NumberFormatException e) {
			// not a date: nothing is stored
		}
		assertFalse(old.inTransaction());
	}
}
