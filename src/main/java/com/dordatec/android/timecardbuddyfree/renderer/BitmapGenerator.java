/*
 * Renders one timecard page as a bitmap. It copies the template background onto a new surface of
 * the same size, draws each field's text into its template bounds, and then draws up to two stored
 * signature images on top. Text is sized in two passes over the fields. The first pass records the
 * smallest fitting size for each size class, and the second draws with that shared size, so fields
 * in one class match. Weekday-named fields are remapped to day slots relative to the week-ending
 * day before lookup.
 */
package com.dordatec.android.timecardbuddyfree.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardDisplay;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.renderer.customrenderers.ValueRenderer;
import com.dordatec.android.timecardbuddyfree.templates.TimecardTemplate;

public class BitmapGenerator {

    Timecard timecard;
    TimecardTemplate template;
    TimecardDatabaseV2 timecardDatabaseV2 = Shared.instance.timecardDatabase;
    Context context;
    int textHeight = 144;
    /**
     * Holds the minimum text size for each size class; drawValues fills it in its first pass and
     * reads it in its second.
     */
    SizeClassManager mSizeClassManager = new SizeClassManager();
    Defaults defaults;

    /**
     * Builds a one-use generator and returns its page, so size-class minimums from one page never
     * carry into another.
     */
    public static Bitmap drawPage (Timecard timecard, Defaults defaults, TimecardTemplate template, Context context) {
        BitmapGenerator bitmapGenerator = new BitmapGenerator(timecard, defaults, template, context);
        return bitmapGenerator.drawPage();
    }

    public BitmapGenerator(Timecard timecard, Defaults defaults, TimecardTemplate template, Context context) {
        super();
        this.timecard = timecard;
        this.template = template;
        this.context = context;
        this.defaults = defaults;
    }

    Bitmap drawPage () {
        Bitmap  drawingSurface = null;
        Bitmap background = template.getBitmap();
        Canvas canvas = null;
        Paint paint;

            // RGB_565 has no alpha channel, so the surface is opaque, and the background drawn at
            // the origin fills it exactly.
            drawingSurface = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.RGB_565);
        canvas = new Canvas(drawingSurface);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        // The background is drawn first, then values, then signatures, so a signature that
        // overlaps a value covers it.
        canvas.drawBitmap(background, 0, 0, paint);


        drawValues(canvas);
        drawSignatures(canvas);
        return drawingSurface;
    }

    /**
     * Returns null for a null or empty lookup result, which drawValues treats as nothing to draw.
     */
    String getValue (String field) {
        if (field.startsWith("sunday") || field.startsWith("monday") || field.startsWith("tuesday") || field.startsWith("wednesday") || field.startsWith("thursday") || field.startsWith("friday") || field.startsWith("saturday")) {
            field = getWeekday(field);
        }
        String text = TimecardDisplay.getComboForField(timecard, defaults, field);
        if (text != null && !text.isEmpty()) {
            return text;
        }
        return null;
    }

    String getWeekday (String field) {
        // The field must contain an underscore. The text before it is the weekday, and the rest,
        // underscore included, is kept as the suffix.
        String weekday = field.substring(0, field.indexOf("_"));

        int day = 0;
        int offset = 0;

        switch (weekday) {
            case "sunday":    day = 1; break;
            case "monday":    day = 2; break;
            case "tuesday":    day = 3; break;
            case "wednesday":    day = 4; break;
            case "thursday":    day = 5; break;
            case "friday":    day = 6; break;
            case "saturday":   day = 7; break;
        };

        // Maps the week-ending day to slot 7. For example, monday (2) with a week-ending day of 7
        // gives 2-7+7 = 2, so monday_x becomes day2_x; with a week-ending day of 3 it gives 6.
        // Sunday (1) with a week-ending day of 1 gives 7, which stays as is because only values
        // above 7 wrap.
        offset = day - timecard.getWeekEnding().getDayOfTheWeek() + 7;
        if (offset > 7) {offset -= 7;}

        return "day" + offset + field.substring(field.indexOf("_"));
    }

    void drawValues (Canvas canvas) {
        // First pass: measure each field that has a value and a size class, keeping the smallest
        // size per class.
        for (String field : template.fields()) {
            String value = getValue(field);
            if (value == null || template.getSizeClass(field) == null) {
                continue;
            }

            if (template.getValueType(field).equals("month_day")) {
                mSizeClassManager.putSize(template.getSizeClass(field), ValueRenderer.sharedInstance().getTextSizeV2(context, value, template.getBounds(field), true));
            } else {
                mSizeClassManager.putSize(template.getSizeClass(field), ValueRenderer.sharedInstance().getTextSizeV2(context, value, template.getBounds(field)));
            }
        }

        for (String field : template.fields()) {
            String value = getValue(field);
            String sizeClass = template.getSizeClass(field);
            Integer size = mSizeClassManager.getSize(sizeClass);

            String options = "";
            if (template.textOptions().get(field) != null) {
                options = template.textOptions().get(field);
            }

            if (value == null) {
                continue;
            }

            // A field in a measured size class uses the shared minimum; a field without a class is
            // measured for its own bounds alone.
            if (sizeClass != null && size != null) {
                ValueRenderer.sharedInstance().renderV2(context, value, canvas, template.getBounds(field), mSizeClassManager.getSize(template.getSizeClass(field)), options);
            } else {
                ValueRenderer.sharedInstance().renderV2(context, value, canvas, template.getBounds(field), ValueRenderer.sharedInstance().getTextSizeV2(context, value, template.getBounds(field)), options);
            }
        }


    }








    /**
     * Signatures 1 and 2 come from the database and go into the signature1 and signature2 boxes.
     * Each is anchored at the box's top-left and scaled to the box height with its aspect ratio
     * kept.
     */
    void drawSignatures(Canvas canvas) {
        Bitmap signature;
        Paint paint;

        {
            signature = timecardDatabaseV2.signatureForTimecard(timecard, 1);
            if (signature != null) {
                TextPaint textPaint = new TextPaint();
                paint = textPaint;
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                textPaint.setTextSize(36);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                textPaint.setTextAlign(Paint.Align.LEFT);

                int x1 = template.getX1("signature1");
                int y1 = template.getY1("signature1");
                template.getX2("signature1");
                int height = template.getY2("signature1") - y1;
                // Width comes from the aspect ratio, not the box's right edge: a 600x200 signature
                // in a box 100 high is drawn 300 wide, even if the box is narrower.
                float width = (float) height * signature.getWidth()/signature.getHeight();

                Rect drawDestination = new Rect(x1,y1,x1+(int)width,y1+height);

                canvas.drawBitmap(signature,new Rect(0,0,signature.getWidth(),signature.getHeight()),drawDestination,paint);

                // Frees the pixel memory after the single draw; the bitmap can't be used
                // afterward.
                signature.recycle();
            }
        }



        {

            signature = timecardDatabaseV2.signatureForTimecard(timecard, 2);
            if (signature != null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                paint.setColor(Color.BLACK);

                paint.setStyle(Paint.Style.FILL);
                int x1 = template.getX1("signature2");
                int y1 = template.getY1("signature2");
                template.getX2("signature2");
                int height = template.getY2("signature2") - y1;
                // The multiply and divide happen in int before conversion, so the fraction is
                // dropped: height 100 with a 601x200 image gives 300, not 300.5.
                float width = height * signature.getWidth()/signature.getHeight();

                Rect drawDestination = new Rect(x1,y1,x1+(int)width,y1+height);

                canvas.drawBitmap(signature,new Rect(0,0,signature.getWidth(),signature.getHeight()),drawDestination,paint);

                signature.recycle();
            }
        }
    }


}
