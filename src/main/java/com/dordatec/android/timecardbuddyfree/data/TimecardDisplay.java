/*
 * Turns one timecard field into display text: virtual fields come from VirtualFieldCalculator,
 * other fields from the defaults' combined value, formatted by ElementParser with the template's
 * value type.
 */
package com.dordatec.android.timecardbuddyfree.data;

import com.dordatec.android.timecardbuddyfree.data.calculatedFields.VirtualFieldCalculator;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;

public class TimecardDisplay {
public static String getComboForField(Timecard tc, Defaults defaults, String field ) {
	VirtualFieldCalculator v =  new VirtualFieldCalculator(tc, defaults);
	// week_ending is checked first, so it never goes through the virtual calculator or
	// ElementParser.
	if (field.equals("week_ending")) return tc.getWeekEnding().getDateString();
	else {
		String value;
		if (v.isVirtualField(field)) value = v.getValueForVirtualField(field);
		else value = defaults.comboValueForField(tc, field);
		String fieldType = TemplateProvider.getInstance().getTemplate(tc.getType()).getValueType(field);
		if (value == null) return "";
		return ElementParser.getDisplayString(value, fieldType);
	}
	
}
}
