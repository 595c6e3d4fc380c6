/*
 * Shows a multi-line text dialog for a single cell, prefilled with its current value. OK or an
 * Enter key release sends the trimmed text to the target fragment, together with the cell's title
 * and id. CLEAR sends a null value, and CANCEL sends nothing.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class ParagraphDialogFragment extends CellDialog {
    public static ParagraphDialogFragment newInstance(String title, String value, String id) {
        ParagraphDialogFragment fragment = new ParagraphDialogFragment();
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
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,96, getResources().getDisplayMetrics());

        String title = getArguments().getString(ARG_TITLE);
        String value = getArguments().getString(ARG_VALUE);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text, null);

        EditText edit = v.findViewById(R.id.editText);

        // Sentence capitalization and multi-line input. setMaxLines limits the visible height to
        // four lines, not the length of the text, so longer text scrolls inside the field.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setSingleLine(false);
        edit.setMaxLines(4);
        // The value is appended after the input type is configured, so the cursor starts at the
        // end of the existing text.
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

        // Opens the soft keyboard as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On release of an Enter key event that reaches this listener, the current text is
                // submitted and the dialog is closed by hand, since it was not closed through a
                // dialog button.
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
     * Returns without sending anything when there is no target fragment. The trimming rule is the
     * same as in the other cell dialogs: "  note " becomes "note", while null and a single space
     * pass through unchanged.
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
