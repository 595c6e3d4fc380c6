/*
 * Shows a time-entry dialog: the user types a time freely and a header of hour, minute and AM/PM
 * labels mirrors the parsed input. A spinner chooses the output format for the preview line, and
 * the format is remembered in SharedPreferences. The header's texts and label colours are the only
 * store of the current time: setCurrentHour and setCurrentMinute write them, and getCurrentHour
 * and getCurrentMinute read them back. timeHeader must therefore be assigned in onCreateDialog
 * before any of these helpers run. On OK or Enter, the preview text is sent to the target
 * fragment, and the chosen time is saved in SystemState.sharedInstance.uiTime to seed the next
 * dialog.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.TimeInputParser;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.TimeParser;
import com.dordatec.android.timecardbuddyfree.global.SystemState;
import com.dordatec.android.timecardbuddyfree.global.SystemState.TimeFormat;

import java.util.Arrays;
import java.util.Calendar;

public class TimeDialogFragment extends CellDialog {

    public static TimeDialogFragment newInstance(String title, String value, String key) {
        TimeDialogFragment frag = new TimeDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, key);
        frag.setArguments(args);

        return frag;
    }

    boolean tenths = false;
    /**
     * Assigned in onCreateDialog; every header get/set helper dereferences it.
     */
    ViewGroup timeHeader;

    /**
     * Turns the 12-hour header back into 0–23. For example, "12" with AM shown gives 0, and "3"
     * with the AM label greyed gives 15. The header text must be numeric or parseInt throws.
     */
    int getCurrentHour() {
        TextView hour_tv = (TextView) timeHeader.findViewById(R.id.hours);
        // The header shows 12 for hour 0, so map it back before adding the PM offset
        int hour = Integer.parseInt(hour_tv.getText().toString()) % 12;
        RadioButton AM = (RadioButton) timeHeader.findViewById(R.id.am_label);
        RadioButton PM = (RadioButton) timeHeader.findViewById(R.id.pm_label);

        // PM is selected when the AM label is greyed out
        if (AM.getCurrentTextColor() == getResources().getColor(R.color.material_primary_dark_grey)) {
            hour = hour + 12;
        }

        return hour;
    }

    /**
     * Parses the padded header text, so "05" gives 5.
     */
    int getCurrentMinute() {
        TextView min_tv = (TextView) timeHeader.findViewById(R.id.minutes);
        return Integer.parseInt(min_tv.getText().toString());
    }

    /**
     * Shows 1–12 and colours the selected period white and the other one dark grey. getCurrentHour
     * reads the period back from exactly this grey, so the two colour choices must stay in step.
     * For example, 0 shows "12" with AM, and 13 shows "1" with PM.
     */
    void setCurrentHour(int hour) {
        TextView hour_tv = (TextView) timeHeader.findViewById(R.id.hours);
        RadioButton AM = (RadioButton) timeHeader.findViewById(R.id.am_label);
        RadioButton PM = (RadioButton) timeHeader.findViewById(R.id.pm_label);

        int displayHour = (hour % 12 == 0) ? 12 : hour % 12;

        hour_tv.setText(Integer.toString(displayHour));

        // Taking hour % 24 first means 24 is shown as 12 AM.
        int hourOfDay = hour % 24;

        if (hourOfDay < 12) {
            AM.setTextColor(getResources().getColor(R.color.white_opaque));
            PM.setTextColor(getResources().getColor(R.color.material_primary_dark_grey));
        } else {
            PM.setTextColor(getResources().getColor(R.color.white_opaque));
            AM.setTextColor(getResources().getColor(R.color.material_primary_dark_grey));
        }
    }

    void setCurrentMinute(int min) {
        TextView min_tv = (TextView) timeHeader.findViewById(R.id.minutes);
        min_tv.setText(twoDigit(min));
    }

     /**
      * Pads single digits only: 7 becomes "07" and 12 stays "12".
      */
     String twoDigit(int val) {
        String m = Integer.toString(val);
        if (m.length() == 1) {
            m = "0" + m;
        }
        return m;
    }

    /**
     * The spinner choices. LITERAL is handled by copying the typed text; each other name is passed
     * to TimeFormat.fromString.
     */
    public static final String[] convertTypes = new String[] { "LITERAL", "AMPM", "TENTHS",
            "MILITARY" };

    /**
     * Preferences file that keeps the last chosen format under the key "convertType".
     */
    public static final String MY_PREFS_NAME = "TimeDialogPrefs";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String value = getArguments().getString(ARG_VALUE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_time_picker, null);
        timeHeader = (ViewGroup) v.findViewById(R.id.time_header);

        final EditText timeText = (EditText) v.findViewById(R.id.editText4);
        final TextView convertText = (TextView) v.findViewById(R.id.textView24);

        final Spinner convertType = (Spinner) v.findViewById(R.id.spinner);

        final SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

        convertType.setAdapter(new ArrayAdapter<String>(this.getContext(),
                android.R.layout.simple_spinner_dropdown_item, convertTypes));

        // Restores the last chosen format, or AMPM when none has been saved.
        convertType.setSelection(Arrays.asList(convertTypes).indexOf(prefs.getString("convertType", "AMPM")));

        // Saves each new choice with commit, which writes synchronously. The preview is then
        // rebuilt: LITERAL shows the typed text unchanged, and any other format converts the
        // header's current hour and minute.
        convertType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit()
                        .putString("convertType", convertType.getSelectedItem().toString())
                        .commit();

                if (convertType.getSelectedItem().toString().equals("LITERAL")) {
                    convertText.setText(timeText.getText().toString());
                } else
                    convertText.setText(new TimeInputParser().convert(getCurrentHour(),
                            getCurrentMinute(), TimeFormat.fromString(convertType.getSelectedItem()
                                    .toString())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The layout may lack this group, hence the null check below. Child 0 is taken as the AM
        // label and child 1 as the PM label.
        ViewGroup ampm = ((ViewGroup) v.findViewById(R.id.ampm_layout));


        final View.OnClickListener ampmClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both labels share this listener, so the tapped label sets the period: 9 becomes
                // 21 with PM, 21 becomes 9 with AM, and a tap on the period shown keeps it.
                setCurrentHour(getCurrentHour() % 12 + (v.getId() == R.id.pm_label ? 12 : 0));

                // Rewrites the period suffix of the typed text to match the new period. Empty text
                // is first seeded with the preview, a trailing "AM" or "PM" is removed, and the
                // new one is appended. So "9:30PM" becomes "9:30AM" after an AM tap. Each edit
                // fires the text watcher, which re-parses the text and updates the header and
                // preview.
                if (getCurrentHour() % 24 < 12) {
                    if (timeText.getText().toString().isEmpty()) {
                        timeText.getText().append(convertText.getText());
                    }
                    if (timeText.getText().toString().endsWith("PM")
                            || timeText.getText().toString().endsWith("AM")) {
                        timeText.getText().delete(timeText.length() - 2, timeText.length());
                    }
                    timeText.getText().append("AM");
                } else {
                    if (timeText.getText().toString().isEmpty()) {
                        timeText.getText().append(convertText.getText());
                    }
                    if (timeText.getText().toString().endsWith("PM")
                            || timeText.getText().toString().endsWith("AM")) {
                        timeText.getText().delete(timeText.length() - 2, timeText.length());
                    }
                    timeText.getText().append("PM");
                }
            }

        };

        if (ampm != null) {
            View am = ampm.getChildAt(0);
            View pm = ampm.getChildAt(1);
            am.setOnClickListener(ampmClickListener);
            pm.setOnClickListener(ampmClickListener);
        }

        // Keeps the header and preview in sync with typing. Non-empty text is parsed, then wrapped
        // with % 24 and % 60, so a parsed hour of 25 shows as 1 AM. The preview is converted from
        // the raw string. Clearing the field resets the header and preview to the current clock
        // time.
        timeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s != null && s.length() > 0) {
                    setCurrentHour((new TimeInputParser().findHours(s.toString()) % 24));
                    setCurrentMinute((new TimeInputParser().findMinutes(s.toString()) % 60));

                    convertText.setText(new TimeInputParser().convert(String.valueOf(s),
                            TimeFormat.fromString(convertType.getSelectedItem().toString())));
                } else {
                    Calendar now = Calendar.getInstance();
                    int min = now.get(Calendar.MINUTE);
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    setCurrentHour(hour);
                    setCurrentMinute(min);
                    convertText.setText(new TimeInputParser().convert(hour, min, TimeFormat
                            .fromString(convertType.getSelectedItem().toString())));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Start-time fallback chain: the passed value if it parses, else the last time confirmed
        // in this dialog (uiTime), else now.
        Calendar startTime = new TimeParser().standardToCalendar(value);

        if (startTime == null) {
            startTime = SystemState.sharedInstance.uiTime;
        }

        if (startTime == null) {
            startTime = Calendar.getInstance();
        }

        int min = startTime.get(Calendar.MINUTE);
        int hour = startTime.get(Calendar.HOUR_OF_DAY);

        // Writing the header directly does not fire the text watcher, because the text field is
        // untouched. The preview therefore has to be set explicitly just below.
        setCurrentHour(hour);
        setCurrentMinute(min);

        convertText.setText(new TimeInputParser().convert(hour, min, TimeFormat
                .fromString(convertType.getSelectedItem().toString())));

        // OK builds a Calendar for today from the header's hour and minute, but what it sends is
        // the preview text. The Calendar is kept in uiTime so the next dialog opens at this time
        // when its own value does not parse.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(v)
                .setTitle(title).setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_OK, null);
                    }
                }).setNegativeButton("CANCEL", null).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.HOUR_OF_DAY, getCurrentHour());
                                cal.set(Calendar.MINUTE, getCurrentMinute());
                                TimeParser timeParser = new TimeParser();

                                timeParser.calendarToStandard(cal);

                                String value = convertText.getText().toString();
                                sendResult(Activity.RESULT_OK, value);
                                SystemState.sharedInstance.uiTime = cal;
                            }
                        });

        final AlertDialog dialog = builder.create();
        // Show the keyboard as soon as the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Enter on key release repeats the OK path and then dismisses, since only the dialog's
        // buttons close it automatically. Returning true stops the key reaching the field.
        timeText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    final Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, getCurrentHour());
                    cal.set(Calendar.MINUTE, getCurrentMinute());
                    TimeParser timeParser = new TimeParser();
                    timeParser.calendarToStandard(cal);

                    String value = convertText.getText().toString();
                    sendResult(Activity.RESULT_OK, value);
                    SystemState.sharedInstance.uiTime = cal;

                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        timeText.requestFocus();
        return dialog;
    }

    /**
     * Searches the TimePicker's child hierarchy for the AM/PM group. In a nested layout it takes
     * the inner group's child 3, going one level deeper below API 23. It falls back to scanning
     * for a RadioGroup only when that child is null. In a flat layout it scans the direct
     * children, and returns null when nothing matches.
     */
    private ViewGroup getAmPmViewGroup(TimePicker timePicker) {

        ViewGroup parentView = (ViewGroup) timePicker.getChildAt(0);

        // nested layout: the AM/PM view sits inside an inner view group
        if (parentView.getChildAt(0) instanceof ViewGroup) {

            ViewGroup innerLinearLayout1 = (ViewGroup) parentView.getChildAt(0);
            ViewGroup timeSelectorView;

            // below api 23 there is one more level of nesting
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timeSelectorView = (ViewGroup) innerLinearLayout1.getChildAt(0);
                timeSelectorView = (ViewGroup) timeSelectorView.getChildAt(3);
            } else {
                timeSelectorView = (ViewGroup) innerLinearLayout1.getChildAt(3);
            }

            // not found at the expected position: search for a radio group
            if (timeSelectorView == null) {
                for (int i = 0; i < innerLinearLayout1.getChildCount(); i++) {
                    if (innerLinearLayout1.getChildAt(i) instanceof RadioGroup) {
                        return (ViewGroup) innerLinearLayout1.getChildAt(i);
                    }
                }

                for (int i = 0; i < parentView.getChildCount(); i++) {
                    if (parentView.getChildAt(i) instanceof RadioGroup) {
                        return (ViewGroup) parentView.getChildAt(i);
                    }
                }
            }

            System.out.println(timeSelectorView);
            return timeSelectorView;
        }

        // flat layout: the radio group is a direct child
        for (int i = 0; i < parentView.getChildCount(); i++) {
            if (parentView.getChildAt(i) instanceof RadioGroup) {
                return (ViewGroup) parentView.getChildAt(i);
            }
        }

        return null;
    }

    /**
     * Does nothing without a target fragment. Null passes through, a value of exactly one space is
     * kept, and any other value is trimmed, so " 9:30 AM " becomes "9:30 AM". The value, title and
     * key are then sent to the target's onActivityResult with its request code.
     */
    private void sendResult(int resultCode, String value) {
        if (getTargetFragment() == null) {
            return;
        }

        if (value != null && !value.equals(" ")) {
            value = value.trim();
        }

        String title = getArguments().getString(ARG_TITLE);
        String id = getArguments().getString(ARG_ID);

        Intent i = new Intent();
        i.putExtra(ARG_VALUE, value);
        i.putExtra(ARG_TITLE, title);
        i.putExtra(ARG_ID, id);
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                resultCode, i);
    }
}
