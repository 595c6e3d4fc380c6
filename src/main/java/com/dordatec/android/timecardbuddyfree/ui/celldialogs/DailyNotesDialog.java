/*
 * Edits a daily-notes cell in a multi-line text box. SAVE sends the text with RESULT_CANCELED,
 * while SEND and the Enter key send it with RESULT_OK. The target can therefore tell a save from a
 * send by the result code alone. In every case sendResult trims the text first.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class DailyNotesDialog extends CellDialog {

    /**
     * Stores title, value and id in the arguments for onCreateDialog and sendResult.
     */
    public static DailyNotesDialog newInstance(String title, String value, String xml_id) {
        DailyNotesDialog myFragment = new DailyNotesDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, xml_id);
        myFragment.setArguments(args);

        return myFragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {


        int dimensionDp = 96;

        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dimensionDp, r.getDisplayMetrics());

        final String title = getArguments().getString(ARG_TITLE);
        final String value = getArguments().getString(ARG_VALUE);


        LayoutInflater li = LayoutInflater.from(getActivity());
        View v = li.inflate(R.layout.dialog_text, null);



        final EditText edit = (EditText) v.findViewById(R.id.editText);
        // Text input with multi-line entry and sentences starting with a capital letter.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

        edit.setInputType(inputType);
        edit.setSingleLine(false);
        // Four is the most lines shown at once.
        edit.setMaxLines(4);

        edit.append(value);


        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(title)
                .setNeutralButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = edit.getText().toString();

                        // SAVE still passes the text, but under the cancel code.
                        sendResult(Activity.RESULT_CANCELED, text);
                    }
                })
                .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = edit.getText().toString();

                        sendResult(Activity.RESULT_OK, text);
                    }
                }).create();

        // Asks for the soft keyboard to be visible as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // On Enter's key-up the text is sent as a RESULT_OK result and the dialog closed by hand,
        // since no dialog button was pressed. Returning true marks that event handled. Any other
        // key returns false and is handled normally.
        edit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // If the event is a key-up event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String text = edit.getText().toString();
                    sendResult(Activity.RESULT_OK, text);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Focus goes to the text box so typing can start at once.
        edit.requestFocus();
        return dialog;
    }

    private void sendResult(int resultCode, String value) {
        if (getTargetFragment() == null) {
            return;
        }

        // For example, "  note  " becomes "note" and a two-space value becomes "", but a value
        // that is exactly one space is sent unchanged.
        if (value != null && !value.equals(" ")) {  // a lone space is kept as is
            value = value.trim();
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
