/*
 * Describes one card layout: its field names; each field's corner coordinates, bounds, value type,
 * default text size and size class; the layout's default values and text options; and the card's
 * bitmap.
 */
package com.dordatec.android.timecardbuddyfree.templates;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;
import java.util.Map;

public interface TimecardTemplate {
	public List<String> fields();

	public Integer getX1(String field);

	public Integer getY1(String field);

	public Integer getX2(String field);

	public Integer getY2(String field);

	public boolean hasDailyPage();

	public Rect getBounds(String field);

	public String getValueType(String field);

	public Integer getDefaultTextSize(String field);

	public String getSizeClass(String field);

	public Map<String, String> defaultValues();

	public Map<String, String> textOptions();

	public Bitmap getBitmap();
}
