/*
 * Holds one autofill record as a map from field id to Element, and reads each field back through
 * the value type that the TemplateProvider template for this record's TemplateType gives that
 * field. Writes replace the Element for a field, or remove it on null, and reads return "" for an
 * absent field.
 */
package com.dordatec.android.timecardbuddyfree.data.olddata;

import com.dordatec.android.timecardbuddyfree.data.Autofill;
import com.dordatec.android.timecardbuddyfree.data.Element;
import com.dordatec.android.timecardbuddyfree.data.ElementParser;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

import java.io.Serializable;
import java.util.HashMap;

public class AutofillOld implements Serializable, Autofill{ 

	private static final long serialVersionUID = -6327911611031955963L;
	private TemplateType type;
	public HashMap<String, Element> elements = new HashMap<String, Element>();
	
	public AutofillOld(AutofillOld afToCopy){
		this.type = afToCopy.type;
		// HashMap.clone copies the map but not its entries, so the copy and the original share the
		// same Element objects.
		elements = (HashMap<String, Element>)afToCopy.elements.clone();
	}
	
	public AutofillOld(TemplateType type){
		this.type = type;
	}
	
	public Element getElement(String id){
		return elements.get(id);
	}
	
	public Element addElement(String id){
		// Always a fresh Element: any previous one under the same id is replaced, not reused.
		Element e = new Element();
		elements.put(id,e);
		return e;
	}
	@Override
	public TemplateType getType(){
		return type;
	}
	@Override
	public void clear() {
		
	}
	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}
	@Override
	public String getProductionString() {
		return getStoredValueForField("picture");
	}
	@Override
	public String getStoredValueForField(String field) {
		TemplateProvider templateProvider = TemplateProvider.getInstance();
		String valueType = templateProvider.getTemplate(type).getValueType(field);
				
		Element e  = getElement(field);
		if(e == null)
			return "";
		else
			return new ElementParser(e).getDisplayString(valueType);
	}
	@Override
	public void storeValueForField(String field, String value){
		if(value == null)
			elements.remove(field);
		else{
			Element e = addElement(field);
			e.value = value;
		}
	}
	@Override
	public String getEmployeeName() {
		return getStoredValueForField("name");
	}
	@Override
	public String getAnyValueString() {
		if(elements.isEmpty())
			return "";
		else
			return getStoredValueForField(elements.keySet().iterator().next());
	}

}
