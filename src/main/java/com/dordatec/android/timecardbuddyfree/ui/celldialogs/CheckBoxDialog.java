/*
 * Edits a checkbox cell with a large toggle button that shows "X" when on. OK sends "X" when
 * checked and null when unchecked. CLEAR also sends null, so an unchecked OK and CLEAR give the
 * target the same value.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class CheckBoxDialog extends CellDialog {

    /**
     * Stores title, value and id in the arguments for onCreateDialog and sendResult.
     */
    public static CheckBoxDialog newInstance(String title, String value, String xml_id) {
        CheckBoxDialog myFragment = new CheckBoxDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, xml_id);
        myFragment.setArguments(args);

        return myFragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String title = getArguments().getString(ARG_TITLE);
        final String value = getArguments().getString(ARG_VALUE);

        ToggleButton button = new ToggleButton(getActivity());
        button.setId(R.id.day_set);
        button.setTextOn("X");
        button.setTextOff("");
        // 72 is in scaled pixels, the unit setTextSize(float) uses.
        button.setTextSize(72);
        // The box starts checked only when the value is exactly "X". A null value would throw
        // here, which the factory avoids by turning null into "".
        button.setChecked(value.equals("X"));


        return new AlertDialog.Builder(getActivity())
                .setView(button)
                .setTitle(title)
                .setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value stays null unless the button is checked.
                        String text = null;
                        if (button.isChecked()) {
                            text = "X";
                        }
                        sendResult(Activity.RESULT_OK, text);
                    }
                })
                .create();
    }

    /**
     * Does nothing without a target fragment. Otherwise it sends the value with the cell's title
     * and id from the arguments.
     */
    private void sendResult(int resultCode, String value) {
        if (getTargetFragment() == null) {
            return;
        }

        String title = getArguments().getString(ARG_TITLE);
        String xml_id = getArguments().getString(ARG_ID);

        Intent i = new Intent();
        i.putExtra(ARG_VALUE, value);
        i.putExtra(ARG_TITLE, title);
        i.putExtra(ARG_ID, xml_id);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
