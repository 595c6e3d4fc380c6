/*
 * Opens a new EP card in the editor and taps cells to check which dialog class each field type
 * opens, how a typed value is trimmed, saved and shown, and how CLEAR, the daily notes SAVE
 * button, the hours hint and the Paycheck check cell behave. saved re-reads the current card from
 * the database by id, so its assertions see what was written rather than the card in memory.
 */
package com.dordatec.android.timecardbuddyfree.templates;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.calculatedFields.HintCalculator;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.CalendarDialogFragment;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.DailyNotesDialog;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.NumberDialogFragment;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.ParagraphDialogFragment;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.PictureAutofillDialogFragment;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.SSNDialogFragment;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.TextDialogFragment;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.TimeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: a tap on a cell opens the dialog of its type; the value is stored, saved and shown; CLEAR removes it. */
@RunWith(RobolectricTestRunner.class)
public class EditCardTest extends EditorRun {

	String saved(String field) {
		long id = AppDatabase.sharedInstance().getCurrentTimecard().getId();
		return Shared.instance.timecardDatabase.getTimecard(id).getStoredValueForField(field);
	}

	@Test
	public void typedValueIsStoredSavedAndShownAndClearRemovesIt() {
		openEditor(TemplateType.EP);
		DialogFragment dialog = tap("occupation");
		assertTrue(dialog instanceof TextDialogFragment);
		((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("  Grip ");
		press(dialog, BUTTON_POSITIVE);
		assertEquals("Grip", saved("occupation"));
		assertEquals("Grip", shown("occupation"));

		// On this dialog the neutral button is CLEAR: the stored value becomes null and the cell
		// shows an empty string.
		press(tap("occupation"), BUTTON_NEUTRAL);
		assertNull(saved("occupation"));
		assertEquals("", shown("occupation"));
	}

	@Test
	public void eachFieldTypeOpensItsDialogAndChecksToggle() {
		openEditor(TemplateType.EP);
		assertTrue(tap("rate") instanceof TextDialogFragment);
		assertTrue(tap("social_security") instanceof SSNDialogFragment);
		assertTrue(tap("production_name") instanceof PictureAutofillDialogFragment);
		assertTrue(tap("week_ending") instanceof CalendarDialogFragment);
		DialogFragment paragraph = tap("notes");
		assertTrue(paragraph instanceof ParagraphDialogFragment);
		// The keyboard is told it is multi-line text with sentence capitals.
		EditorInfo keyboard = new EditorInfo();
		paragraph.getDialog().findViewById(R.id.editText).onCreateInputConnection(keyboard);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE, keyboard.inputType);
		showPage("Daily");
		assertTrue(tap("day1_call") instanceof TimeDialogFragment);
		DialogFragment notes = tap("day1_daily_notes");
		assertTrue(notes instanceof DailyNotesDialog);
		notes.getDialog().findViewById(R.id.editText).onCreateInputConnection(keyboard);
		// Only the input class is pinned for daily notes; other flags are left unchecked.
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
		((EditText) notes.getDialog().findViewById(R.id.editText)).setText("Rain cover");
		// On the daily notes dialog the neutral button saves rather than clears.
		press(notes, BUTTON_NEUTRAL);	// SAVE
		assertEquals("Rain cover", saved("day1_daily_notes"));
		// Call and wrap are set directly on the card in memory so the hours dialog has times to
		// build its hint from; the dialog's hint must match HintCalculator's for the same card.
		AppDatabase.sharedInstance().getCurrentTimecard().storeValueForField("day1_call", " 7:00 AM");
		AppDatabase.sharedInstance().getCurrentTimecard().storeValueForField("day1_wrap", " 7:30 PM");
		DialogFragment hours = tap("day1_total_hours");
		assertTrue(hours instanceof NumberDialogFragment);
		assertEquals(HintCalculator.getHint(AppDatabase.sharedInstance().getCurrentTimecard(), "day1_total_hours"),
				((TextView) hours.getDialog().findViewById(R.id.hintText)).getText().toString());
		showPage("Paycheck");
		// The check cell toggles: the first click stores "X", and the second removes it again.
		cell("calc_day1_stage").performClick();
		assertEquals("X", saved("calc_day1_stage"));
		cell("calc_day1_stage").performClick();
		assertNull(saved("calc_day1_stage"));
	}
}
