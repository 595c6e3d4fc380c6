/*
 * Shows a one-field text dialog pre-filled with the passed value and reports the edited text to
 * the target fragment. newInstance stores the title, value and key as arguments. onCreateDialog
 * builds the dialog from them. The OK button, the Enter key and CLEAR all report through
 * sendResult, which calls the target fragment's onActivityResult with the trimmed value, the title
 * and the key. CANCEL closes the dialog and reports nothing.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class TextDialogFragment extends CellDialog {

    /**
     * Keeps title, value and key in the argument bundle rather than fields, so onCreateDialog and
     * sendResult can read them again after the fragment is re-created.
     */
    public static TextDialogFragment newInstance(String title, String value, String key) {
        TextDialogFragment frag = new TextDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, key);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String value = getArguments().getString(ARG_VALUE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_text, null);

        final EditText edit = (EditText) v.findViewById(R.id.editText);
        edit.append(value);

        // CLEAR reports RESULT_OK with a null value, so the receiver can tell a cleared cell from
        // an entered one. CANCEL has no listener, so it only closes the dialog.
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
                                String value = edit.getText().toString();
                                sendResult(Activity.RESULT_OK, value);
                            }
                        });

        final AlertDialog dialog = builder.create();

        // Show the keyboard as soon as the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Enter submits like OK. The dialog is dismissed by hand because only the dialog's own
        // buttons close it automatically. Matching only ACTION_UP sends one result per key press,
        // and returning true consumes the key so no newline goes into the field.
        edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String value = edit.getText().toString();
                    sendResult(Activity.RESULT_OK, value);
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
     * Does nothing when no target fragment is set. Null passes through untrimmed. A value of
     * exactly one space is kept as is; any other value is trimmed, so "  abc " becomes "abc".
     */
    private void sendResult(int resultCode, String value) {
        if (getTargetFragment() == null) {
            return;
        }

        if (value != null) {
            if (!value.equals(" ")) {
                value = value.trim();
            }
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
