/*
 * Builds an export dialog with two tabbed single-choice lists: one picks whose records to include
 * and the other picks the time span. When EXPORT is pressed, both choices go to ExportLogic for
 * the database's current timecard. Selecting a tab only switches which list is visible. Clicking a
 * list row rewrites that list's tab label, so both choices stay readable from either tab. The
 * group_only argument preselects the second who option and disables the first row. The file URI
 * the export returns is offered through a system share chooser after read access is granted to
 * each app that can receive it.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.export.ExportLogic;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.Utility;

import java.util.List;

public class ExportDialogFragment extends CellDialog {

    /**
     * Extra key under which sendResult stores its export flag next to the template type.
     */
    public static String ARG_EXPORT = "export";
    AppDatabase appDatabase = AppDatabase.sharedInstance();
    /**
     * Stays false until onCreateDialog copies the value from the arguments that newInstance
     * stored.
     */
    public boolean groupOnly = false;

    /**
     * The flag goes into the arguments bundle so that the fragment framework keeps it when the
     * fragment is recreated.
     */
    public static ExportDialogFragment newInstance(boolean groupOnly) {
        ExportDialogFragment fragment = new ExportDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("group_only", groupOnly);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This relies on the fragment having been built through newInstance, because getArguments
        // is dereferenced without a null check.
        groupOnly = getArguments().getBoolean("group_only");

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_export, null);

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        ListView whoList = (ListView) v.findViewById(R.id.list_view1);
        ListView whenList = (ListView) v.findViewById(R.id.list_view2);

        // The who list starts visible to match the first tab, which TabLayout selects by default.
        whenList.setVisibility(View.GONE);
        whoList.setVisibility(View.VISIBLE);


        whoList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        whenList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        // The checked position in each array is passed straight to Grab.fromInt, so reordering
        // these entries changes what gets exported.
        final String[] whoOptions = {"This Person" , "This Week" , "This Production", "All People"};
        final String[] whenOptions = {"Latest Per Person", "This Week", "This Production", "All Time"};

        whoList.setAdapter(new ExportListAdapter(getContext(), android.R.layout.simple_list_item_single_choice, whoOptions, groupOnly));
        whenList.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_single_choice, whenOptions));


        // Initial values
        whoList.setItemChecked(groupOnly ? 1 : 0 , true);
        // With groupOnly true, who starts at index 1 ("This Week") because index 0 is disabled;
        // when always starts at index 1.
        whenList.setItemChecked(1 , true);

        // The labels mirror the initial checks. For example, groupOnly true gives "WHO\nThis Week"
        // and "WHEN\nThis Week".
        tabLayout.getTabAt(0).setText("WHO\n" + whoOptions[groupOnly ? 1 : 0]);
        tabLayout.getTabAt(1).setText("WHEN\n" + whenOptions[1]);

        // Only the label changes here; single-choice mode keeps track of the checked row, and
        // EXPORT reads it later.
        whoList.setOnItemClickListener((parent, view, position, id) -> {
            tabLayout.getTabAt(0).setText("WHO\n" + whoOptions[position]);
        });

        whenList.setOnItemClickListener((parent, view, position, id) -> {
            tabLayout.getTabAt(1).setText("WHEN\n" + whenOptions[position]);
        });




        // Tab position 0 shows the who list and any other position shows the when list; only one
        // list is visible at a time.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    whenList.setVisibility(View.GONE);
                    whoList.setVisibility(View.VISIBLE);
                }else{
                    whoList.setVisibility(View.GONE);
                    whenList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return new AlertDialog.Builder(getActivity()).setView(v)
                .setTitle("Export")
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("EXPORT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each list was given a checked row at creation, so these positions come
                        // from the user's last choice or from the defaults.
                        int who_selection =  whoList.getCheckedItemPosition();
                        int when_selection = whenList.getCheckedItemPosition();

                        ExportLogic.Grab who = ExportLogic.Grab.fromInt(who_selection);
                        ExportLogic.Grab when = ExportLogic.Grab.fromInt(when_selection);

                        Utility.sout("Who:" + who + " When:" + when);

                        // The export always targets the shared database's current timecard;
                        // nothing from the arguments selects it.
                        ExportLogic exportLogic = new ExportLogic(AppDatabase.sharedInstance().getCurrentTimecard(),who,when);
                        Uri uri = exportLogic.grab(getContext());

                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        // The wildcard MIME type lets any app that accepts an EXTRA_STREAM appear
                        // in the chooser.
                        share.setType("*/*");
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, uri);

                        // Read permission on the URI is granted to every package that resolves the
                        // intent, in addition to the flag set on the intent itself.
                        List<ResolveInfo> resInfoList=getContext().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        // A null title lets the system supply its default chooser heading.
                        Intent chooser = Intent.createChooser(share, null);
                        startActivity(chooser);// start the chooser

                    }
                }).create();
    }

    /**
     * Sends the template type and the export flag to the target fragment through onActivityResult;
     * it does nothing when no target is set.
     */
    private void sendResult(int resultCode, TemplateType type, boolean exportTask) {
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();
        i.putExtra(ARG_TYPE, type);
        i.putExtra(ARG_EXPORT, exportTask);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }


    /**
     * Single-choice adapter that, when groupOnly is set, draws the "This Person" row disabled.
     */
    class ExportListAdapter extends ArrayAdapter<String> {

        boolean groupOnly;

        public ExportListAdapter(Context context, int resource, String[] objects, boolean groupOnly) {
            super(context, resource, objects);
            this.groupOnly = groupOnly;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);


            // Views are recycled, so both branches reset their state on every call. A clickable
            // row view consumes the touch itself, so the ListView never checks row 0. The other
            // rows are made non-clickable so the ListView handles their clicks.
            if (groupOnly && position == 0){
                v.setEnabled(false);
                v.setClickable(true);
            } else{
                v.setEnabled(true);
                v.setClickable(false);
            }


            return v;
        }
    }


}
