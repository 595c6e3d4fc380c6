/*
 * Shows a dialog with a numeric text field for a single cell, prefilled with the current value and
 * an optional hint. OK or Enter sends the trimmed text back to the target fragment through
 * onActivityResult, together with the cell's title and id. CLEAR sends a null value, and CANCEL
 * sends nothing.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class NumberDialogFragment extends CellDialog {
    /**
     * The id names the cell being edited and is echoed back unchanged in the result, so the
     * receiver can route the value.
     */
    public static NumberDialogFragment newInstance(String title, String value, String id, String hint) {
        NumberDialogFragment fragment = new NumberDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_HINT, hint);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String value = getArguments().getString(ARG_VALUE);
        String hint = getArguments().getString(ARG_HINT);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text, null);

        EditText edit = v.findViewById(R.id.editText);
        // Appending, rather than calling setText, leaves the cursor after the existing value.
        edit.append(value);

        TextView hintText = v.findViewById(R.id.hintText);

        // The hint view is only made visible and filled when a hint was passed; otherwise it keeps
        // whatever state the layout gives it.
        if (hint != null){
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        }

        final Dialog dialog = new AlertDialog.Builder(getActivity()).setView(v)
                .setTitle(title)
                .setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // CLEAR reports a null value; sendResult passes null through without
                        // trimming.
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

        // The decimal flag allows input such as "12.5"; the number class without the signed flag
        // offers no minus sign.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Opens the soft keyboard as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Submit and close on enter key press
        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP makes one Enter press submit once. Dismiss has to be
                // called here because only the dialog's own buttons close it automatically.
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
     * The text is trimmed unless it is null or exactly one space. For example, " 12 " becomes
     * "12", while " " is sent unchanged. The title and id are read again from the arguments so the
     * receiver knows which cell the value belongs to.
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
