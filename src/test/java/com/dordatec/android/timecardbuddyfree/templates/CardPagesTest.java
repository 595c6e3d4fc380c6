/*
 * Uses the editor from EditorRun to check that the Daily page's headers follow a new week ending,
 * that a recreated editor keeps its template and shown values, and that the Paycheck page builds
 * its pay table without adding a second refresh observer when its view is rebuilt. enter types
 * into a cell's dialog and confirms it, and header finds a day's HeaderView by its id.
 */
package com.dordatec.android.timecardbuddyfree.templates;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.ui.AbstractTabbedFragment;
import com.dordatec.android.timecardbuddyfree.ui.HeaderView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J9 and J10: the Daily page's day headers and the Paycheck page's pay table. */
@RunWith(RobolectricTestRunner.class)
public class CardPagesTest extends EditorRun {

	String header(int day) {
		return find(editor.getView(), HeaderView.class, "day" + day + "_full_date").getText().toString();
	}

	void enter(String id, String value) {
		DialogFragment dialog = tap(id);
		((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(value);
		press(dialog, BUTTON_POSITIVE);
	}

	@Test
	public void editingWeekEndingRedatesTheDailyHeaders() {
		openEditor(TemplateType.EP);
		DialogFragment dialog = tap("week_ending");
		((DatePicker) dialog.getDialog().findViewById(R.id.day_set)).updateDate(2027, 0, 2);
		press(dialog, BUTTON_POSITIVE);
		assertEquals("1/2/2027", shown("week_ending"));
		showPage("Daily");
		// Day 1 is six days before the week ending and day 7 is the week ending itself.
		assertEquals("SUNDAY, DEC 27, 2026", header(1));
		assertEquals("SATURDAY, JAN 2, 2027", header(7));
	}

	@Test
	public void editorRecreatedAfterARotationKeepsItsTemplateAndPages() {
		openEditor(TemplateType.EP);
		String weekEnding = shown("week_ending");
		controller.recreate();
		activity = controller.get();
		idle();
		// After recreate the old fragment reference is stale, so the editor is fetched again from
		// the container.
		editor = (AbstractTabbedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(TemplateType.EP, editor.getTemplateType());
		assertEquals(weekEnding, shown("week_ending"));
	}

	@Test
	public void paycheckPageShowsThePayTable() throws InterruptedException {
		openEditor(TemplateType.EP);
		enter("rate", "20");
		showPage("Daily");
		enter("day1_total_hours", "12");
		showPage("Paycheck");
		TextView names = editor.getView().findViewById(R.id.nameColumn);
		TextView totals = editor.getView().findViewById(R.id.totalColumn);
		// The table fills in after the page shows, so the loop polls for up to 100 rounds of 20
		// ms.
		for (int i = 0; i < 100 && !totals.getText().toString().endsWith("280.00"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("DESC\nStraight\n1.5X\nMEAL P\n\nTOTAL", names.getText().toString());
		// Rate 20 for 12 hours: 8 straight hours make 160.00 and 4 hours at 1.5X (30 an hour) make
		// 120.00, so the total is 280.00.
		assertEquals("TOTAL\n160.00\n120.00\n0.00\n\n280.00", totals.getText().toString());

		// Paging away destroys the page's view; coming back makes a new one, with no second refresh observer.
		int refreshObservers = refreshObservers();
		showPage("Info");
		showPage("Paycheck");
		assertEquals(refreshObservers, refreshObservers());
	}

	static int refreshObservers() {
		// Reads ObserverCenter's private map from notification name to observer list by
		// reflection.
		Map<String, List<?>> observables = ReflectionHelpers.getField(ObserverCenter.sharedInstance(), "observables");
		return observables.get("refresh_screen").size();
	}
}
