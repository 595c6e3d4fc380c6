/*
 * Edits a date cell with a spinner-style DatePicker. The picker opens on the stored value, or on
 * today when there is none. OK sends the picked date, formatted by getTimeSecondsString, to the
 * target fragment together with the cell's title and id. CLEAR sends a null value. The CLEAR
 * button is left out when the cell id is "week_ending".
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

public class CalendarDialogFragment extends CellDialog {

    /**
     * All three strings go into the arguments bundle so onCreateDialog and sendResult can read
     * them back.
     */
    public static CalendarDialogFragment newInstance(String title, String value, String xml_id) {
        CalendarDialogFragment myFragment = new CalendarDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, xml_id);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String title = getArguments().getString(ARG_TITLE);
        final String value = getArguments().getString(ARG_VALUE);
        final String xml_id = getArguments().getString(ARG_ID);
        // A week-ending cell cannot be cleared. `xml_id` must not be null here, or the equals call
        // throws.
        Boolean includeClear = !xml_id.equals("week_ending");

        final DatePicker picker = new DatePicker(getActivity());
        picker.setId(R.id.day_set);

        // setCalendarViewShown is only called on versions above HONEYCOMB, and turns off the
        // calendar beside the spinners.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            picker.setCalendarViewShown(false);
        }

        MonthDayYear day = null;
        // With no stored value, today is formatted with the same string format and parsed back.
        // Both branches therefore go through parse.
        if (value == null || value.isEmpty()) {
            day = MonthDayYear.parse(MonthDayYear.today().getTimeSecondsString());
        } else {
            day = MonthDayYear.parse(value);
        }


        // If parsing yields null, the picker keeps its own default date.
        if (day != null) {
            picker.init(day.year, day.month - 1, day.day, null); // month, numbering is off by 1
        }

        // The two dialogs are the same except for the CLEAR button.
        if (includeClear) {
            return new AlertDialog.Builder(getActivity())
                    .setView(picker)
                    .setTitle(title)
                    .setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CLEAR reports success with a null value, not a cancel code.
                            sendResult(Activity.RESULT_OK, null);
                        }
                    })
                    .setNegativeButton("CANCEL", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Notify target fragment that we have a result
                            MonthDayYear mdy = new MonthDayYear(picker.getMonth() + 1, picker.getDayOfMonth(), picker.getYear());
                            String date = mdy.getTimeSecondsString();
                            sendResult(Activity.RESULT_OK, date);
                        }
                    })
                    .create();
        } else {
            return new AlertDialog.Builder(getActivity())
                    .setView(picker)
                    .setTitle(title)
                    .setNegativeButton("CANCEL", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Notify target fragment that we have a result
                            MonthDayYear mdy = new MonthDayYear(picker.getMonth() + 1, picker.getDayOfMonth(), picker.getYear());
                            String date = mdy.getTimeSecondsString();
                            sendResult(Activity.RESULT_OK, date);
                        }
                    })
                    .create();
        }
    }

    /**
     * Title and id are read again from the arguments so the target can tell which cell the value
     * belongs to.
     */
    private void sendResult(int resultCode, String result) {
        if (getTargetFragment() == null) {
            return;
        }

        String title = getArguments().getString(ARG_TITLE);
        String xml_id = getArguments().getString(ARG_ID);

        Intent i = new Intent();
        i.putExtra(ARG_VALUE, result);
        i.putExtra(ARG_TITLE, title);
        i.putExtra(ARG_ID, xml_id);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }


}
