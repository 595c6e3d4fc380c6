/*
 * Chooses which dialog edits a cell from the cell's type string, passing the title, value and id
 * through to it.
 */
package com.dordatec.android.timecardbuddyfree.ui.celldialogs;

public class CellDialogFactory {


    public CellDialog dialogForCellType(String type, String title, String value, String id, String hint) {

        // A null value becomes "". Dialogs such as CheckBoxDialog call value.equals directly, so
        // they rely on a non-null value.
        if (value == null) {
            value = "";
        }

        CellDialog dialog = null;

        // A null type, "text" and "dollar" all get the plain text dialog, as does any type not
        // listed below. Only "num" is given the hint.
        if (type == null || type.equals("text") || type.equals("dollar")) {
            dialog = TextDialogFragment.newInstance(title, value, id);
        } else if (type.equals("daily_notes")) {
            dialog = DailyNotesDialog.newInstance(title, value, id);
        } else if (type.equals("paragraph")) {
            dialog = ParagraphDialogFragment.newInstance(title, value, id);
        } else if (type.equals("date")) {
            dialog = CalendarDialogFragment.newInstance(title, value, id);
        } else if (type.equals("time")) {
            dialog = TimeDialogFragment.newInstance(title, value, id);
        } else if (type.equals("social_security")) {
            dialog = SSNDialogFragment.newInstance(title, value, id);
        } else if (type.equals("num")) {
            dialog = NumberDialogFragment.newInstance(title, value, id, hint);
        } else if (type.equals("production_autofill")) {
            dialog = PictureAutofillDialogFragment.newInstance(title, value, id);
        } else if (type.equals("check")) {
            dialog = CheckBoxDialog.newInstance(title, value, id);
        } else {
            dialog = TextDialogFragment.newInstance(title, value, id);
        }

        return dialog;
    }
}
