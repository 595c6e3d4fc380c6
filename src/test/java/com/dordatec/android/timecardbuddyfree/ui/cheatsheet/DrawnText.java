package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's canvas, keeping the text that views draw on any canvas, so a test can tell what a card was drawn with. */
@Implements(Canvas.class)
public class DrawnText extends ShadowLegacyCanvas {

	static final List<String> drawn = new ArrayList<>();

	@Implementation
	protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
		drawn.add(text.subSequence(start, end).toString());
		super.drawText(text, start, end, x, y, paint);
	}
}
