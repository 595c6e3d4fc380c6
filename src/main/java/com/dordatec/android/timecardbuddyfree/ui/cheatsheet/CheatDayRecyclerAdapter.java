/*
 * Builds a one-day cheat sheet list. The first row shows and edits the saved defaults for that
 * weekday, and each later row shows one timecard from the group with its call, wrap, lunch out,
 * lunch in and penalty values for that day. The adapter maps list positions to rows: position 0
 * goes to the defaults holder and position n to the group's entry n-1, and both holders share one
 * layout and the BindsTimecard base. Tapping a value cell opens a cell dialog aimed at the cheat
 * sheet fragment, after the fragment's current field is set to the timecard being edited, or to
 * null for a default. Other changes go out through ObserverCenter notifications and the shared
 * change controller.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardDisplay;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.ValueSource;
import com.dordatec.android.timecardbuddyfree.data.calculatedFields.HintCalculator;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.CellDialog;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.CellDialogFactory;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.DualPenaltiesDialog;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

/**
 * Holds the day being shown in mDay and passes it, with the fragment, to every bind; group holds
 * the timecards that fill rows 1 and up.
 */
public class CheatDayRecyclerAdapter extends RecyclerView.Adapter<CheatDayRecyclerAdapter.BindsTimecard> {

	ChangeController changeController;

	TimecardGroup group;
	AppDatabase appDatabase;
	Defaults defaults;
	MonthDayYear mDay;
	CheatDayFragment cheatFragment;

	/**
	 * Reads the shared change controller, the database and its current defaults once, at
	 * construction; the day and fragment are kept for later binds.
	 */
	public CheatDayRecyclerAdapter(TimecardGroup group, MonthDayYear day, CheatDayFragment cheatFragment) {
		this.changeController = Shared.instance.changeController;
		this.appDatabase = AppDatabase.sharedInstance();
		this.group = group;
		this.defaults = appDatabase.getCurrentDefaults();
			System.err.println("Error:" + defaults);
		mDay = day;
		this.cheatFragment = cheatFragment;
	}


	/**
	 * Row for one timecard on the shown day. It stores the day and fragment from the last bind in
	 * fields, because the click listeners set up by the fill methods read mDay and cheatFragment
	 * when they run, not when they are created.
	 */
	public static class RowHolder extends BindsTimecard {
		CellButton name;
		CellButton call;
		CellButton wrap;
		CellButton out;
		CellButton in;

		CellButton penalty;

		CheatDayFragment cheatFragment;
		MonthDayYear mDay;

		public RowHolder(Defaults defaults, View view) {
			super(view);
			this.name = view.findViewById(R.id.name);
			this.call = view.findViewById(R.id.call);
			this.wrap = view.findViewById(R.id.wrap);
			this.out = view.findViewById(R.id.lunch_out);
			this.in = view.findViewById(R.id.lunch_in);
			this.penalty = view.findViewById(R.id.penalties);

			/* Don't need the title of the fields in the cheat sheet. */
			call.findViewById(R.id.title).setVisibility(View.GONE);
			wrap.findViewById(R.id.title).setVisibility(View.GONE);
			out.findViewById(R.id.title).setVisibility(View.GONE);
			in.findViewById(R.id.title).setVisibility(View.GONE);
			penalty.findViewById(R.id.title).setVisibility(View.GONE);

			/* Make the cells fill the available space, since we don't have the title... */
			call.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			wrap.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			out.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			in.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			penalty.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		}

		/**
		 * Field ids are built from the timecard's week index for the given day, e.g. index 3 gives
		 * "day3_call" and "day3_meal1_out". mDay must be stored before the fill methods run, since
		 * fillNameButton and fillPenaltiesButton read it.
		 */
		public void bindTimecard(Timecard timecard, MonthDayYear day, CheatDayFragment cheatDayFragment) {
			Defaults defaults = AppDatabase.sharedInstance().getCurrentDefaults();
			this.cheatFragment = cheatDayFragment;
			this.mDay = day;
			String dayField = "day" + timecard.getIndexOfWeek(day);

			String name = timecard.getEmployeeName();
			// Only the first two words are used, so "Sam Lee" (or " Sam Lee") becomes "S. Lee" and
			// "Sam J Lee" becomes "S. J"; a single word or null is shown as it is.
			if (name != null && name.trim().split(" ").length > 1)
			{
				String first = name.trim().split(" ")[0];
				String last = name.trim().split(" ")[1];
				name = first.substring(0, 1) + ". " + last;
			}
			// Dialog titles use the full name in upper case, with null turned into an empty
			// string, so "Sam Lee" gives "SAM LEE - CALL".
			String realName = timecard.getEmployeeName();
			if (realName == null) {
				realName = "";
			}
			realName = realName.toUpperCase();

			fillNameButton(this.name, timecard, "name", name, "Name");
			// Only timecard types with a daily page show and edit values; other types get blank,
			// disabled cells with the disabled border. Both branches set the background and
			// enabled state of every cell, because RecyclerView reuses holders and one may still
			// carry the other branch's state.
			if (timecard.getType().hasDailyPage()) {
				fillButton(this.call, timecard, dayField + "_call", TimecardDisplay.getComboForField(timecard, defaults, dayField + "_call"), realName + " - CALL");
				fillButton(this.wrap, timecard, dayField + "_wrap", TimecardDisplay.getComboForField(timecard, defaults, dayField + "_wrap"), realName + " - WRAP");
				fillButton(this.out, timecard, dayField + "_meal1_out", TimecardDisplay.getComboForField(timecard, defaults, dayField + "_meal1_out"), realName + " - LUNCH OUT");
				fillButton(this.in, timecard, dayField + "_meal1_in", TimecardDisplay.getComboForField(timecard, defaults, dayField + "_meal1_in"), realName + " - LUNCH IN");

				String lunchPenalty = TimecardDisplay.getComboForField(timecard, defaults, dayField + "_meal1_penalty");
				// An empty penalty string becomes null, so fillPenaltiesButton leaves that part
				// out of the cell text.
				lunchPenalty = (lunchPenalty != null && !lunchPenalty.isEmpty()) ? lunchPenalty:null;

				String dinnerPenalty = TimecardDisplay.getComboForField(timecard, defaults, dayField + "_meal2_penalty");
				dinnerPenalty = (dinnerPenalty != null && !dinnerPenalty.isEmpty()) ? dinnerPenalty:null;
				fillPenaltiesButton(this.penalty, timecard, dayField + "_penalties", lunchPenalty, dinnerPenalty);
				this.call.setBackgroundResource(R.drawable.material_border);
				this.wrap.setBackgroundResource(R.drawable.material_border);
				this.out.setBackgroundResource(R.drawable.material_border);
				this.in.setBackgroundResource(R.drawable.material_border);
				this.penalty.setBackgroundResource(R.drawable.material_border);

				this.call.setEnabled(true);
				this.wrap.setEnabled(true);
				this.out.setEnabled(true);
				this.in.setEnabled(true);
				this.penalty.setEnabled(true);
			}
			else {
				this.call.setBackgroundResource(R.drawable.material_border_autofill_disabled);
				this.wrap.setBackgroundResource(R.drawable.material_border_autofill_disabled);
				this.out.setBackgroundResource(R.drawable.material_border_autofill_disabled);
				this.in.setBackgroundResource(R.drawable.material_border_autofill_disabled);
				this.penalty.setBackgroundResource(R.drawable.material_border_autofill_disabled);
				fillButton(this.call, timecard, dayField + "_call", null, realName + " - CALL");
				fillButton(this.wrap, timecard, dayField + "_wrap", null, realName + " - WRAP");
				fillButton(this.out, timecard, dayField + "_meal1_out", null, realName + " - LUNCH OUT");
				fillButton(this.in, timecard, dayField + "_meal1_in", null, realName + " - LUNCH IN");
				fillPenaltiesButton(this.penalty, timecard, dayField + "_penalties", null, null);
				this.call.setEnabled(false);
				this.wrap.setEnabled(false);
				this.out.setEnabled(false);
				this.in.setEnabled(false);
				this.penalty.setEnabled(false);
			}
		}

		/**
		 * The name cell's colour shows whether defaults are on for this timecard's day. A tap
		 * makes the timecard the database's current one and posts "timecard_changed" with it.
		 */
		void fillNameButton(CellButton theButton, final Timecard timecard, String fieldID, String value, final String title) {
			theButton.setValue(value);
			if (timecard.isDefaultsEnabled(timecard.getIndexOfWeek(mDay))) {
				theButton.setBackgroundResource(R.color.material_primary_light);
			}
			else {
				theButton.setBackgroundResource(R.drawable.material_border_autofill_disabled);
			}
			theButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppDatabase.sharedInstance().setCurrentTimecard(timecard);
					ObserverCenter.sharedInstance().postNotification("timecard_changed", timecard);
				}
			});
			theButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					/* Toggle defaults for this day; from today on, the rest of the week follows. */
					int day = timecard.getIndexOfWeek(mDay);
					boolean enable = !timecard.isDefaultsEnabled(day);
					timecard.setDefaultsEnabled(day, enable);
					// Example: if mDay is today with week index 3, indices 3 through 7 all take
					// the new setting; for a past day only index 3 changes.
					if (mDay.getTimeSeconds() >= MonthDayYear.today().getTimeSeconds()) {
						for (int i = day + 1; i <= 7; i++) {
							timecard.setDefaultsEnabled(i, enable);
						}
					}

					// The change is reported to the shared change controller, then "daily_changed"
					// is posted with no payload.
					Shared.instance.changeController.timecardUpdated(timecard, null, null, true);
					ObserverCenter.sharedInstance().postNotification("daily_changed", null);

					// Returning true consumes the long press, so Android does not also deliver a
					// normal click for it.
					return true;
				}
			});
		}

		/**
		 * The penalty cell text joins the lunch and dinner values: lunch "1" and dinner "2" give
		 * "1L/2D", lunch alone "1L", dinner alone "2D", and neither gives an empty string.
		 */
		void fillPenaltiesButton(CellButton theButton, final Timecard timecard, final String fieldID, final String value1, final String value2) {
			AppDatabase database = AppDatabase.sharedInstance();
			Defaults defaults = database.getCurrentDefaults();
			String dayField = "day" + timecard.getIndexOfWeek(mDay);
			String val = "";
			if (value1 != null) {
				val += value1 + "L";
			}
			if (value1 != null && value2 != null) {
				val += "/";
			}
			if (value2 != null) {
				val += value2 + "D";
			}
			theButton.setValue(val);
			// setDominant is called for dinner first and lunch second, so when both values are
			// present the lunch field's source is the one applied last.
			if (value2 != null) {
				theButton.setDominant(defaults.sourceForField(timecard, dayField + "_meal2_penalty"));
			}
			if (value1 != null) {
				theButton.setDominant(defaults.sourceForField(timecard, dayField + "_meal1_penalty"));
			}

			theButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Records which timecard the dialog edits before it is shown; the dialog
					// targets the fragment with DualPenaltiesDialog.REQUEST_CODE and receives both
					// current penalty values and a hint for fieldID.
					cheatFragment.current = timecard;
					System.out.println(value1 + "  " + value2);
					String hint = HintCalculator.getHint(timecard, fieldID);
					String title = timecard.getEmployeeName();
					if (title == null) {
						title = "";
					}
					title = title.toUpperCase();
					CellDialog dialog = DualPenaltiesDialog.newInstance(title + " - PENALTIES", value1, value2, fieldID, hint);
					dialog.setTargetFragment(cheatFragment, DualPenaltiesDialog.REQUEST_CODE);
					dialog.show(cheatFragment.getFragmentManager(), "DIALOG");

				}
			});
		}

		/**
		 * Fills a single value cell with its shown value, the source it comes from (setDominant)
		 * and whether it was autofilled.
		 */
		void fillButton(CellButton theButton, final Timecard timecard, final String fieldID, final String value, final String title) {
			AppDatabase database = AppDatabase.sharedInstance();
			Defaults defaults = database.getCurrentDefaults();
			theButton.setValue(value);
			theButton.setDominant(defaults.sourceForField(timecard, fieldID));
			theButton.setAutofill(timecard.isAutoFilled(fieldID));

			theButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CellButton theButton = ((CellButton)view);

					String type = theButton.getFieldType();
					// On tap the source and autofill flags are read again, so the cell matches the
					// timecard as it is now. The dialog kind comes from the cell's own field type,
					// and its starting value from the combo value the defaults give for this
					// timecard. The dialog is sent with request code 0, not the penalties code.
					// The defaults used here are the ones fetched when the cell was filled, not at
					// tap time.
					String comboValue = defaults.comboValueForField(timecard, fieldID);
					theButton.setDominant(defaults.sourceForField(timecard, fieldID));
					theButton.setAutofill(timecard.isAutoFilled(fieldID));
					cheatFragment.current = timecard;
					CellDialog dialog = new CellDialogFactory().dialogForCellType(type, title, comboValue, fieldID, null);
					dialog.setTargetFragment(cheatFragment, 0);
					dialog.show(cheatFragment.getFragmentManager(), "DIALOG");
				}
			});
		}
	}


	/**
	 * Defaults row for the shown weekday. The timecard it receives is the group's first entry,
	 * used only to work out the week index and for the penalty hint; the values shown come from
	 * the current defaults, not from that timecard.
	 */
	public static class DefaultRowHolder extends BindsTimecard {
		CellButton name;
		CellButton call;
		CellButton wrap;
		CellButton out;
		CellButton in;
		CellButton penalty;

		CheatDayFragment cheatFragment;

		public DefaultRowHolder(Defaults defaults, View view) {
			super(view);
			this.name = view.findViewById(R.id.name);
			this.call = view.findViewById(R.id.call);
			this.wrap = view.findViewById(R.id.wrap);
			this.out = view.findViewById(R.id.lunch_out);
			this.in = view.findViewById(R.id.lunch_in);
			this.penalty = view.findViewById(R.id.penalties);

			/* Don't need the title of the fields in the cheat sheet. */
			call.findViewById(R.id.title).setVisibility(View.GONE);
			wrap.findViewById(R.id.title).setVisibility(View.GONE);
			out.findViewById(R.id.title).setVisibility(View.GONE);
			in.findViewById(R.id.title).setVisibility(View.GONE);
			penalty.findViewById(R.id.title).setVisibility(View.GONE);

			/* Make the cells fill the available space, since we don't have the title... */
			call.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			wrap.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			out.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			in.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			penalty.findViewById(R.id.value).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		}


		public void bindTimecard(Timecard timecard, MonthDayYear day, CheatDayFragment cheatDayFragment) {
			Defaults defaults = AppDatabase.sharedInstance().getCurrentDefaults();
			this.cheatFragment = cheatDayFragment;
			// Uses the same week-index naming as the timecard rows, so the dialogs opened here get
			// ids such as "day3_call".
			String dayField = "day" + (timecard.getIndexOfWeek(day));
			System.out.println("?????:" + dayField);

			fillDefaultNameButton(this.name, timecard, "Defaults");
			fillDefaultButton(this.call, defaults, dayField + "_call", defaults.valueForField(dayField + "_call"), "DEFAULT" + " - CALL");
			fillDefaultButton(this.wrap, defaults, dayField + "_wrap", defaults.valueForField(dayField + "_wrap"), "DEFAULT" + " - WRAP");
			fillDefaultButton(this.out, defaults, dayField + "_meal1_out", defaults.valueForField(dayField + "_meal1_out"), "DEFAULT" + " - LUNCH OUT");
			fillDefaultButton(this.in, defaults, dayField + "_meal1_in", defaults.valueForField(dayField + "_meal1_in"), "DEFAULT" + " - LUNCH IN");

			String lunchPenalty = defaults.valueForField(dayField + "_meal1_penalty");
			// Only an empty string becomes null and null stays null, which gives the same result
			// as the check in the timecard rows.
			lunchPenalty = (lunchPenalty != null && lunchPenalty.isEmpty()) ? null:lunchPenalty;

			String dinnerPenalty = defaults.valueForField(dayField + "_meal2_penalty");
			dinnerPenalty = (dinnerPenalty != null && dinnerPenalty.isEmpty()) ? null:dinnerPenalty;
			fillDefaultPenaltiesButton(this.penalty, timecard, dayField + "_penalties", lunchPenalty, dinnerPenalty);
		}

		/**
		 * A tap on the defaults name cell only posts "default_mode_selected" with no payload.
		 */
		void fillDefaultNameButton(CellButton theButton, final Timecard timecard, String value) {
			theButton.setValue(value);
			theButton.setBackgroundResource(R.drawable.material_border_autofill_mode);
			theButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ObserverCenter.sharedInstance().postNotification("default_mode_selected", null);
				}
			});
		}

		void fillDefaultPenaltiesButton(CellButton theButton, final Timecard timecard, final String fieldID, final String value1, final String value2) {

			theButton.setBackgroundResource(R.drawable.material_border_autofill_mode);
			String val = "";
			if (value1 != null) {
				val += value1 + "L";
			}
			if (value1 != null && value2 != null) {
				val += "/";
			}
			if (value2 != null) {
				val += value2 + "D";
			}
			theButton.setValue(val);

			theButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// current is cleared to null before this dialog opens, whereas the timecard
					// rows set it to their timecard; the hint is requested with the extra true
					// argument.
					cheatFragment.current = null;
					System.out.println(value1 + "  " + value2);
					String hint = HintCalculator.getHint(timecard, fieldID, true);
					CellDialog dialog = DualPenaltiesDialog.newInstance("DEFAULT - PENALTIES", value1, value2, fieldID, hint);
					dialog.setTargetFragment(cheatFragment, DualPenaltiesDialog.REQUEST_CODE);
					dialog.show(cheatFragment.getFragmentManager(), "DIALOG");

				}
			});
		}

		/**
		 * Default cells always use the autofill-mode border and are always marked with
		 * ValueSource.SOURCE_TIMECARD as their source.
		 */
		void fillDefaultButton(CellButton theButton, final Defaults defaults, final String fieldID, final String value, final String title) {
			theButton.setBackgroundResource(R.drawable.material_border_autofill_mode);
			theButton.setValue(value);

			theButton.setDominant(ValueSource.SOURCE_TIMECARD);

			theButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CellButton theButton = ((CellButton)view);
					String type = theButton.getFieldType();
					// The starting value is read from defaults at tap time, so it reflects changes
					// made after the row was bound.
					String comboValue = defaults.valueForField(fieldID);
					cheatFragment.current = null;
					CellDialog dialog = new CellDialogFactory().dialogForCellType(type, title, comboValue, fieldID, null);
					dialog.setTargetFragment(cheatFragment, 0);
					dialog.show(cheatFragment.getFragmentManager(), "DIALOG");

				}
			});
		}
	}


	// Create new views (invoked by the layout manager)
	@Override
	public CheatDayRecyclerAdapter.BindsTimecard onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cheat_sheet_item, parent, false);
		// Both row types inflate the same cheat_sheet_item layout; view type 0, which
		// getItemViewType gives only to position 0, gets the defaults holder.
		if (viewType == 0) {
			return new CheatDayRecyclerAdapter.DefaultRowHolder(defaults, v);
		}
		else {
			return new CheatDayRecyclerAdapter.RowHolder(defaults, v);

		}
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(CheatDayRecyclerAdapter.BindsTimecard holder, int position) {
		/* Position 0 is the defaults row; timecards follow it. */
		if (position == 0) {
			// The defaults row is given the first timecard only so it can compute the day index;
			// rows 1 and up map to group entry position - 1, e.g. position 3 binds group.get(2).
			holder.bindTimecard(group.get(0), mDay, cheatFragment);
		}
		else {
			holder.bindTimecard(group.get(position - 1), mDay, cheatFragment);
		}
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// An empty group yields no rows at all, not even the defaults row, so position 0 never
		// calls group.get(0) on an empty group.
		if (group.isEmpty()) {
			return 0;
		}
		return group.size() + 1;
	}

	/**
	 * Only stores the new day; rows already on screen keep the old day until they are bound again.
	 */
	public void setDay(MonthDayYear value) {
		mDay = value;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		else {
			return 1;
		}

	}

	/**
	 * Common base so that onBindViewHolder can bind either holder through one abstract call.
	 */
	abstract static class BindsTimecard extends RecyclerView.ViewHolder {
		public BindsTimecard(View itemView) {
			super(itemView);
		}
		abstract void bindTimecard(final Timecard timecard, final MonthDayYear day, CheatDayFragment cheatDayFragment);
	}



}
