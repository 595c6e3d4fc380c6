/*
 * Exercises the navigation drawer's list of groups and cards: opening a group or a card, deleting
 * by swipe, and reordering by drag. Cards are saved directly through AppDatabase and the change
 * controller, and then the activity restarts so that the drawer is rebuilt from storage. Swipes go
 * to the decor view as real MotionEvents, while drags call DrawerSwipeController's callbacks
 * directly. Results are read from the timecard database, from the drawer's groupOrganizer and from
 * the fragment shown in the container.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.cheatsheet.CheatSheetTabbedFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4 browse, J5 delete, J6 reorder: the drawer's list of groups and cards. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppRun {

	/** Saves a card of the given week (weeks before this one) and production, then restarts. */
	static Timecard card(String name, String production, int weeksBack) {
		Timecard c = AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		c.storeValueForField("employee_name", name);
		c.storeValueForField("production_name", production);
		// Moving the week ending back by whole weeks puts the card in another week's group; with
		// weeksBack 1 the date is 7 days earlier.
		c.setWeekEnding(c.getWeekEnding().daysAddedCopy(-7 * weeksBack));
		// The three edits are reported once, after all of them, through the shared change
		// controller.
		Shared.instance.changeController.timecardUpdated(c);
		return c;
	}

	void restart() {
		stop();
		start();
	}

	NavigationDrawerFragment drawer() {
		return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
	}

	RecyclerView list() {
		return drawer().getView().findViewById(R.id.timecard_recycler_view);
	}

	View row(int position) {
		return list().findViewHolderForAdapterPosition(position).itemView;
	}

	String name(int position) {
		return ((TextView) row(position).findViewById(R.id.text1)).getText().toString();
	}

	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Sends a touch to the activity's window, as the screen delivers it, a few milliseconds on. */
	void touch(long down, int action, float x, float y) {
		// The main looper advances 10 ms before each event, so pending callbacks run and the
		// gesture detectors see the motion spread over time instead of at one instant.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// Every event of one gesture keeps the same downTime, and its eventTime is the current
		// uptime.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A finger's swipe to the left on the row in the open drawer, then a tap on the DELETE it reveals. */
	void swipeAndTapDelete(int position) {
		DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
		// The drawer opens without animation, so row positions are final when they are measured.
		drawerLayout.openDrawer(GravityCompat.START, false);
		idle();
		View row = row(position);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float y = at[1] + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// The gesture has nine points: a DOWN at 90% of the row's width, then MOVEs in steps of
		// 10%, with i = 8 reaching 10%. The finger therefore travels 80% of the row to the left
		// before the UP.
		for (int i = 0; i <= 8; i++)
			touch(down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at[0] + row.getWidth() * (0.9f - 0.1f * i), y);
		touch(down, MotionEvent.ACTION_UP, at[0] + row.getWidth() * 0.1f, y);
		// A full second of idle time lets the swipe settle before anything is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, drawer().getView().getLeft());	// the drawer was not dragged closed

		RecyclerView list = list();
		DrawerSwipeController controller = drawer().getSwipeController();
		// Drawing the list into an off-screen bitmap makes the controller draw the DELETE button
		// it revealed, and that fills in buttonRect, which the tap below aims at.
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		list.getLocationInWindow(at);
		// buttonRect is in the list's own coordinates, so the list's offset in the window is added
		// to it.
		float x = at[0] + controller.buttonRect.centerX();
		y = at[1] + controller.buttonRect.centerY();
		down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		touch(down, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	@Test
	public void groupsAndCardsOpenTheirPagesAndTheCurrentCardIsMarked() {
		start();
		card("Ann", "Alpha", 1);
		card("Bob", "Beta", 0);
		card("Cat", "Beta", 0);
		restart();
		// Beta (this week) is expanded above Alpha: header, Bob, Cat, header.
		assertEquals(4, list().getAdapter().getItemCount());

		// Row 3 is Alpha's header from last week; tapping it opens the group's cheat sheet with
		// Ann as the current card.
		row(3).performClick();
		idle();
		assertTrue(shown() instanceof CheatSheetTabbedFragment);
		assertEquals("Ann", AppDatabase.sharedInstance().getCurrentTimecard().getEmployeeName());

		row(0).performLongClick();
		idle();
		// Row 2 is checked to still be Cat after the long press, so the click below lands on the
		// intended card.
		assertEquals("Cat", name(2));
		row(2).performClick();
		idle();
		assertTrue(shown() instanceof AbstractTabbedFragment);
		assertEquals("Cat", AppDatabase.sharedInstance().getCurrentTimecard().getEmployeeName());
		// Only the row of the current card is marked as selected.
		assertTrue(row(2).isSelected());
		assertFalse(row(1).isSelected());

		// One production's cards of one week: Alpha's this week is a group of its own.
		card("Dan", "Alpha", 0);
		// The three groups are Alpha last week, Beta this week and Alpha this week, and the count
		// is read without a restart.
		assertEquals(3, drawer().groupOrganizer.groupCount());
	}

	@Test
	public void swipedCardIsDeletedAtOnceAndAGroupAfterTheConfirm() {
		start();
		card("Ann", "Alpha", 1);
		Timecard bob = card("Bob", "Beta", 0);
		Timecard cat = card("Cat", "Beta", 0);
		restart();
		// The broadcast list is cleared here, so get(0) below can only be a broadcast sent by the
		// delete.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

		// Row 2 is Cat, and a single card is deleted with no confirmation.
		swipeAndTapDelete(2);
		assertNull(Shared.instance.timecardDatabase.getTimecard(cat.getId()));
		assertEquals(bob.getId(), Shared.instance.timecardDatabase.getTimecard(bob.getId()).getId());
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// Row 0 is now Beta's header, holding only Bob; deleting a group asks first, and the
		// message counts its cards.
		swipeAndTapDelete(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete 1 Timecards", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(Shared.instance.timecardDatabase.getTimecard(bob.getId()));
		// Only Alpha's group from last week is left.
		assertEquals(1, drawer().groupOrganizer.groupCount());
	}

	@Test
	public void draggedCardKeepsItsPlaceAfterRestart() {
		start();
		card("Bob", "Beta", 0);
		card("Cat", "Beta", 0);
		card("Dan", "Beta", 0);
		restart();
		RecyclerView list = list();
		DrawerSwipeController controller = drawer().getSwipeController();
		// The rows are header 0, then Bob 1, Cat 2 and Dan 3.
		RecyclerView.ViewHolder bob = list.findViewHolderForAdapterPosition(1);

		// Bob dragged from the top to the bottom: ItemTouchHelper moves it one row at a time.
		controller.onSelectedChanged(bob, ItemTouchHelper.ACTION_STATE_DRAG);
		// Each onMove swaps two neighbouring rows: 1 with 2 gives Cat, Bob, Dan, and then 2 with 3
		// gives Cat, Dan, Bob.
		assertTrue(controller.onMove(list, bob, list.findViewHolderForAdapterPosition(2)));
		assertTrue(controller.onMove(list, bob, list.findViewHolderForAdapterPosition(3)));
		controller.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
		// clearView comes last, as it does when a drag ends, and the restart below shows that the
		// new order was stored and not only displayed.
		controller.clearView(list, bob);
		idle();

		restart();
		assertEquals("Cat", name(1));
		assertEquals("Dan", name(2));
		assertEquals("Bob", name(3));
	}
}
