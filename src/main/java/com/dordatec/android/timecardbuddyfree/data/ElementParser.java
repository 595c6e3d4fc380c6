/*
 * Converts an Element's value between user input and stored form, using the TypeParser chosen by
 * an element type string. setValue passes the input through inputToStored and writes the result
 * into the wrapped Element in place. getDisplayString reverses this with storedToOutput, either
 * for the wrapped Element or, in the static form, for a bare string.
 */
package com.dordatec.android.timecardbuddyfree.data;

import com.dordatec.android.timecardbuddyfree.data.typeparsers.TypeParser;
import com.dordatec.android.timecardbuddyfree.data.typeparsers.TypeParserFactory;

public class ElementParser {
    Element element;

    public static String getDisplayString(String inputString, String elemType) {
        TypeParser parser = TypeParserFactory.parserForType(elemType);
        return parser.storedToOutput(inputString);
    }

    public ElementParser(Element e) {
        element=e;
    }

    public void setValue(String inputString, String elemType) {
        TypeParser parser = TypeParserFactory.parserForType(elemType);
        element.value = parser.inputToStored(inputString);
        System.out.println("InputToStandard "+inputString + "   " + element.value);
    }

    public String getDisplayString(String elemType) {
        TypeParser parser = TypeParserFactory.parserForType(elemType);
        return parser.storedToOutput(element.value);
    }

}
