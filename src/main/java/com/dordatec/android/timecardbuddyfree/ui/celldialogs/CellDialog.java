/*
 * Base class for the cell-editing dialogs. It holds the keys shared by their argument bundles and
 * result intents, so sender and receiver use the same names.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

import androidx.fragment.app.DialogFragment;

public abstract class CellDialog extends DialogFragment {

    public static final String ARG_TITLE = "title";
    public static final String ARG_ID = "id";
    public static final String ARG_VALUE = "value";
    public static final String ARG_CLEAR = "clear";
    public static final String ARG_HINT = "hint";
    public static final String ARG_TYPE = "type";

    /**
     * Used by DualPenaltiesDialog for the two counts, both as arguments and as result extras.
     */
    public static final String ARG_DINNER_PENALTIES = "dinner_penalties";
    public static final String ARG_LUNCH_PENALTIES = "lunch_penalties";

    public static final String ARG_COPY_AUTOFILL = "copy_autofill";
}
