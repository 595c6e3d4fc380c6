package com.dordatec.android.timecardbuddyfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.ui.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does, with the process-wide state of a fresh process. */
public abstract class AppRun {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected MainActivity start() {
		AppDatabase.setSharedInstance(new AppDatabase());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		if (controller != null)
			controller.pause().stop().destroy();
		idle();
	}
}
