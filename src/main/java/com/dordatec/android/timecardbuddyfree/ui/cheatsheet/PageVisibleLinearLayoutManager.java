/*
 * Lets a RecyclerView's linear layout be switched off while its page is hidden. setPageVisible
 * requests a new layout only when the flag actually changes, and while it is false the layout pass
 * recycles every child instead of laying any out.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageVisibleLinearLayoutManager extends LinearLayoutManager {
    private boolean pageVisible = true;

    public PageVisibleLinearLayoutManager(Context context) {
        super(context);
    }

    public PageVisibleLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PageVisibleLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    void setPageVisible(boolean visible) {
        boolean changed = (pageVisible != visible);
        pageVisible = visible;

        if (changed)
            requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (pageVisible) {
            super.onLayoutChildren(recycler, state);
        } else {
            // if page is hidden, remove all views
            removeAndRecycleAllViews(recycler);
        }
    }
}
