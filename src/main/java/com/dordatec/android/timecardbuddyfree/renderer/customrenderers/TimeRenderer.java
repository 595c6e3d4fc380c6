/*
 * Draws a time of day onto a canvas, fitted inside a target rectangle. render turns a four-digit
 * 24-hour string into a five-character 12-hour form. It draws the first two characters at text
 * size 30 and the rest at size 20 into an offscreen bitmap. getScaledMatrix then centers that
 * bitmap on the target rectangle and scales it by one factor, so it fits without stretching.
 * render2 is a separate path that lays out a TextView to the bounds and draws its drawing cache.
 */
package com.dordatec.android.timecardbuddyfree.renderer.customrenderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public class TimeRenderer {

	/**
	 * Sizes the TextView to the bounds but places it at 0,0, then draws its cached bitmap with its
	 * top-left corner at the bounds' top-left corner.
	 */
	public void render2(String timeString, Canvas canvas, Rect bounds, Context context)
	{
		TextView tv = new TextView(context);
		tv.setVisibility(View.VISIBLE);
		tv.layout(0, 0, bounds.width(), bounds.height());
		
		tv.setText(timeString);
		
		tv.setDrawingCacheEnabled(true);
		Bitmap b = tv.getDrawingCache();
		
		canvas.drawBitmap(b, bounds.left, bounds.top, null);
	}
	
	/**
	 * Relies on convertStandardToAMPM returning exactly five characters: "1430" becomes " 230p",
	 * which splits into the hour " 2" and the rest "30p".
	 */
	public void render(String timeStringRaw, Canvas canvas, Rect bounds, Context context)
	{
		String timeString = convertStandardToAMPM(timeStringRaw);
		String hourString = timeString.substring(0, 2);
		String minString = timeString.substring(2, 5);
		
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setDither(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		int topSize = 30;
		int botSize = 20;
		
		textPaint.setTextSize(topSize);
		float width1 = textPaint.measureText(hourString);
		textPaint.setTextSize(botSize);
		float width2 = textPaint.measureText(minString);
		
		// When the hour is one digit, it is padded with a leading space; drawing 5px further left
		// trims some of that blank from the bitmap.
		float extraoffset = 0;
		
		// The bitmap is exactly as wide as the two measured pieces and 35px tall, with the
		// baseline at 30.
		int width = (int) (width1 + width2);
		int height = 35;
		
		Bitmap localbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(localbmp);
		
		float top = 30;
		float offset = 0;
		
		if(hourString.charAt(0) == ' ')
		{
			extraoffset = -5;
		}
		
		textPaint.setTextSize(topSize);
		c.drawText(hourString, extraoffset + offset, top, textPaint);
		
		textPaint.setTextSize(botSize);
		c.drawText(minString, extraoffset + offset + width1, top, textPaint);
		
		
		// The clip bounds of a fresh canvas on a bitmap are the bitmap's full rectangle, so this
		// is the source size that getScaledMatrix scales from.
		Matrix resizeMatrix = getScaledMatrix(c.getClipBounds(), bounds, timeString);
		
		canvas.drawBitmap(localbmp, resizeMatrix, textPaint);
	}
	
	/**
	 * Moves the source center onto the dest center, then scales about the dest center by the
	 * smaller ratio. For example, a 100x35 source in a 50x50 dest gives ratios 0.5 wide and about
	 * 1.43 high, so it scales by 0.5 and fits the width.
	 */
	Matrix getScaledMatrix(Rect source, Rect dest, String timeString)
	{
		Matrix transforms = new Matrix();
		
		float hRatio = (float)dest.height() / (float)source.height();
		float wRatio = (float)dest.width() / (float)source.width();
		
		if(timeString != null && !timeString.isEmpty())
		{
			System.out.println("Translate ("+timeString+"):" + (dest.centerX() - source.centerX()) +", "+(dest.centerY() - source.centerY()));
			System.out.println("Ratio: " + hRatio +", "+wRatio);
		}
		transforms.postTranslate(dest.centerX() - source.centerX(), dest.centerY() - source.centerY());
		
		if(hRatio < wRatio)
		{
			transforms.postScale(hRatio, hRatio, dest.centerX(), dest.centerY());
		}
		else
		{
			transforms.postScale(wRatio, wRatio, dest.centerX(), dest.centerY());
		}
		return transforms;
	}
	
	/**
	 * Expects at least four leading digits (HHMM), or parseInt throws. Hour 0 becomes "12" with
	 * "a", and hour 12 stays "12" with "p". Single-digit hours get a leading space: "0905" becomes
	 * " 905a" and "0005" becomes "1205a", so hours 0 to 23 always give five characters.
	 */
	String convertStandardToAMPM(String time)
	{
		int hour = Integer.parseInt(time.substring(0,2));
		int minute = Integer.parseInt(time.substring(2,4));
		String tail = "a";
		if(hour < 12)
		{
			tail = "a";
		}
		else
		{
			tail = "p";
		}
		if(hour > 12)
		{
			hour = hour - 12;
		}
		
		String hourString = "";
		if(hour == 0)
		{
			hourString = "12";
		}
		else if(hour < 10)
		{
			hourString = " "+hour;
		}
		else
		{
			hourString = ""+hour;
		}
		
		String minString;
		if(minute < 10)
		{
			minString = "0"+minute;		
		}
		else
		{
			minString = ""+minute;
		}
		
		return hourString + minString + tail;
	}
	
}
