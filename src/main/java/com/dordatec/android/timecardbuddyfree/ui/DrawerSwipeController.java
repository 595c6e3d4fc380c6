package com.dordatec.android.timecardbuddyfree.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a drawer row to the left reveals a delete button at its right end; a tap on the button
 * reports the row through onRightClicked. Card rows of the expanded group can be dragged inside
 * the group; itemMoved gets indexes inside the group.
 */
public class DrawerSwipeController extends ItemTouchHelper.Callback {

    public interface SwipeControllerActions {
        void onRightClicked(int position);
        void onLeftClicked(int position);
        void itemMoved(int from, int to);
    }

    static final float BUTTON_WIDTH = 300;

    SwipeControllerActions actions;
    RecyclerView recyclerView;
    RecyclerView.ViewHolder openHolder = null;
    RectF buttonRect = null;
    int dragOffset = 0;
    boolean dragged = false;

    public DrawerSwipeController(SwipeControllerActions actions) {
        this.actions = actions;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = viewHolder instanceof NavigationDrawerFragment.CardsAdapter.CardHolder
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, openHolder == null ? ItemTouchHelper.LEFT : 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Card rows follow their group's header, so the first card's position is the offset.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
            dragOffset = viewHolder.getAdapterPosition()
                    - ((NavigationDrawerFragment.CardsAdapter.CardHolder) viewHolder).cardIndex;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (!(target instanceof NavigationDrawerFragment.CardsAdapter.CardHolder))
            return false;
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        actions.itemMoved(from - dragOffset, to - dragOffset);
        recyclerView.getAdapter().notifyItemMoved(from, to);
        dragged = true;
        return true;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rebinds the rows so each holds its new index after a drag.
        if (dragged) {
            dragged = false;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** The row stays swiped out, with the delete button painted in its place, until close(). */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        openHolder = viewHolder;
        if (recyclerView != null)
            recyclerView.invalidate();
    }

    public boolean isOpen() {
        return openHolder != null;
    }

    public void close() {
        if (openHolder == null)
            return;
        int position = openHolder.getAdapterPosition();
        openHolder = null;
        buttonRect = null;
        if (recyclerView != null && position != RecyclerView.NO_POSITION)
            recyclerView.getAdapter().notifyItemChanged(position);
    }

    public void onDraw(Canvas c) {
        if (openHolder == null)
            return;
        View row = openHolder.itemView;
        buttonRect = new RectF(row.getRight() - BUTTON_WIDTH, row.getTop(), row.getRight(), row.getBottom());
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(buttonRect, p);
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(40);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText("DELETE", buttonRect.centerX(), buttonRect.centerY() - (p.ascent() + p.descent()) / 2, p);
    }

    void listenTo(RecyclerView rv) {
        if (recyclerView == rv)
            return;
        recyclerView = rv;
        rv.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // A touch going down on the button is taken from the rows; the rest of it, with its
            // ACTION_UP, then comes to onTouchEvent. A touch going down on the list keeps the
            // drawer from taking a leftward swipe as its own "close".
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                return openHolder != null && buttonRect != null && buttonRect.contains(e.getX(), e.getY());
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP && onInterceptTouchEvent(rv, e)) {
                    int position = openHolder.getAdapterPosition();
                    close();
                    actions.onRightClicked(position);
                }
            }
        });
    }
}
