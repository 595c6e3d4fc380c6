/*
 * Holds one serializable string value; the copy constructor shares that string, which is
 * immutable.
 */
package com.dordatec.android.timecardbuddyfree.data;

import java.io.Serializable;

public class Element implements Serializable {
    private static final long serialVersionUID = 2393503922890445879L;
    public String value;

    public Element() {
    }

    public Element(Element e) {
        value = e.value;
    }

}
