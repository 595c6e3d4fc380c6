/*
 * Adds the custom autofill drawable state to a LinearLayout whenever its flag is set. The flag
 * starts true, so a new layout reports the state from its first state build. setAutofill posts a
 * refresh, so a change shows on a later pass rather than at once.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dordatec.android.timecardbuddyfree.R;

public class CellButtonLayout extends LinearLayout {
    private static final int[] STATE_AUTOFILL = {
            R.attr.state_autofill
    };

    /**
     * Starts true, so the autofill state applies until setAutofill(false) is called.
     */
    private boolean isAutofill = true;

    public CellButtonLayout(Context context) {
        super(context);
    }

    public CellButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CellButtonLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    void setAutofill(boolean b) {
        isAutofill = b;
        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // The extra slot holds the single merged state attribute. When the flag is off, the base
        // states are returned unchanged.
        if (isAutofill) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_AUTOFILL);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }
}
