/*
 * Shows a titled value inside a vertical, padded LinearLayout and signals autofill status through
 * custom drawable states that the background drawable can react to. Either constructor inflates
 * R.layout.cell_button into the view and records the field ID, title, type and autofill-disabled
 * flag, taken from XML attributes or from arguments. Callers then push values and flags. Each flag
 * change posts refreshDrawableState, which makes onCreateDrawableState add at most one custom
 * state. An optional bitmap is stretched over the clip bounds before the layout's own drawing.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.ValueSource;

/**
 * Container that asserts a uniform format for interaction with data cells.
 */
public class CellButton extends LinearLayout {

    /**
     * Key under which CellHandler indexes this cell. It is null when the XML leaves out the
     * fieldID attribute.
     */
    String fieldID;
    String fieldTitle;
    String fieldType;
    /**
     * Cached value view, used by setDominant to recolour the value text.
     */
    TextView valueText;
    /**
     * Each array holds one custom state attribute. onCreateDrawableState merges at most one of
     * them, so it reserves exactly one extra slot.
     */
    private static final int[] STATE_AUTOFILL = { R.attr.state_autofill };
    private static final int[] STATE_AUTOFILL_MODE = { R.attr.state_autofill_mode };
    private static final int[] STATE_DISABLED = { R.attr.state_autofill_disabled };

    private boolean isAutofill = false;
    /**
     * Affects only the value text colour, not the drawable state.
     */
    private ValueSource dominantSource = ValueSource.SOURCE_TIMECARD;
    private boolean autofillMode = false;
    private boolean autofillDisabled = false;

    /**
     * Constructor for loading from layout XML
     */
    public CellButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The android:text attribute, a literal or a string resource, is used as the visible title
        // and is stored again as fieldTitle below.
        TypedArray text = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        String title = text.getString(0);
        // The TypedArray goes back to the pool, so it must not be read after this call.
        text.recycle();

        setLayoutAttributes(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the title and value views directly to it,
        // which lets findViewById below find them.
        inflater.inflate(R.layout.cell_button, this);

        TextView cellTitle = findViewById(R.id.title);
        valueText = findViewById(R.id.value);

        cellTitle.setText(title);

        // These attributes are read raw by namespace and name, so they come back as unresolved
        // attribute strings rather than through a styleable lookup.
        fieldID = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "fieldID");
        fieldTitle = title;
        fieldType = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "fieldType");
        String disabledStr = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "autofillDisabled");
        if (disabledStr != null) {
            // parseBoolean returns true only for "true", ignoring case. Any other string leaves
            // the flag false.
            autofillDisabled = Boolean.parseBoolean(disabledStr);
        }
    }

    /**
     * Constructor for dynamic instantiation
     */
    public CellButton(Context context, String id, String title, String type, boolean autofillDisabled) {
        super(context);
        setLayoutAttributes(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_button, this);

        TextView cellTitle = findViewById(R.id.title);
        valueText = findViewById(R.id.value);

        cellTitle.setText(title);

        fieldID = id;
        fieldTitle = title;
        fieldType = type;
        this.autofillDisabled = autofillDisabled;
    }

    void setLayoutAttributes(Context context) {
        TypedValue tv = new TypedValue();
        tv.data = 4;

        tv.type = TypedValue.TYPE_DIMENSION;
        // Converts 4 dp to pixels for the current screen. For example, at density 2.0 this gives
        // 8.0, which is cast to 8 px on every side.
        int padding = (int) tv.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tv.data, context.getResources().getDisplayMetrics());

        this.setOrientation(VERTICAL);
        this.setPadding(padding, padding, padding, padding);

        this.setBackgroundResource(R.drawable.autofillable_button_drawable);
        // State list animators exist only from API 21 onward, so older devices get the background
        // without an elevation animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.button_elevation));
        }
    }

    public void setValue(String value) {
        // A null value clears the visible value instead of failing.
        if (value == null)
            value = "";

        TextView tv = (TextView) findViewById(R.id.value);
        tv.setText(value);
    }

    public String getFieldID() {
        return fieldID;
    }

    public String getFieldTitle() {
        return fieldTitle;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * Only the visible title changes. getFieldTitle still returns the title given at construction.
     */
    public void setFieldTitle(String title) {
        if (title == null)
            title = "";
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(title);
    }

    public void setAutofill(boolean b) {

        isAutofill = b;
        // Posting defers the refresh to the view's message queue, so the new state shows on a
        // later pass rather than inside this call.
        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    public void setDominant(ValueSource source) {

        dominantSource = source;

        // SOURCE_DEFAULT values are drawn in the primary dark colour, and values from any other
        // source in black.
        if (dominantSource == ValueSource.SOURCE_DEFAULT) {
            valueText.setTextColor(getResources().getColor(R.color.material_primary_dark));
        } else {
            valueText.setTextColor(getResources().getColor(android.R.color.black));
        }

        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    /**
     * CellHandler.setAutofillMode calls this on every indexed cell at once.
     */
    void setAutofillMode(boolean mode) {
        autofillMode = mode;
        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    /**
     * The states follow a fixed order of precedence. In autofill mode, the disabled state wins,
     * then the autofill state, then the plain mode state. Outside autofill mode, only the autofill
     * state can apply and autofillDisabled is ignored. For example, mode on, not disabled and
     * autofilled gives state_autofill.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        if (autofillMode) {
            if (autofillDisabled) {
                final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, STATE_DISABLED);
                return drawableState;
            } else if (isAutofill) {
                final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, STATE_AUTOFILL);
                return drawableState;
            } else {
                final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, STATE_AUTOFILL_MODE);
                return drawableState;
            }
        } else {
            if (isAutofill) {
                final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, STATE_AUTOFILL);
                return drawableState;
            } else {
                return super.onCreateDrawableState(extraSpace);
            }
        }
    }

    /**
     * The cell owns this bitmap. Replacing it recycles the previous one, so a caller must not draw
     * with an old bitmap after handing over a new one.
     */
    Bitmap bitmap;

    @Override
    protected void onDraw(Canvas canvas) {

        if (bitmap != null) {
            Rect clipB = canvas.getClipBounds();
            Rect b = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The whole bitmap is scaled to the clip bounds. For example, a 100x50 bitmap in a
            // 200x100 clip is doubled on both axes. The children are drawn after onDraw, so they
            // appear on top of it.
            canvas.drawBitmap(bitmap, b, clipB, new Paint());
        }
        super.onDraw(canvas);
    }

    public void setBitmap(Bitmap map) {
        // Passing null recycles the current bitmap and stops any bitmap from being drawn.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = map;
    }

    public boolean isAutofillDisabled() {
        return this.autofillDisabled;
    }
}
