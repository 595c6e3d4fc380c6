package com.dordatec.android.timecardbuddyfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.global.SystemState;
import com.dordatec.android.timecardbuddyfree.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Starts the app as the launcher does, with the process-wide state of a fresh process. */
public abstract class AppRun {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/**
	 * What a fresh process has: today as the day shown, and no FileProvider roots (it keeps those
	 * of the first test it served, but each test has its own cache folder).
	 */
	@Before
	public void freshProcess() {
		SystemState.sharedInstance.resetState();
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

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
