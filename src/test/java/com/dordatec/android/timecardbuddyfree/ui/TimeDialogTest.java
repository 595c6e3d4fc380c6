/*
 * Tests the time dialog on the EP Daily page: loose typed input is parsed into hours and minutes
 * and previewed in each format picked from the spinner. The value is stored in the last format
 * chosen, and the next dialog opens with that format already selected.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.templates.EditorRun;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: loose input in the time dialog is shown in the chosen format, stored so, and the format is remembered. */
@RunWith(RobolectricTestRunner.class)
public class TimeDialogTest extends EditorRun {

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Selects the spinner item equal to the format and returns the preview after idling; if no
	 * item matches, the selection stays unchanged.
	 */
	static String pick(Dialog dialog, String format) {
		Spinner spinner = dialog.findViewById(R.id.spinner);
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(format))
				spinner.setSelection(i);
		idle();
		return text(dialog, R.id.textView24);
	}

	@Test
	public void looseInputIsShownInEachFormatAndTheChoiceIsKept() {
		openEditor(TemplateType.EP);
		showPage("Daily");
		DialogFragment fragment = tap("day1_call");
		Dialog dialog = fragment.getDialog();
		((EditText) dialog.findViewById(R.id.editText4)).setText("930p");
		assertEquals("9", text(dialog, R.id.hours));
		assertEquals("30", text(dialog, R.id.minutes));
		assertEquals(" 9:30 PM", text(dialog, R.id.textView24));
		assertEquals("930p", pick(dialog, "LITERAL"));
		// 21:30 in tenths is 21 + 30/60 = 21.5.
		assertEquals("21.5", pick(dialog, "TENTHS"));
		assertEquals("2130", pick(dialog, "MILITARY"));
		press(fragment, BUTTON_POSITIVE);
		// Both the stored value and the cell show the format chosen last.
		assertEquals("2130", AppDatabase.sharedInstance().getCurrentTimecard().getStoredValueForField("day1_call"));
		assertEquals("2130", shown("day1_call"));

		dialog = tap("day1_wrap").getDialog();
		// The next dialog opens on MILITARY, which shows "6a" as "0600".
		assertEquals("MILITARY", ((Spinner) dialog.findViewById(R.id.spinner)).getSelectedItem());
		((EditText) dialog.findViewById(R.id.editText4)).setText("6a");
		assertEquals("0600", text(dialog, R.id.textView24));
	}
}
