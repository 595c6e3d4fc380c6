package com.dordatec.android.timecardbuddyfree.templates;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.ui.AbstractTabbedFragment;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;
import com.dordatec.android.timecardbuddyfree.ui.HeaderView;



/** Opens a new card's tabbed editor the way the drawer does and finds its pages, views and dialogs. */
public abstract class EditorRun extends AppRun {

	protected AbstractTabbedFragment editor;

	protected void openEditor(TemplateType type) {
		start();
		AppDatabase.sharedInstance().newTimecard(type);
		ObserverCenter.sharedInstance().postNotification("timecard_changed", null);
		idle();
		editor = (AbstractTabbedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Swipes to the tab with this title, as the tab strip does. */
	protected void showPage(String title) {
		ViewPager pager = editor.getView().findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			if (pager.getAdapter().getPageTitle(i).equals(title))
				pager.setCurrentItem(i, false);
		idle();
	}

	/** The view of the given class (CellButton, HeaderView) whose id method answers id, on any live page. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> type, String id) {
		if (type.isInstance(root) && id.equals(idOf(root)))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, id);
				if (found != null)
					return found;
			}
		return null;
	}

	static String idOf(View v) {
		if (v instanceof CellButton)
			return ((CellButton) v).getFieldID();
		if (v instanceof HeaderView)
			return ((HeaderView) v).getHeaderID();
		return null;
	}

	protected CellButton cell(String id) {
		return find(editor.getView(), CellButton.class, id);
	}

	protected String shown(String id) {
		return ((TextView) cell(id).findViewById(R.id.value)).getText().toString();
	}

	/** Taps the cell and returns the dialog its page opened. */
	protected DialogFragment tap(String id) {
		cell(id).performClick();
		idle();
		return (DialogFragment) editor.getChildFragmentManager().findFragmentByTag("DIALOG");
	}

	protected static void press(DialogFragment dialog, int which) {
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		idle();
	}
}
