/*
 * Places the home-screen widget for a card whose week has today as day 4 and drives it by tapping
 * its views. Each check reads the widget's text or the values saved in the card's defaults.
 * WidgetHost makes a provider-wide update reach the placed widget's view. The helpers read a
 * TextView, tap and then idle, read the saved defaults and format the current time as the app
 * does. The database handed to the manifest's receiver must be set before anything else, or the
 * widget reads a different AppDatabase from the one the card is saved in.
 */
package com.dordatec.android.timecardbuddyfree.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.TimeInputParser;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.global.SystemState;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.MainActivity;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J21: the home-screen widget shows and edits today's times of the latest group. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest extends AppRun {

	/** The home screen: an update for the whole provider reaches every placed widget, as the system's host does. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the per-id overload with every id placed for the provider, so the views
			// made by createWidget get the update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Set once the widget is placed; text and tap both read from it.
	 */
	View widget;

	String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	void tap(int id) {
		widget.findViewById(id).performClick();
		// Idling lets the work queued by the click finish before the next check.
		idle();
	}

	static String clock() {
		Calendar now = Calendar.getInstance();
		// Formats the hour and minute of the moment of the call the way the app does; the test
		// reads it before and after a tap, so a minute turning over between them still passes.
		return new TimeInputParser().convert(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), SystemState.TimeFormat.AMPM);
	}

	Defaults saved(Timecard card) {
		return Shared.instance.timecardDatabase.defaultsForTimecard(card);
	}

	@Test
	public void showsEditsAndSavesToday() {
		start();
		// Robolectric makes the manifest's receiver before start() swaps in a fresh AppDatabase; a real
		// process makes one per broadcast, holding the process's only AppDatabase.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)))
			((TCBuddyWidget) receiver).appDatabase = AppDatabase.sharedInstance();
		// The widget's day starts 4 hours after midnight; that day is day 4 of the card's week.
		Calendar now = Calendar.getInstance();
		// E.g. at 02:30 the clock moves back to 22:30 of the previous day, which is then the
		// widget's "today".
		now.add(Calendar.HOUR, -4);
		MonthDayYear today = new MonthDayYear(now);
		Timecard card = AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		card.storeValueForField("production_name", "Show");
		// A week ending 3 days after today puts today on day 4, counting day 7 as the week's end:
		// 7 minus 3 is 4.
		card.setWeekEnding(today.daysAddedCopy(3));
		Shared.instance.changeController.timecardUpdated(card);
		Defaults defaults = saved(card);
		// The leading space is kept in the stored value, and the widget shows the value as stored.
		defaults.setValueForField("day4_call", " 7:00 AM");
		defaults.setValueForField("day4_total_hours", "10.0");
		Shared.instance.changeController.defaultsUpdated(defaults);
		idle();

		// The shadow is extracted to reach createWidget and getViewFor.
		WidgetHost host = Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		widget = host.getViewFor(host.createWidget(TCBuddyWidget.class, R.layout.tcbuddy_widget));
		idle();
		assertEquals(" 7:00 AM", text(R.id.call));
		assertEquals("10.0", text(R.id.hours));

		// Where a comma is the decimal mark, hours still step as numbers the app reads back.
		Locale.setDefault(Locale.GERMANY);
		tap(R.id.hours);
		tap(R.id.plus);
		tap(R.id.plus);
		// Two taps each add 0.1 to 10.0; the stored value keeps a dot although the German locale
		// would print 10,2.
		assertEquals("10.2", saved(card).valueForField("day4_total_hours"));
		tap(R.id.back);
		// Put back so later text in the test is formatted for the US locale.
		Locale.setDefault(Locale.US);

		tap(R.id.call);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.time_overlay).getVisibility());
		// The overlay title joins production name, date and field, all upper-cased.
		assertEquals(("Show - " + today.getDateString() + " - call").toUpperCase(), text(R.id.title));
		tap(R.id.plus);
		// Plus adds one minute: 7:00 AM becomes 7:01 AM, shown and saved at once.
		assertEquals(" 7:01 AM", text(R.id.field));
		assertEquals(" 7:01 AM", saved(card).valueForField("day4_call"));
		tap(R.id.clear);
		// Clearing removes the stored value, so it reads back null and the field shows empty.
		assertNull(saved(card).valueForField("day4_call"));
		assertEquals("", text(R.id.call));

		// An empty time starts at the time of the tap.
		String before = clock();
		tap(R.id.wrap);
		String wrap = saved(card).valueForField("day4_wrap");
		assertTrue(wrap, wrap != null && (wrap.equals(before) || wrap.equals(clock())));
		assertEquals(wrap, text(R.id.field));
		tap(R.id.back);

		tap(R.id.penalties);
		tap(R.id.plus2);
		tap(R.id.plus2);
		// Two taps on plus2 raise the penalty count from none to 2, shown as "2D" and stored as
		// "2".
		assertEquals("2D", text(R.id.field2));
		tap(R.id.back2);
		assertEquals("2D", text(R.id.penalties));
		assertEquals("2", saved(card).valueForField("day4_meal2_penalty"));

		tap(R.id.title3);
		// The third title opens the app's MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
