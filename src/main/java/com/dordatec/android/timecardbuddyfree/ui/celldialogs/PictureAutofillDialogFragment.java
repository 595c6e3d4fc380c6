/*
 * Shows a text dialog for a picture cell with a "copy autofill" checkbox and returns the text and
 * the checkbox state to the target fragment. The checkbox starts unchecked. The first edit of a
 * prefilled value checks it and relabels it as recommended. After that first edit, or from the
 * start when the value is empty, edits no longer touch the checkbox. CLEAR sends a null value with
 * the copy flag off, and CANCEL sends nothing.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dordatec.android.timecardbuddyfree.R;

public class PictureAutofillDialogFragment extends CellDialog {
    public static PictureAutofillDialogFragment newInstance(String title, String value, String id) {
        PictureAutofillDialogFragment fragment = new PictureAutofillDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * One-way latch: once true, later text changes leave the checkbox as the user set it.
     */
    boolean copy_break = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String value = getArguments().getString(ARG_VALUE);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_picture_autofill, null);

        EditText edit = v.findViewById(R.id.editText);
        final CheckBox copyBox = v.findViewById(R.id.copyCheckbox);
        // The value is appended before the watcher is attached, so prefilling does not count as an
        // edit.
        edit.append(value);


        // The first edit of an existing value suggests copying the autofill
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: the value starts as "Room 4" and the user types a character. The box is
                // checked and relabeled, and the latch closes, so unchecking it afterwards sticks.
                if (!copy_break){
                    copyBox.setChecked(true);
                    copyBox.setText("Copy Autofill (Recommended)");
                    copy_break = true;
                }

            }
        });

        final Dialog dialog =  new AlertDialog.Builder(getActivity()).setView(v)
                .setTitle(title)
                .setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // CLEAR sends a null text and a false copy flag, whatever the checkbox
                        // shows.
                        sendResult(Activity.RESULT_OK, null, false);
                    }
                })
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = edit.getText().toString();
                        sendResult(Activity.RESULT_OK, s, copyBox.isChecked());
                    }
                }).create();

        // An empty starting value closes the latch at once, so typing into a blank field never
        // checks the box automatically.
        copyBox.setChecked(false);
        if (value.isEmpty()){
            copy_break = true;
        }
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    /**
     * Unlike the other cell dialogs, this sends the text exactly as typed, without trimming.
     * ARG_COPY_AUTOFILL carries the checkbox state.
     */
    private void sendResult(int resultCode, String text, boolean wantsCopy) {
        if (getTargetFragment() == null)
            return;


        String title = getArguments().getString(ARG_TITLE);
        String id =  getArguments().getString(ARG_ID);

        Intent i = new Intent();
        i.putExtra(ARG_VALUE, text);
        i.putExtra(ARG_TITLE, title);
        i.putExtra(ARG_ID, id);
        i.putExtra(ARG_COPY_AUTOFILL, wantsCopy);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

}
