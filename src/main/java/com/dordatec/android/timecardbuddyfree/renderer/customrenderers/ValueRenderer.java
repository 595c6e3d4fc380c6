/*
 * Sizes text values and draws them into rectangles on a canvas. getTextSizeV2 inflates
 * render_layout into a throwaway FrameLayout and shrinks the text size until the measured layout
 * fits the bounds. renderV2 inflates the same layout at the chosen size, lays it out to the exact
 * bounds and draws its drawing cache. The two must agree on the layout and the 1px margin for the
 * chosen size to fit when drawn. One instance can be shared through sharedInstance, and its
 * textPaint keeps its size between getTextSize calls.
 */
package com.dordatec.android.timecardbuddyfree.renderer.customrenderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dordatec.android.timecardbuddyfree.R;

public class ValueRenderer {

	TextPaint textPaint;
	
	/**
	 * Pixels kept clear on the left and right; every width here subtracts it twice.
	 */
	int margin = 1;
	boolean center = true;
	
	private static ValueRenderer instance;
	public ValueRenderer()
	{
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setDither(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}
	
	public static ValueRenderer sharedInstance()
	{
		if(instance == null)
		{
			instance = new ValueRenderer();
		}
		
		return instance;
	}
	
	
	
	// Responsible for sizing the font so it fits inside the bounding box.
	public int getTextSize(String value, Rect bounds)
	{
		int availHeight = 144;
		float boundWidth = bounds.width();
		float boundHeight = bounds.height();
		float pad = 4;
		while (textPaint.measureText(value) > (boundWidth - pad) || availHeight > boundHeight - 1) {
			if (availHeight <= 12) {
				break;
			}
			availHeight -= 2;
			textPaint.setTextSize(availHeight);
		}

		return availHeight;
	}
	
	public int getTextSizeV2(Context context, String value, Rect bounds)
	{
		return getTextSizeV2(context,value,bounds,false);
	}
	
	public int getTextSizeV2(Context context, String value, Rect bounds, boolean oneline)
	{
		// Starts at 144px and steps down 1px at a time, so the result is the largest size that
		// fits, found by remeasuring.
		int availHeight = 144;
		float boundWidth = bounds.width() - (margin*2);
		float boundHeight = bounds.height();
		
		FrameLayout tmpLayout = new FrameLayout(context);
		LayoutInflater.from(context).inflate(R.layout.render_layout, tmpLayout);
		AppCompatTextView tv = ((AppCompatTextView) tmpLayout.getChildAt(0));
		tv.setText(value);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, availHeight);
		
		
		
		// Width is capped at the inner width so long text wraps, and height is unbounded so the
		// measured height shows any overflow.
		tmpLayout.measure(
				
				View.MeasureSpec.makeMeasureSpec(bounds.width() - (margin*2), View.MeasureSpec.AT_MOST),
				
				
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				);
		
		// The 12px floor limits only the fit check. With oneline set, shrinking continues while
		// the text wraps, even below 12; the value's own line breaks are not wrapping.
		while ((tmpLayout.getMeasuredWidth() > boundWidth || tmpLayout.getMeasuredHeight() > boundHeight) && availHeight > 12 || (oneline && tv.getLineCount()>value.split("\n", -1).length)) {
			
			availHeight -= 1;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, availHeight);
			
			tmpLayout.measure(
					
					View.MeasureSpec.makeMeasureSpec(bounds.width() - (margin*2), View.MeasureSpec.AT_MOST),
					
					
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
					);
		}

		return availHeight; 
	}
	
	/**
	 * textSize is normally the value from getTextSizeV2 for the same text and bounds, so the
	 * inflated layout fits.
	 */
	public void renderV2(Context context, String value, Canvas canvas, Rect bounds, int textSize, String type)
	{
		FrameLayout tmpLayout = new FrameLayout(context);
		LayoutInflater.from(context).inflate(R.layout.render_layout, tmpLayout);
		AppCompatTextView tv = ((AppCompatTextView) tmpLayout.getChildAt(0));
		tv.setText(value);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		if(! type.isEmpty())
		{
			System.out.println(type);
		}
		
		// Only types containing "left" change the gravity, and only on API 17 and later; every
		// other type keeps the layout's own gravity.
		if(type.contains("left") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
		{
			tv.setGravity(2);
		}
		
		
		
		// Enabled before measure and layout so getDrawingCache can build the bitmap from the
		// laid-out view.
		tmpLayout.setDrawingCacheEnabled(true);
		// Measured and laid out at exactly the inner size, so the cached bitmap fills the box
		// minus the margins.
		tmpLayout.measure(
				
				View.MeasureSpec.makeMeasureSpec(bounds.width() - (margin*2), View.MeasureSpec.EXACTLY),
				
				
				View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY)
				);
		
		tmpLayout.layout(0, 0, bounds.width() - (margin*2), bounds.height());
		
		Paint p = new Paint();
		Bitmap b = tmpLayout.getDrawingCache();
		canvas.drawBitmap(b, bounds.left + margin, bounds.top, p);
		
		
		// Turned off only after the bitmap has been drawn onto the target canvas.
		tmpLayout.setDrawingCacheEnabled(false);
	}
}
