/*
 * Tests a group's cheat sheet, built by CheatSheetRun from EP cards of this week. Rows on the day
 * page edit each card's times, penalties and defaults flags, and the defaults row opens a Daily
 * page that edits the group's defaults. find() searches a view tree for a field's CellButton, so
 * those pages can be driven without knowing their layout.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments.XMLDailyFragment;
import com.dordatec.android.timecardbuddyfree.ui.AbstractTabbedFragment;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: a group's cheat sheet edits each card's day. */
@RunWith(RobolectricTestRunner.class)
public class CheatSheetTest extends CheatSheetRun {

	@Test
	public void cheatSheetEditsEachCardsDay() {
		// Bob's name has a leading space, which the row shows trimmed as "B. Baker".
		openGroup("Ann Able", " Bob Baker");
		// The pager has 8 pages, and FINISH is the last one, at index 7.
		assertEquals(8, sheet.mViewPager.getAdapter().getCount());
		assertEquals("FINISH", sheet.mViewPager.getAdapter().getPageTitle(7));
		// There is one row for the defaults, plus one row for each of the two cards.
		assertEquals(3, day().mRecyclerView.getAdapter().getItemCount());
		assertEquals("A. Able", text(cell(1, R.id.name)));
		assertEquals("B. Baker", text(cell(2, R.id.name)));
		String day = dayField();

		enterTime(1, R.id.call, "7a");
		// Typing "7a" stores "7:00 AM" in the first card's dayN_call field.
		assertEquals("7:00 AM", card(ids.get(0)).getStoredValueForField(day + "_call"));
		assertEquals("7:00 AM", text(cell(1, R.id.call)));

		// Penalties past 19 have a label to show.
		cell(2, R.id.penalties).performClick();
		AlertDialog penalties = dialog(sheet.getChildFragmentManager(), "DIALOG");
		((NumberPicker) penalties.findViewById(R.id.numberPicker)).setValue(1);
		NumberPicker dinner = penalties.findViewById(R.id.numberPicker2);
		dinner.setValue(25);
		// Past 19 the second picker shows labels from displayed values, which are indexed by its
		// value; 25 shows "25".
		assertEquals("25", dinner.getDisplayedValues()[dinner.getValue()]);
		penalties.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("25", card(ids.get(1)).getStoredValueForField(day + "_meal2_penalty"));
		// The cell shows the two pickers as 1 L and 25 D.
		assertEquals("1L/25D", text(cell(2, R.id.penalties)));

		// A long press turns the defaults off from this day (today) to the week's end.
		int index = card(ids.get(1)).getIndexOfWeek(day().getDay());
		assertTrue(card(ids.get(1)).isDefaultsEnabled(7));
		cell(2, R.id.name).performLongClick();
		idle();
		// Every day from today's index up to 7 must now be off.
		for (int i = index; i <= 7; i++)
			assertFalse(card(ids.get(1)).isDefaultsEnabled(i));

		// A tap on a card's name makes that card current and opens its editor.
		cell(2, R.id.name).performClick();
		idle();
		assertEquals((long) ids.get(1), AppDatabase.sharedInstance().getCurrentTimecard().getId());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AbstractTabbedFragment);
	}

	/**
	 * Searches the view tree depth first and returns the first CellButton whose field ID matches,
	 * or null if none matches.
	 */
	static CellButton find(View view, String field) {
		if (view instanceof CellButton && field.equals(((CellButton) view).getFieldID()))
			return (CellButton) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CellButton cell = find(((ViewGroup) view).getChildAt(i), field);
			if (cell != null)
				return cell;
		}
		return null;
	}

	/** J13: the defaults row opens the daily page on the group's defaults; the cards using them show them. */
	@Test
	public void defaultsRowEditsTheGroupsDefaults() {
		openGroup("Ann Able", "Bob Baker");
		String day = dayField();
		cell(2, R.id.name).performLongClick();	// Bob leaves the defaults from today
		cell(0, R.id.name).performClick();
		idle();
		Fragment daily = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(daily instanceof XMLDailyFragment);
		find(daily.getView(), day + "_call").performClick();
		AlertDialog time = dialog(activity.getSupportFragmentManager(), "DIALOG");
		((EditText) time.findViewById(R.id.editText4)).setText("6a");
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The time goes into the group's defaults, and Ann's own field stays unset.
		assertEquals("6:00 AM", Shared.instance.timecardDatabase.defaultsForTimecard(card(ids.get(0))).valueForField(day + "_call"));
		assertEquals(null, card(ids.get(0)).getStoredValueForField(day + "_call"));

		ObserverCenter.sharedInstance().postNotification("group_selected", card(ids.get(0)));
		idle();
		// After group_selected the sheet is taken from the container again, so the cell lookups
		// below use the fragment now shown.
		sheet = (CheatSheetTabbedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("6:00 AM", text(cell(0, R.id.call)));
		// Ann still uses the defaults and shows 6:00 AM, while Bob, who left them, shows nothing.
		assertEquals("6:00 AM", text(cell(1, R.id.call)));
		assertEquals("", text(cell(2, R.id.call)));

		// A group whose current card is a box rental opens that box's own Daily page.
		Timecard box = AppDatabase.sharedInstance().newTimecard(TemplateType.GENERICBOX);
		ObserverCenter.sharedInstance().postNotification("group_selected", box);
		idle();
		sheet = (CheatSheetTabbedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// The defaults row of the box's group is tapped, and the page it opens must hold a
		// dayN_call cell.
		cell(0, R.id.name).performClick();
		idle();
		assertNotNull(find(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView(), day + "_call"));
	}
}
