/*
 * Package-private map from element name to string value; unset names read as null, and setting a
 * name again replaces its value.
 */
package com.dordatec.android.timecardbuddyfree.data;

import java.util.HashMap;

//Element map: for holding values

public class ElementMap {
    HashMap<String, String> elements = new HashMap<String, String>();

    void setValue(String elem, String value) {
        elements.put(elem,value);
    }

    String getValue(String elem) {
        return elements.get(elem);
    }
}
