/*
 * Reads field definitions from the XML that a subclass supplies through getParserForResource. The
 * result is seven maps keyed by field id: type, the four corner coordinates, default text size and
 * size class. Parsing is lazy: any getter whose map is still null runs generateFields, which fills
 * every map in one pass, so later getters just look up their map. Absent or empty attributes leave
 * no entry, so those getters return null.
 */
package com.dordatec.android.timecardbuddyfree.templates;

import android.content.res.Resources;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Subclasses are setup to return an XmlPullParser. This gives field details like type, position, defaults, etc */
public abstract class AbstractFieldParser {
	protected Resources resources;
	
	HashMap<String, String> fields;
	HashMap<String, Integer> x1s;
	HashMap<String, Integer> y1s;
	HashMap<String, Integer> x2s;
	HashMap<String, Integer> y2s;
	HashMap<String, Integer> defaultTextSize;
	HashMap<String, String> sizeClasses;
	
	abstract protected XmlPullParser getParserForResource();
	
	
	public HashMap<String,String> getFields()
	{
		if(fields == null)
		{
			generateFields();
		}
		
		return fields;
	}
	
	public String getType(String fieldName)
	{
		if(fields == null)
		{
			generateFields();
		}
		return fields.get(fieldName);
	}
	
	
	public Integer getX1(String fieldName)
	{
		if(x1s == null)
		{
			generateFields();
		}
		return x1s.get(fieldName);
	}
	public Integer getY1(String fieldName)
	{
		if(y1s == null)
		{
			generateFields();
		}
		return y1s.get(fieldName);
	}
	public Integer getX2(String fieldName)
	{
		if(x2s == null)
		{
			generateFields();
		}
		return x2s.get(fieldName);
	}
	public Integer getY2(String fieldName)
	{
		if(y2s == null)
		{
			generateFields();
		}
		return y2s.get(fieldName);
	}
	public Integer defaultTextSize(String fieldName)
	{
		if(defaultTextSize == null)
		{
			generateFields();
		}
		return defaultTextSize.get(fieldName);
	}
	
	public String textSizeClass(String fieldName)
	{
		if(sizeClasses == null)
		{
			generateFields();
		}
		return sizeClasses.get(fieldName);
	}
	
	/**
	 * All maps are assigned before parsing starts. A non-numeric attribute throws
	 * NumberFormatException out of the calling getter, and later getters then see the maps as they
	 * were at that point without parsing again. XML and IO errors are printed, and parsing stops
	 * with what was read so far.
	 */
	private void generateFields()
	{
		XmlPullParser xmlpp = getParserForResource();
		
		fields = new HashMap<String, String>();
		x1s = new HashMap<String, Integer>();
		y1s = new HashMap<String, Integer>();
		x2s = new HashMap<String, Integer>();
		y2s = new HashMap<String, Integer>();
		defaultTextSize = new HashMap<String, Integer>();
		sizeClasses = new HashMap<String, String>();

		try {
			while (true) {
				int event = xmlpp.next();
				if (event == XmlPullParser.END_DOCUMENT) {
					break;
				}

				// Only start tags matter; text, end tags and other events are passed over.
				if (xmlpp.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String currentTag = xmlpp.getName();

				// Only "field" tags are read; "textsize" tags and any other tag names add nothing.
				if (currentTag.equals("field")) {
					String id = xmlpp.getAttributeValue(null, "id");
					String type = xmlpp.getAttributeValue(null, "type");
					String x1 = xmlpp.getAttributeValue(null, "x1");
					String y1 = xmlpp.getAttributeValue(null, "y1");
					String x2 = xmlpp.getAttributeValue(null, "x2");
					String y2 = xmlpp.getAttributeValue(null, "y2");
					String textSize = xmlpp.getAttributeValue(null, "textSize");
					String sizeClass = xmlpp.getAttributeValue(null, "sizeClass");
					
					
					
					
					// The type is stored even when null, so the id still appears in getFields. A
					// repeated id overwrites the earlier values.
					fields.put(id, type);
					
					if(x1 != null && !x1.isEmpty())
					{
						x1s.put(id, Integer.parseInt(x1));
					}
					
					if(y1 != null && !y1.isEmpty())
					{
						y1s.put(id, Integer.parseInt(y1));
					}
					
					if(x2 != null && !x2.isEmpty())
					{
						x2s.put(id, Integer.parseInt(x2));
					}
					
					if(y2 != null && !y2.isEmpty())
					{
						y2s.put(id, Integer.parseInt(y2));
					}
					
					if(textSize != null && !textSize.isEmpty())
					{
						defaultTextSize.put(id, Integer.parseInt(textSize));
					}
					if(sizeClass != null && !sizeClass.isEmpty())
					{
						sizeClasses.put(id, sizeClass);
					}
					
				}
				else if(currentTag.equals("textsize"))
				{
					
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Advances past the current element and all its children by counting nesting depth until the
	 * matching end tag. The parser must be on a start tag, or it throws IllegalStateException.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
	
}
