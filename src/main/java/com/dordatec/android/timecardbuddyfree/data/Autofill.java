/*
 * Stores and reads string values by field name, with accessors for production, employee, any
 * value, emptiness, clearing and template type.
 */
package com.dordatec.android.timecardbuddyfree.data;

import com.dordatec.android.timecardbuddyfree.templates.TemplateType;

public interface Autofill {
 void storeValueForField(String field, String value);
 String getStoredValueForField(String field);
 String getAnyValueString();
 String getProductionString();
 String getEmployeeName();
 boolean isEmpty();
 void clear();
 TemplateType getType();
}
