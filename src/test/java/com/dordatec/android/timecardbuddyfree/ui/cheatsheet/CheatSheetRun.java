package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;


import java.util.ArrayList;
import java.util.List;

/** A group of cards of this week, and the app started again on its cheat sheet. */
public abstract class CheatSheetRun extends AppRun {

	protected CheatSheetTabbedFragment sheet;
	protected final List<Long> ids = new ArrayList<>();

	protected CheatSheetTabbedFragment openGroup(String... names) {
		start();
		Timecard first = null;
		for (String name : names) {
			AppDatabase db = AppDatabase.sharedInstance();
			Timecard card = first == null ? db.newTimecard(TemplateType.EP) : db.newAutofilledTimecard(first, first.getWeekEnding());
			card.storeValueForField("employee_name", name);
			Shared.instance.changeController.timecardUpdated(card);
			ids.add(card.getId());
			if (first == null)
				first = card;
		}
		stop();
		start();
		sheet = (CheatSheetTabbedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		return sheet;
	}

	protected static Timecard card(long id) {
		return Shared.instance.timecardDatabase.getTimecard(id);
	}

	/** The day page shown (today's). */
	protected CheatDayFragment day() {
		return (CheatDayFragment) sheet.pages.get(sheet.mViewPager.getCurrentItem());
	}

	/** "dayN" of the day page shown. */
	protected String dayField() {
		return "day" + card(ids.get(0)).getIndexOfWeek(day().getDay());
	}

	/** A cell of the shown day: row 0 holds the defaults, then one row a card. */
	protected CellButton cell(int row, int id) {
		return day().mRecyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
	}

	/** Types a time into a cell of the shown day through its time dialog, and presses OK. */
	protected void enterTime(int row, int id, String typed) {
		cell(row, id).performClick();
		AlertDialog time = dialog(sheet.getChildFragmentManager(), "DIALOG");
		((EditText) time.findViewById(R.id.editText4)).setText(typed);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String text(CellButton cell) {
		return ((TextView) cell.findViewById(R.id.value)).getText().toString();
	}

	protected static AlertDialog dialog(FragmentManager fm, String tag) {
		idle();
		return (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
	}
}
