/*
 * Shows a paycheck table for the current timecard in four text columns: description, rate,
 * quantity and total. The rows are the hourly rows, one penalties row, and up to three extra rows
 * taken from the defaults, followed by totals. The table is recalculated when the page appears,
 * when a field is updated, and on each "refresh_screen" notification. fillCalculate labels the day
 * cells on the UI thread, builds the column text on a background thread and posts it back. A
 * counter drops any result that a newer calculation has overtaken.
 */
package com.dordatec.android.timecardbuddyfree.templates;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.calculate.CalculateHourly;
import com.dordatec.android.timecardbuddyfree.calculate.CalculatePenalties;
import com.dordatec.android.timecardbuddyfree.calculate.PaycheckRow;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.NumInputParser;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.ui.AbstractPageFragment;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class BasePaycheckFragment extends AbstractPageFragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	ChangeController changeController = Shared.instance.changeController;
	AppDatabase appDatabase = AppDatabase.sharedInstance();
	private String mParam1;
	private String mParam2;
	// The view's refresh observer; it is removed with the view in onDestroyView.
	Observer refreshObserver;
	// Numbers each fillCalculate, so only the latest one's table is shown.
	int calculation = 0;

	/**
	 * No arguments are put in the bundle, so mParam1 and mParam2 stay null.
	 */
	public static BasePaycheckFragment newInstance() {
		BasePaycheckFragment fragment = new BasePaycheckFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.fragment_ease_paycheck, container, false);

		mCellHandler.prepCells(v, getCellClickedListener());
		fillCells();
		// update may arrive on any thread; posting to the view runs fillCalculate on the UI
		// thread, where labelDays must run.
		refreshObserver = new Observer() {
			@Override
			public void update(Observable observable, Object o) {
				v.post(new Runnable() {
					@Override
					public void run()
					{
						fillCalculate();
					}
				});

			}
		};
		ObserverCenter.sharedInstance().addObserver("refresh_screen", refreshObserver);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ObserverCenter.sharedInstance().removeObserver("refresh_screen", refreshObserver);
	}

	/**
	 * day_set is expected to hold seven CellButton children; child 0 shows timecard day index 1,
	 * up to child 6 with index 7. A day value outside the Calendar constants leaves that cell's
	 * title unchanged.
	 */
	void labelDays(View v)
	{
		ViewGroup days = (ViewGroup) v.findViewById(R.id.day_set);
		Timecard timecard = appDatabase.getCurrentTimecard();
		for(int dayin = 0; dayin <= 6; dayin++)
		{
			CellButton field = (CellButton) days.getChildAt(dayin);
			int day = timecard.getDayOfWeekForIndex(dayin + 1);

			switch (day)
			{
				case java.util.Calendar.SUNDAY:
					field.setFieldTitle("Su");
					break;
				case java.util.Calendar.MONDAY:
					field.setFieldTitle("M");
					break;
				case java.util.Calendar.TUESDAY:
					field.setFieldTitle("Tu");
					break;
				case java.util.Calendar.WEDNESDAY:
					field.setFieldTitle("W");
					break;
				case java.util.Calendar.THURSDAY:
					field.setFieldTitle("Th");
					break;
				case java.util.Calendar.FRIDAY:
					field.setFieldTitle("F");
					break;
				case java.util.Calendar.SATURDAY:
					field.setFieldTitle("Sa");
					break;

			}
		}

	}

	protected void fillCells() {
		super.fillCells();

	}

	@Override
	public void pageWillAppear() {
		super.pageWillAppear();
		fillCalculate();
	}

	@Override
	protected void updateField(String type, String value) {
		super.updateField(type, value);
		fillCalculate();
	}

	/**
	 * Rows come in a fixed order: the hourly rows, the penalties row, then extra rows 1 to 3, each
	 * skipped when no value is set.
	 */
	ArrayList<PaycheckRow> getRows()
	{
		ArrayList<PaycheckRow> rows = new ArrayList<>();
		Timecard timecard = appDatabase.getCurrentTimecard();
		Defaults defaults = appDatabase.getCurrentDefaults();

		CalculateHourly hourly = new CalculateHourly(timecard);
		hourly.calculate();
		rows.addAll(hourly.rows);

		CalculatePenalties cp = new CalculatePenalties(timecard);
		cp.calculate();
		rows.add(cp.row);


		for (int i = 1; i <= 3; i++)
		{
			PaycheckRow extra = extraRow(timecard, defaults, i);
			if(extra != null)
			{
				rows.add(extra);
			}
		}


		return rows;
	}

	/**
	 * Reads the "calc_extra_N" value for this timecard. Null means no row. Otherwise the value
	 * parsed by NumInputParser becomes the row's total, and no rate or quantity is set.
	 */
	PaycheckRow extraRow(Timecard timecard, Defaults defaults, int index)
	{
		String numString = defaults.comboValueForField(timecard, "calc_extra_"+index);
		if(numString != null)
		{
			NumInputParser numInput = new NumInputParser();
			PaycheckRow row = new PaycheckRow();
			row.name = "EXTRA " + index;
			row.total = numInput.convert(numString);
			return row;
		}
		else
		{
			return null;
		}
	}



	/**
	 * labelDays runs on the calling thread, which must be the UI thread. The column text is built
	 * on a background thread. The view and the activity are read here, as the fragment may lose
	 * them while that thread runs; without a view there is nothing to fill.
	 */
	void fillCalculate() {

		final View view = getView();
		if (view == null)
			return;
		final Activity activity = getActivity();
		// Incremented and later compared on the UI thread, so each call gets a higher number than
		// the last.
		final int thisCalculation = ++calculation;
		labelDays(view);

		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("FILLING CALCULATE");

				final TextView nameColumn =  (TextView) view.findViewById(R.id.nameColumn);
				final TextView rateColumn =  (TextView) view.findViewById(R.id.rateColumn);
				final TextView qtyColumn =  (TextView) view.findViewById(R.id.qtyColumn);
				final TextView totalColumn =  (TextView) view.findViewById(R.id.totalColumn);

				StringBuilder names =  new StringBuilder();
				StringBuilder rates =  new StringBuilder();
				StringBuilder qtys =  new StringBuilder();
				StringBuilder totals =  new StringBuilder();

				float totalqty = 0;
				float totaltotal = 0;

				// The first line of each column is its header, so the rows line up across the four
				// columns.
				names.append("DESC\n");
				rates.append("RATE\n");
				qtys.append("QTY\n");
				totals.append("TOTAL\n");

				getRows();

				for(PaycheckRow row : getRows())
				{
					names.append(row.name + "\n");
					rates.append(row.rateString() + "\n");
					qtys.append(row.qtyString() + "\n");
					totals.append(row.totalString() + "\n");
					// Sums every row's total and quantity; rows with quantities 8 and 2.5 give a
					// quantity total of "10.50".
					totaltotal += row.total();
					totalqty += row.qty();
				}

				// A blank line separates the rows from the totals line. The rate column gets no
				// totals entry.
				names.append("\n");
				rates.append("\n");
				qtys.append("\n");
				totals.append("\n");

				names.append("TOTAL");
				qtys.append(String.format("%.2f", totalqty));
				totals.append(String.format("%.2f", totaltotal));


				// TextView text must be set on the UI thread. A table from an older call is dropped.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (thisCalculation != calculation)
							return;
						nameColumn.setText(names);
						rateColumn.setText(rates);
						qtyColumn.setText(qtys);
						totalColumn.setText(totals);
					}
				});
			}
		}).start();
	}
}
