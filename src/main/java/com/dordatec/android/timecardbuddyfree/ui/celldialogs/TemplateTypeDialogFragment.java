/*
 * Shows a template picker whose list holds either timecard or box-rental TemplateType values,
 * depending on which tab is selected. One adapter serves both tabs: selecting a tab swaps the
 * adapter's array and reattaches it to the list. Tapping a row sends that type to the target
 * fragment with the new-group flag false and closes the dialog. The dialog has only a CANCEL
 * button, so choosing a row is the only way to return a result.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import java.util.Arrays;

public class TemplateTypeDialogFragment extends CellDialog {

    /**
     * Extra key under which the result carries the new-group flag.
     */
    public static String ARG_NEWGROUP ="new_group";
    ChangeController changeController = Shared.instance.changeController;
    AppDatabase appDatabase = AppDatabase.sharedInstance();

    public static TemplateTypeDialogFragment newInstance(TemplateType type) {
        TemplateTypeDialogFragment fragment = new TemplateTypeDialogFragment();
        Bundle args = new Bundle();
        // The type may be null; onCreateDialog checks for that before preselecting.
        args.putSerializable(ARG_TYPE, type);

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        TemplateType type = (TemplateType) getArguments().getSerializable(ARG_TYPE);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final Spinner spinner = new Spinner(getActivity());
        final TemplateTypeAdapter adapter = new TemplateTypeAdapter();
        spinner.setAdapter(adapter);


        if (type != null){
            // positionForObject searches the adapter's current array, which starts as the timecard
            // types, so a box-rental type is not found there.
            spinner.setSelection(adapter.positionForObject(type));
        }

        final CheckBox newGroup = new CheckBox(getActivity());
        newGroup.setText("Generate Next Group w/ Autofill");

        // The checkbox is hidden when the database has no current group or the group is empty.
        if (appDatabase.getCurrentGroup() == null || appDatabase.getCurrentGroup().isEmpty())
            newGroup.setVisibility(View.GONE);

        linearLayout.addView(spinner);
        linearLayout.addView(newGroup);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View v = inflater.inflate(R.layout.dialog_template_picker, null);

        final TabLayout tabLayout = v.findViewById(R.id.tab_layout);
        final ListView typeList = v.findViewById(R.id.list_view2);

        typeList.setAdapter(adapter);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's visible text is compared exactly with "TIMECARDS". Any other label
                // switches the list to box-rental types, so renaming that tab changes which set is
                // shown.
                if (tab.getText().toString().equals("TIMECARDS")){
                    adapter.setTimecard();
                    // Setting the adapter again makes the list redraw from the newly assigned
                    // array.
                    typeList.setAdapter(adapter);
                }else{
                    adapter.setBoxRental();
                    typeList.setAdapter(adapter);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });





        // No positive button is added; a result is produced only by tapping a row.
        final Dialog dialog = new AlertDialog.Builder(getActivity()).setView(v)
                .setTitle("Choose Template")
                .setNegativeButton("CANCEL", null).create();

        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("SELECTING....:");
                // The type is read from the adapter's current array, so it always belongs to the
                // set shown on the selected tab.
                TemplateType type = (TemplateType) adapter.getItem(position);
                // Row taps always report the new-group flag as false.
                TemplateTypeDialogFragment.this.sendResult(Activity.RESULT_OK, type, false);

                // List clicks do not close an AlertDialog, so it is dismissed here after the
                // result is sent.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Does nothing when no target fragment is set; otherwise it sends the type and the flag
     * through onActivityResult with the stored request code.
     */
    private void sendResult(int resultCode, TemplateType type, boolean newGroup) {
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();
        i.putExtra(ARG_TYPE, type);
        i.putExtra(ARG_NEWGROUP , newGroup);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    /**
     * Adapter backed by one TemplateType array that is replaced whole when the set changes; a list
     * position indexes directly into that array.
     */
    private class TemplateTypeAdapter extends BaseAdapter{

        /**
         * Starts with the timecard types until a tab selection swaps the array.
         */
        TemplateType[] values = TemplateType.getTimecardTypes();

        public void setBoxRental(){
            values = TemplateType.getBoxRentalTypes();
        }

        public void setTimecard(){
            values = TemplateType.getTimecardTypes();
        }

        /**
         * Uses equals through List.indexOf and returns -1 when the object is not in the current
         * array.
         */
        public int positionForObject(Object object){
            return Arrays.asList(values).indexOf(object);
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not identify a type across a swap of the
            // array.
            return position;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as a TextView. Size, gravity and padding are set only when
            // a new view is created, while the text and line limit are reset on every call.
            TextView t = (TextView) convertView;

            if(t == null) {
                t = new TextView(getActivity());
                t.setTextSize(22);
                t.setGravity(Gravity.LEFT);
                t.setPadding(10, 10, 10, 10);
            }

            t.setText(getItem(position).toString());
            t.setMaxLines(1);
            return t;
        }
    }
}
