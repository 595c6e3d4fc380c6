/*
 * Sets up the app's shared singletons before the activity's own creation, then hosts the
 * navigation drawer and swaps the page in R.id.container when ObserverCenter notifications arrive.
 * The same NOTIFICATIONS list drives subscribing in onCreate and unsubscribing in onDestroy.
 * update() may run on whatever thread posted, so it hands each notification to a main-thread
 * handler, which checks that the activity is still alive before touching fragments. VIEW intents
 * with data are imported both at creation and in onNewIntent, and a successful Drive sign-in
 * result starts an upload followed by a download.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.export.ImportLogic;
import com.dordatec.android.timecardbuddyfree.global.GlobalContext;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.OneTimeChanges;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;
import com.dordatec.android.timecardbuddyfree.ui.cheatsheet.CheatSheetTabbedFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.FileNotFoundException;
import java.util.Observable;
import java.util.Observer;

/**
 * Hosts the navigation drawer and shows the content the notifications ask for.
 */
public class MainActivity extends AppCompatActivity implements Observer {

	/**
	 * SupportAlertDialog.login passes this code to startActivityForResult, and onActivityResult
	 * compares against it to recognise the sign-in result.
	 */
	public static final int REQUEST_SIGN_IN = 9001;
	/**
	 * A name listed here is both subscribed and unsubscribed, but it only has an effect if
	 * update's run() has a branch for it.
	 */
	static final String[] NOTIFICATIONS = {"timecard_changed", "group_selected", "default_mode_selected",
			"open_settings", "update_widget", "autofill_mode_changed"};

	/** Follows the editor's autofill toggle, so pages created later start in the same mode. */
	public boolean autofillMode = false;

	AppDatabase appDatabase;
	NavigationDrawerFragment drawer;
	/**
	 * Bound to the main looper, so Runnables posted from update run on the UI thread whatever
	 * thread posted the notification.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments read the shared state in their constructors, so it is set up first.
		TemplateProvider.getInstance().init(getApplicationContext());
		GlobalContext.getInstance().initContext(getApplicationContext());
		appDatabase = AppDatabase.sharedInstance();
		appDatabase.initializeContext(getApplicationContext());
		new OneTimeChanges(getApplicationContext()).commitAll();
		// With no current card, the latest stored card becomes current. If that is null too,
		// showGroup below shows BlankFragment.
		if (appDatabase.getCurrentTimecard() == null)
			appDatabase.setCurrentTimecard(Shared.instance.timecardDatabase.getLatestTimecard());

		// Fragments restored from savedInstanceState are recreated inside super.onCreate, which is
		// why it follows the shared setup.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Subscribed before the drawer is set up and the first page is shown, so notifications
		// posted from here on reach update.
		for (String notification : NOTIFICATIONS)
			ObserverCenter.sharedInstance().addObserver(notification, this);

		drawer = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// Only a fresh start picks the first page. After recreation the fragment manager has
		// already restored the previous page, and replacing it here would discard it.
		if (savedInstanceState == null)
			showGroup(appDatabase.getCurrentTimecard());

		// Starts the purchase query. Its answer arrives later, as the ad_free notification.
		AdFreeIAP.sharedInstance().init();
		// The launching intent may itself be a file opened with the app.
		importFile(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is already running, later file opens arrive here instead of in
		// onCreate.
		importFile(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drive changes are loaded each time the activity comes back to the foreground.
		Shared.instance.driveUpdateManager.loadChanges();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every observer added in onCreate, so later notifications stop reaching this
		// instance. Runnables that are already queued are stopped by the isFinishing check in
		// run().
		for (String notification : NOTIFICATIONS)
			ObserverCenter.sharedInstance().removeObserver(notification, this);
	}

	/** A .tcb file opened with the app: its cards and defaults go into the database. */
	void importFile(Intent intent) {
		// A launcher intent, or an intent whose data was cleared at the end of an earlier pass,
		// returns here.
		if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null)
			return;
		try {
			ImportLogic logic = new ImportLogic();
			// openInputStream throws FileNotFoundException when the URI cannot be opened. Reading
			// happens first, and importAll then writes what was read.
			logic.pullFromUrl(this, getContentResolver().openInputStream(intent.getData()));
			logic.importAll();
		} catch (FileNotFoundException | RuntimeException e) {	// not there, or not a .tcb: nothing is imported
			e.printStackTrace();
		}
		// Clears the data, so a second pass over the same Intent object stops at the check above
		// instead of importing twice.
		intent.setData(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed sign-in gives an unsuccessful task, so nothing is synchronised.
		// Local cards are uploaded before remote ones are downloaded.
		if (requestCode == REQUEST_SIGN_IN && GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful()) {
			Shared.instance.driveUpdateManager.uploadAll();
			Shared.instance.driveUpdateManager.downloadAll();
		}
	}

	/** Each new page starts with the autofill toggle off, as its editor's button does. */
	void show(Fragment fragment) {
		autofillMode = false;
		// replace removes whatever page the container held. commit is asynchronous, so the new
		// page appears when the pending transaction runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	void showGroup(Timecard card) {
		// Any non-null card gets the cheat sheet tabs, whatever its type. timecard_changed instead
		// picks the tabbed fragment of the card's template.
		show(card == null ? new BlankFragment() : new CheatSheetTabbedFragment());
	}

	@Override
	public void update(Observable observable, final Object o) {
		// The name is read now and captured as a final local, because the Runnable runs later.
		final String notification = ((ObserverCenter.Observable) observable).getNotification();
		// Notifications may come from worker threads; the screen changes on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skips work for an activity that is closing; a queued runnable can outlive the
				// removal of the observers.
				if (isFinishing() || isDestroyed())
					return;
				// Read when the runnable runs, not when the notification was posted, so it
				// reflects the current card at that moment.
				Timecard card = appDatabase.getCurrentTimecard();
				if (notification.equals("timecard_changed")) {
					show(card == null ? new BlankFragment() : TemplateProvider.getInstance().getTabbedFragment(card.getType()));
				} else if (notification.equals("group_selected")) {
					showGroup((Timecard) o);
				} else if (notification.equals("default_mode_selected") && card != null) {
					// With no current card, default_mode_selected does nothing.
					AbstractPageFragment daily = TemplateProvider.getInstance().getDailyFragment(card.getType());
					// Set before the transaction is committed, so the flag is already in place
					// when the fragment's lifecycle starts.
					daily.defaultMode = true;
					show(daily);
				} else if (notification.equals("open_settings")) {
					startActivity(new Intent(MainActivity.this, SettingsActivity.class));
				} else if (notification.equals("update_widget")) {
					drawer.updateWidget();
				} else if (notification.equals("autofill_mode_changed")) {
					// The payload must be the AbstractTabbedFragment that toggled; its current
					// mode is copied here.
					autofillMode = ((AbstractTabbedFragment) o).getAutofillMode();
				}
			}
		});
	}
}
