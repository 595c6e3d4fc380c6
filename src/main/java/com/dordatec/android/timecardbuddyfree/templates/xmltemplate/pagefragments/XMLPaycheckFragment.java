package com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments;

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
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.XMLLayoutExtractor;
import com.dordatec.android.timecardbuddyfree.ui.AbstractPageFragment;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;


/**
 * Page that adds a paycheck table to the template page and recomputes it whenever the timecard
 * data changes.
 */
public class XMLPaycheckFragment extends AbstractPageFragment {
    // the fragment initialization parameters
    private static final String ARG_VIEW_XML = "view_xml";
    private static final String ARG_PAGE_NAME = "page_name";

    ChangeController changeController = Shared.instance.changeController;
    AppDatabase appDatabase = AppDatabase.sharedInstance();

    private int viewXML;
    private String pageName;

    // The view's refresh observer; it is removed with the view in onDestroyView.
    Observer refreshObserver;
    // Numbers each fillCalculate, so only the latest one's table is shown.
    int calculation = 0;


    public XMLPaycheckFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param viewXML    Parameter 1.
     * @param pageName Parameter 2.
     * @return A new instance of fragment XMLPaycheckFragment.
     */
    public static XMLPaycheckFragment newInstance(int viewXML, String pageName) {
        XMLPaycheckFragment fragment = new XMLPaycheckFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_XML, viewXML);
        args.putString(ARG_PAGE_NAME, pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            viewXML = getArguments().getInt(ARG_VIEW_XML);
            pageName = getArguments().getString(ARG_PAGE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("PRE Extract: "+pageName);
        // Make XMLSheet
        XMLLayoutExtractor xmlLayoutExtractor = new XMLLayoutExtractor(getContext(), viewXML);
        ViewGroup page;
        page = xmlLayoutExtractor.layoutForPage(pageName);

        // Insert the paycheck table into the page's first child
        inflater.inflate(R.layout.paycheck_stub, (ViewGroup) page.getChildAt(0));

        mCellHandler.prepCells(page, getCellClickedListener());

        // Populate values
        fillCells();

        System.out.println("NOPE called?");

        // Update On Data Entry

        // A new observer is added each time the view is created, and removed in onDestroyView.
        // update() posts to the view so fillCalculate starts on the UI thread, even when the
        // notification arrives on another thread.
        refreshObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {


                page.post(new Runnable() {
                    @Override
                    public void run() {
                        fillCalculate();
                    }
                });
            }
        };
        ObserverCenter.sharedInstance().addObserver("refresh_screen", refreshObserver);

        System.out.println("POST Extract: "+pageName);


        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ObserverCenter.sharedInstance().removeObserver("refresh_screen", refreshObserver);
    }

    /**
     * Titles the seven cells "calc_day1_stage" to "calc_day7_stage". If the day-1 cell is missing,
     * the whole step is skipped, but later cells are used without a null check, so a layout needs
     * all seven or none.
     */
    void labelDays(View view) {

        Timecard timecard = appDatabase.getCurrentTimecard();

        String id = "calc_day1_stage";
        String dayOfWeek;
        CellButton cell = mCellHandler.cellForID(id);

        if (cell == null) {
            return;
        }

        for (int i = 0; i <= 6; i++) {
            id = "calc_day" + (i + 1) + "_stage";
            cell = mCellHandler.cellForID(id);

            // The day index passed in is 1-based (i + 1). A value matching no Calendar day leaves
            // that cell's title unchanged.
            switch (timecard.getDayOfWeekForIndex(i+1)) {
                case Calendar.SUNDAY:
                    dayOfWeek = "Su";
                    cell.setFieldTitle(dayOfWeek);
                    break;
                case Calendar.MONDAY:
                    dayOfWeek = "M";
                    cell.setFieldTitle(dayOfWeek);
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = "Tu";
                    cell.setFieldTitle(dayOfWeek);
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = "W";
                    cell.setFieldTitle(dayOfWeek);
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = "Th";
                    cell.setFieldTitle(dayOfWeek);
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = "F";
                    cell.setFieldTitle(dayOfWeek);
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = "Sa";
                    cell.setFieldTitle(dayOfWeek);
                    break;
                default:
                    break;
            }


        }

    }

    @Override
    protected void fillCells() {
        super.fillCells();

    }

    /**
     * Recomputes on each appearance, so the table reflects edits made on other pages.
     */
    @Override
    public void pageWillAppear() {
        super.pageWillAppear();

        fillCalculate();
    }

    /**
     * Every field edit recomputes the paycheck table.
     */
    @Override
    protected void updateField(String name, String value) {
        super.updateField(name, value);

        fillCalculate();
    }


    /**
     * The row order is the display order: hourly rows, then exactly one penalty row, then up to
     * three extra rows.
     */
    ArrayList<PaycheckRow> getRows() {
        ArrayList<PaycheckRow> rows = new ArrayList<>();

        Timecard timecard = appDatabase.getCurrentTimecard();
        Defaults defaults = appDatabase.getCurrentDefaults();

        // Calc Regular
        CalculateHourly hourlyCalculator = new CalculateHourly(timecard);
        hourlyCalculator.calculate();
        rows.addAll(hourlyCalculator.rows);

        // Calc Penalty

        CalculatePenalties penaltyCalculator = new CalculatePenalties(timecard);
        penaltyCalculator.calculate();
        rows.add(penaltyCalculator.row);

        // Calc Extras

        PaycheckRow paycheckRow;
        for (int i=1; i<= 3; i++) {
            paycheckRow = extraRow(timecard, defaults, i);
            if (paycheckRow != null) {
                rows.add(paycheckRow);
            }
        }

        return rows;
    }

    /**
     * Extras come from the combo values "calc_extra_1" to "calc_extra_3". A null value yields no
     * row, and a value yields a row named like "EXTRA 2" whose total is the parsed number.
     */
    PaycheckRow extraRow(Timecard timecard, Defaults defaults, int idx) {

        String id = "calc_extra_" + idx;

        String value = defaults.comboValueForField(timecard, id);

        if (value != null) {

            NumInputParser parser = new NumInputParser();

            PaycheckRow row = new PaycheckRow();
            row.name = "EXTRA " + idx;
            row.total = parser.convert(value);

            return row;
        }


        return null;


    }


    /**
     * labelDays runs on the calling thread before the worker starts, so day titles are set before
     * the table text is built. The view and the activity are read here, on the UI thread: the
     * fragment may lose them while the worker runs. Without a view there is no table to fill.
     */
    void fillCalculate() {

        final View view = getView();
        if (view == null) {
            return;
        }
        final Activity activity = getActivity();
        final int thisCalculation = ++calculation;

        labelDays(view);


        // Build the column texts off the UI thread, then set them on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("FILLING CALCULATE");

                TextView nameColumn = (TextView) view.findViewById(R.id.nameColumn);
                TextView rateColumn = (TextView) view.findViewById(R.id.rateColumn);
                TextView qtyColumn = (TextView) view.findViewById(R.id.qtyColumn);
                TextView totalColumn = (TextView) view.findViewById(R.id.totalColumn);

                StringBuilder descriptionString = new StringBuilder();
                StringBuilder rateString = new StringBuilder();
                StringBuilder qtyString = new StringBuilder();
                StringBuilder totalString = new StringBuilder();

                // Each column is a single TextView holding newline-separated lines. The columns
                // line up only because every builder gets exactly one line per row, plus the blank
                // line and the totals line.
                descriptionString.append("DESC\n");
                rateString.append("RATE\n");
                qtyString.append("QTY\n");
                totalString.append("TOTAL\n");

                float qtyNum = 0;
                float totalNum = 0;

                ArrayList<PaycheckRow> rows = getRows();
                for (PaycheckRow row : rows) {
                    descriptionString.append(row.name + "\n");
                    rateString.append(row.rateString() + "\n");
                    qtyString.append(row.qtyString() + "\n");
                    totalString.append(row.totalString() + "\n");
                    totalNum += row.total();
                    qtyNum += row.qty();
                }

                descriptionString.append("\n");
                rateString.append("\n");
                qtyString.append("\n");
                totalString.append("\n");

                descriptionString.append("TOTAL");
                // Sums are formatted to two decimals in the default locale; for example,
                // quantities 8.5 and 2.25 give "10.75". The rate column gets no entry on the
                // totals line.
                qtyString.append(String.format("%.2f", qtyNum));
                totalString.append(String.format("%.2f", totalNum));

                // TextViews may only be changed on the UI thread, so the finished text is handed
                // back through runOnUiThread. A table from an older call is dropped.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (thisCalculation != calculation) {
                            return;
                        }
                        nameColumn.setText(descriptionString);
                        rateColumn.setText(rateString);
                        qtyColumn.setText(qtyString);
                        totalColumn.setText(totalString);
                    }
                });


            }
        }).start();

    }
}
