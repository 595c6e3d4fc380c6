/*
 * Maps a field's value type name, ignoring case, to a parser: "date" and "time" get their own, and
 * anything else, null included, gets TextParser.
 */
package com.dordatec.android.timecardbuddyfree.data.typeparsers;

public class TypeParserFactory {
	public static TypeParser parserForType(String type){
		if(type==null || type.equalsIgnoreCase("text"))
			return new TextParser();
		else if(type.equalsIgnoreCase("date"))
			return new CalendarParser();
		else if(type.equalsIgnoreCase("time"))
			return new TimeParser();
		else
			return new TextParser();
	}
}
