/*
 * Covers the cards made from the drawer's add menu, a blank card from a template picker and an
 * autofilled week copied from selected cards, along with the per-person list that autofill offers
 * and the editor's autofill mode. add() opens the drawer, clicks the "+" action view, calls the
 * popup item's listener directly and returns the dialog of the fragment tagged "DIALOG". Results
 * are read from the timecard database, from AppDatabase's current card and group, and from the
 * drawer's rows.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.helpers.TDBEntireDatabase;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** J2 new blank card, J3 new autofilled week, J8 autofill mode. */
@RunWith(RobolectricTestRunner.class)
public class NewCardTest extends AppRun {

	/** The drawer's "+" and the popup's item: returns the dialog the item opens. */
	Dialog add(int item) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		idle();
		// The "+" is an action view whose click opens a PopupMenu; the test takes that popup from
		// ShadowPopupMenu and calls its listener with the chosen item.
		shadowOf(activity).getOptionsMenu().findItem(R.id.action_addcard).getActionView().performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		idle();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG")).getDialog();
	}

	RecyclerView drawerList() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()
				.findViewById(R.id.timecard_recycler_view);
	}

	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void newBlankCardIsSavedWithTemplateDefaultsAndOpened() {
		start();
		Dialog dialog = add(R.id.new_blank);
		TabLayout tabs = dialog.findViewById(R.id.tab_layout);
		ListView list = dialog.findViewById(R.id.list_view2);
		// Tab 1 lists the box rentals, starting with GENERICBOX, and tab 0 is selected again
		// before the pick.
		tabs.getTabAt(1).select();
		assertEquals(TemplateType.GENERICBOX, list.getAdapter().getItem(0));
		tabs.getTabAt(0).select();
		list.performItemClick(null, 2, 2); // GENERIC, EASE, EP, ...
		idle();

		Timecard card = Shared.instance.timecardDatabase.getLatestTimecard();
		assertEquals(TemplateType.EP, card.getType());
		// A new blank card gets the auto week ending worked out with a null argument.
		assertEquals(AppDatabase.sharedInstance().getAutoWeekEnding(null), card.getWeekEnding());
		// EP's default for calc_1x_max_hours is stored as "8" and marked as autofilled.
		assertEquals("8", card.getStoredValueForField("calc_1x_max_hours"));
		assertTrue(card.isAutoFilled("calc_1x_max_hours"));
		assertEquals(TemplateType.EP, ((AbstractTabbedFragment) shown()).getTemplateType());
	}

	@Test
	public void autofilledWeekCopiesTheAutofilledFieldsIntoANewGroup() {
		start();
		DrawerTest.card("Bob", "Beta", 1);
		Timecard ann = AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		ann.storeValueForField("employee_name", "Ann");
		ann.storeValueForField("production_name", "Alpha");
		ann.storeValueForField("occupation", "Grip");
		Shared.instance.changeController.timecardUpdated(ann);
		stop();
		start();
		drawerList().findViewHolderForAdapterPosition(2).itemView.performClick();	// Bob's older group
		idle();

		// Although Bob's group is current, the card that gets copied is Ann's: the new group holds
		// Ann and is dated one week after her card.
		AlertDialog dialog = (AlertDialog) add(R.id.new_autofilled);
		TabLayout tabs = dialog.findViewById(R.id.tab_layout);
		// The tab's label is in upper case and shows the selection count on a second line.
		assertEquals("TIMECARDS\n1 SELECTED", tabs.getTabAt(0).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		MonthDayYear next = ann.getWeekEnding().daysAddedCopy(7);
		TimecardGroup group = AppDatabase.sharedInstance().getCurrentGroup();
		assertEquals(1, group.size());
		assertEquals(next, group.getWeekEnding());
		assertEquals("Ann", group.get(0).getEmployeeName());
		assertEquals("Alpha", group.get(0).getProductionString());
		// Occupation was stored on Ann's card but is not carried over, while her employee and
		// production names are.
		assertNull(group.get(0).getStoredValueForField("occupation"));
		RecyclerView drawerList = drawerList();
		// The new group's header sits at row 0, shows its week ending and is selected.
		assertEquals(next.getDateString(), ((TextView) drawerList.findViewHolderForAdapterPosition(0)
				.itemView.findViewById(android.R.id.text2)).getText().toString());
		assertTrue(drawerList.findViewHolderForAdapterPosition(0).itemView.isSelected());
	}

	@Test
	public void autofillListOffersEachPersonsLatestWeekOnAndroid10() {
		start();
		DrawerTest.card("Ann", "Alpha", 1);
		Timecard latest = DrawerTest.card("Ann", "Alpha", 0);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is set to Q by reflection so that the Android 10 case runs, and the finally
		// block restores the real value for the tests that follow.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
		try {
			List<Timecard> offered = new TDBEntireDatabase().uniqueTimecards();
			// Ann has two cards, last week and this week, and only the latest of them is offered.
			assertEquals(1, offered.size());
			assertEquals(latest.getId(), offered.get(0).getId());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void autofillButtonTogglesACellsMark() {
		start();
		AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		stop();
		start();
		RecyclerView drawerList = drawerList();
		drawerList.findViewHolderForAdapterPosition(1).itemView.performClick();
		idle();

		AbstractTabbedFragment editor = (AbstractTabbedFragment) shown();
		editor.getView().findViewById(R.id.autofill_button).performClick();
		idle();
		// The editor's autofill button turns on the activity's autofill mode.
		assertTrue(activity.autofillMode);
		CellButton occupation = ((AbstractPageFragment) editor.pages.get(0)).mCellHandler.cellForID("occupation");
		occupation.performClick();
		idle();

		long id = AppDatabase.sharedInstance().getCurrentTimecard().getId();
		// In autofill mode a click on a cell marks its field as autofilled in the stored card and
		// adds state_autofill to the cell's drawable state, and a second click removes the mark.
		assertTrue(Shared.instance.timecardDatabase.getTimecard(id).isAutoFilled("occupation"));
		assertTrue(Arrays.stream(occupation.getDrawableState()).anyMatch(s -> s == R.attr.state_autofill));
		occupation.performClick();
		assertFalse(Shared.instance.timecardDatabase.getTimecard(id).isAutoFilled("occupation"));

		// The next page opened starts out of autofill mode, as its button shows.
		drawerList.findViewHolderForAdapterPosition(0).itemView.performClick();
		idle();
		assertFalse(activity.autofillMode);
	}
}
