/*
 * TextView carrying a header ID, used by CellHandler as its lookup key. Headers never given an ID
 * all share the empty key, so only one of them stays indexed.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text header identified by a header ID
 */
public class HeaderView extends AppCompatTextView {

    String headerID = "";

    public HeaderView(Context context) {
        super(context);
    }

    public void setHeaderID(String headerID) {
        this.headerID = headerID;
    }

    public String getHeaderID() {
        return headerID;
    }
}
