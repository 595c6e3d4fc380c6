/*
 * Shows the export dialog under the tag "EXPORT", passing groupOnly both through newInstance and
 * by setting the field directly, then asks the activity to rebuild its options menu.
 */
package com.dordatec.android.timecardbuddyfree.export;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordatec.android.timecardbuddyfree.ui.celldialogs.ExportDialogFragment;

public class ExportUI {

    public static void showExport(FragmentActivity activity, final boolean groupOnly) {

        FragmentManager fm = activity.getSupportFragmentManager();
        ExportDialogFragment dialog = ExportDialogFragment.newInstance(groupOnly);
        dialog.groupOnly = groupOnly;
        dialog.show(fm, "EXPORT");
        activity.invalidateOptionsMenu();

    }


}
