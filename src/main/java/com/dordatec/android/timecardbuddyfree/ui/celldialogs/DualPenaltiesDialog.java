/*
 * Edits the lunch and dinner penalty counts of a cell in one dialog. If the inflated layout has
 * the first NumberPicker, both counts are chosen on 0–99 pickers. Otherwise they are typed into
 * two text fields. OK sends both counts as strings with the cell's title and id, and CLEAR sends
 * both as null.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class DualPenaltiesDialog extends CellDialog {

    /**
     * A public request code that callers can use when setting this dialog's target.
     */
    public static int REQUEST_CODE = 40928;

    /**
     * The left value is stored as the lunch count and the right value as the dinner count.
     */
    public static DualPenaltiesDialog newInstance(String title, String leftValue, String rightValue, String xml_id, String hint) {
        DualPenaltiesDialog myFragment = new DualPenaltiesDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_LUNCH_PENALTIES, leftValue);
        args.putString(ARG_DINNER_PENALTIES, rightValue);
        args.putString(ARG_HINT, hint);
        args.putString(ARG_ID, xml_id);
        myFragment.setArguments(args);

        return myFragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String title = getArguments().getString(ARG_TITLE);
        final String lunchValue = getArguments().getString(ARG_LUNCH_PENALTIES);
        final String dinnerValue = getArguments().getString(ARG_DINNER_PENALTIES);
        final String hint = getArguments().getString(ARG_HINT);


        // PENALTIES
        int lunchCount = 0;
        int dinnerCount = 0;

        // A null value counts as 0. An empty or non-numeric string makes parseInt throw
        // NumberFormatException.
        if (lunchValue != null) {
           lunchCount = Integer.parseInt(lunchValue);
        }

        if (dinnerValue != null) {
            dinnerCount = Integer.parseInt(dinnerValue);
        }

        System.out.println("VALUE " + lunchCount + " " + lunchValue + " " + dinnerCount + " " + dinnerValue);



        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_penalties, null);
        
        NumberPicker left = (NumberPicker) v.findViewById(R.id.numberPicker);
        NumberPicker right = (NumberPicker) v.findViewById(R.id.numberPicker2);
        EditText leftEdit = (EditText) v.findViewById(R.id.editText2);
        EditText rightEdit = (EditText) v.findViewById(R.id.editText3);
        TextView hintText = (TextView) v.findViewById(R.id.hintText);

        // The hint view is shown only when a hint is given. Otherwise it keeps whatever visibility
        // the layout sets.
        if (hint != null) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        }

        // A missing left picker means the layout has the text fields instead. The right picker is
        // used whenever the left one exists.
        if (left != null) {
            // Entry i is the text of i, so the labels "0" to "99" line up with the picker values 0
            // to 99.
            String[] numbers = new String[100];


            for(int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.toString(i);
            }



            left.setMinValue(0);
            left.setMaxValue(99);
            // No wrapping, so scrolling stops at 0 and at 99 and does not jump from one to the
            // other.
            left.setWrapSelectorWheel(false);
            left.setDisplayedValues(numbers);
            left.setValue(lunchCount);

            right.setMinValue(0);
            right.setMaxValue(99);
            right.setWrapSelectorWheel(false);
            right.setDisplayedValues(numbers);
            right.setValue(dinnerCount);
        } else {
            // A null count shows as an empty field, not as 0.
            leftEdit.append(lunchValue == null ? "" : lunchValue);
            rightEdit.append(dinnerValue == null ? "" : dinnerValue);
        }


        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(title)
                .setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_OK, null, null);
                    }
                })
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The same null test as when building the view picks where the counts are
                        // read from.
                        if(left != null) {
                            String text1 = Integer.toString(left.getValue());
                            String text2 = Integer.toString(right.getValue());
                            sendResult(Activity.RESULT_OK, text1, text2);
                        } else {
                            // Typed text is sent as entered, so it can be empty or non-numeric.
                            String text1 = leftEdit.getText().toString();
                            String text2 = rightEdit.getText().toString();
                            sendResult(Activity.RESULT_OK, text1, text2);
                        }
                    }
                })
                .create();
    }

    /**
     * Does nothing without a target fragment. Otherwise it sends both counts along with the title
     * and id read from the arguments.
     */
    private void sendResult(int resultCode, String lunchValue, String dinnerValue) {
        if (getTargetFragment() == null) {
            return;
        }

        String title = getArguments().getString(ARG_TITLE);
        String xml_id = getArguments().getString(ARG_ID);

        Intent i = new Intent();
        i.putExtra(ARG_LUNCH_PENALTIES, lunchValue);
        i.putExtra(ARG_DINNER_PENALTIES, dinnerValue);
        i.putExtra(ARG_TITLE, title);
        i.putExtra(ARG_ID, xml_id);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
