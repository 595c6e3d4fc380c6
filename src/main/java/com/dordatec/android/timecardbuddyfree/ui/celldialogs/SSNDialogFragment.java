/*
 * Shows a single-line text dialog for one cell, prefilled with its value and with the keyboard set
 * to capital letters. OK or an Enter key release sends the trimmed text to the target fragment,
 * together with the cell's title and id. CLEAR sends a null value, and CANCEL sends nothing.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class SSNDialogFragment extends CellDialog {
    public static SSNDialogFragment newInstance(String title, String value, String id) {
        SSNDialogFragment fragment = new SSNDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String value = getArguments().getString(ARG_VALUE);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text, null);

        EditText edit = v.findViewById(R.id.editText);
        // Appending leaves the cursor after the existing value.
        edit.append(value);

        final Dialog dialog =  new AlertDialog.Builder(getActivity()).setView(v)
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
                        String s = edit.getText().toString();
                        sendResult(Activity.RESULT_OK, s);
                    }
                }).create();



        // The input type is the text class rather than the number class, so letters and separators
        // can be typed. The caps flag only makes the keyboard start in upper case; it does not
        // convert text that is typed or pasted.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Opens the soft keyboard as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release submits, so one press sends once. The dialog is dismissed
                // by hand because it was not closed through a dialog button.
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    String s = edit.getText().toString();
                    sendResult(Activity.RESULT_OK, s);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        edit.requestFocus();

        return dialog;
    }

    /**
     * Returns without sending anything when there is no target fragment. The text is trimmed
     * unless it is null or exactly one space; for example, " AB12 " becomes "AB12".
     */
    private void sendResult(int resultCode, String text) {
        if (getTargetFragment() == null)
            return;

        if (text != null && !text.equals(" ")) {
            text = text.trim();
        }

        String title = getArguments().getString(ARG_TITLE);
        String id =  getArguments().getString(ARG_ID);

        Intent i = new Intent();
        i.putExtra(ARG_VALUE, text);
        i.putExtra(ARG_TITLE, title);
        i.putExtra(ARG_ID, id);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

}
