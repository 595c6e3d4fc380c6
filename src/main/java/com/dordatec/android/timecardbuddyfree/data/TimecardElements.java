/*
 * Wraps a public map from field name to Element that callers may use directly or through the get,
 * add and remove helpers.
 */
package com.dordatec.android.timecardbuddyfree.data;

import java.io.Serializable;
import java.util.HashMap;

// Holds the timecard's elements, keyed by form field name
// Copy constructor copies each element
public class TimecardElements implements Serializable {
	
	private static final long serialVersionUID = 1859961492659623197L;
	public HashMap<String, Element> elements;
	
	public TimecardElements(TimecardElements src){
		elements = new HashMap<String, Element>();
		for (String key:src.elements.keySet()) {
			elements.put(key, new Element(src.elements.get(key)));
			// Each copied key and value is printed to standard output; a null element in src would
			// throw here when its value is read.
			System.out.println("Copying: " + key + "/" + src.elements.get(key).value);
		}
	}

	public TimecardElements() {
		elements = new HashMap<String, Element>();		
	}
	
	public Element getElement (String key) {
		return elements.get(key);
	}
	
	/**
	 * Replaces any element already under the key with a fresh empty one and returns that new
	 * element.
	 */
	public Element addElement (String key) {
		Element element = new Element();
		elements.put(key, element);
		return element;
	}
	
	public void removeElement(String key) {
	    elements.remove(key);
	}

}
