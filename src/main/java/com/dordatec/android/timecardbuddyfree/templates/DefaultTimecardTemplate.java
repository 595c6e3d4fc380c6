/*
 * Answers layout questions about a timecard template by passing each field-name lookup to
 * fieldParser, which a subclass must set before any method here is called. getBounds combines the
 * four parsed corner coordinates into a Rect. fields copies the parsed ids into a new list whose
 * order follows the HashMap. Every template of this kind reports a daily page.
 */
package com.dordatec.android.timecardbuddyfree.templates;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** Fields with id */
public abstract class DefaultTimecardTemplate implements TimecardTemplate {

	protected AbstractFieldParser fieldParser;



	public List<String> fields()
	{
		return new ArrayList<String>(fieldParser.getFields().keySet());
	}

	/**
	 * The four Integers are unboxed into the Rect constructor, so a field missing any coordinate
	 * throws NullPointerException. For example, x1=10, y1=20, x2=110, y2=50 gives a 100x30
	 * rectangle.
	 */
	public Rect getBounds(String fieldName)
	{
		Rect bounds = new Rect(fieldParser.getX1(fieldName),
				fieldParser.getY1(fieldName),
				fieldParser.getX2(fieldName),
				fieldParser.getY2(fieldName));

		return bounds;
	}
	public Integer getX1(String fieldName)
	{
		return fieldParser.getX1(fieldName);
	}
	public Integer getY1(String fieldName)
	{
		return fieldParser.getY1(fieldName);
	}
	public String getValueType(String fieldName)
	{
		return fieldParser.getType(fieldName);
	}

	@Override
	public Integer getX2(String fieldName)
	{
		return fieldParser.getX2(fieldName);
	}
	@Override
	public Integer getY2(String fieldName)
	{
		return fieldParser.getY2(fieldName);
	}
	@Override
	public Integer getDefaultTextSize(String fieldName)
	{
		return fieldParser.defaultTextSize(fieldName);
	}

	public String getSizeClass(String fieldName)
	{
		return fieldParser.textSizeClass(fieldName);
	}

	public boolean hasDailyPage()
	{
		return true;
	}


}
