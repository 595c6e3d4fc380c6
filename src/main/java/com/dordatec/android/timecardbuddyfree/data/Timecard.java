/*
 * Declares what a timecard offers: reading and storing field values by key, header data such as
 * employee name, week ending and production, which fields were autofilled, mapping between day
 * indexes and dates, a defaults flag for each index, the template type and a group order.
 */
package com.dordatec.android.timecardbuddyfree.data;

import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Set;

public interface Timecard {
public boolean  			hasTimecardValue(String key);
public String   			getStoredValueForField(String key);

public String				getEmployeeName();
public MonthDayYear			getWeekEnding();
public String				getProductionString();

public Set<String>			getAutofillFields();
public Set<String>			getFields();

public long					getId();
public TemplateType 		getType();
public void 				setType(TemplateType type);

public MonthDayYear			getCalendarForIndex(int index);
public int					getDayOfWeekForIndex(int index);
public int					getIndexOfWeek(MonthDayYear calendar);
public boolean				isAutoFilled(String key);
public void					setAutofilled(String key, boolean autoFilled);

public void					setGroupOrder(int groupOrder);
public int 					getGroupOrder();

public boolean 				isDefaultsEnabled(int index);
public void 				setDefaultsEnabled(int index, boolean enabled);

public long 				getModified();

/**
 * Interface methods are implicitly public, so these two setters are as public as the rest despite
 * having no modifier.
 */
void 						setWeekEnding(MonthDayYear weekEnding);
void 						storeValueForField(String fieldName, String value);
}
