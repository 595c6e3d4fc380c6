package com.dordatec.android.timecardbuddyfree.data.v2;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Calendar;
import java.util.Random;
import java.util.Set;

/**
 * Timecard backed directly by a TimecardJSON. Every setter stamps "modified".
 */
public class TimecardV2 implements Timecard
{
	
	TimecardJSON jsonTC;
	
	public TimecardV2(TemplateType type, int group_order){
		
		// Draws a new random value until it exceeds 1000. Negative draws are rejected, so about
		// two tries are needed on average. Uniqueness against stored ids is not checked.
		long id = -1;
		
		//Avoid -1 and anything up to 1000.
		while(id <= 1000 || id >= Long.MAX_VALUE)
			id = new Random().nextLong();
		
		
		jsonTC = new TimecardJSON(id, type.getIndex(), group_order);

		this.setModified();
	}
	
	/**
	 * Keeps the given object itself, so changes show up through timecardJSON. The argument is null
	 * when fromJSON failed.
	 */
	public TimecardV2(TimecardJSON timecardJSON){
		
		jsonTC = timecardJSON;
	}
	
	public long getId()
	{
		return jsonTC.id;
	}
	
	public TemplateType getType()
	{
		return TemplateType.typeForIndex(jsonTC.template_id);
	}
	
	public void setType(TemplateType type)
	{
		jsonTC.template_id = type.getIndex();
		setModified();
	}
	
	//Does this timecard have its' own unique value for a field?
	public boolean hasTimecardValue(String field)
	{
		return (jsonTC.values.containsKey(field));
	}

	/**
	 * Returns true if the defaults are used for this day. Does not check
	 * to see if defaults actually exist for this field.
	 * @param day Index of the day to check
	 * @return true if using defaults, false if not
	 */
	public boolean isDefaultsEnabled(int day)
	{
		String value = getStoredValueForField("day" + day + "_defaults_enabled");
		
		// Anything except "false", including a missing value, counts as enabled.
		return/*If not false, return true*/(value == null || !value.equals("false"));
	}

	/**
	 * Sets defaults for a specific day to be used or not.
	 * @param day Digit between 1-7. IE: day1_defaults_enabled, etc.
	 * @param enabled true is enabled, false if disabled.
	 */
	public void setDefaultsEnabled(int day, boolean enabled)
	{
		storeValueForField("day" + day + "_defaults_enabled", (enabled) ? "true" : "false");
		setModified();
	}

	public void storeValueForField(String field, String val)
	{
		jsonTC.values.put(field, val);
		setModified();
	}
	
	/**
	 * Get the week ending date for this specific timecard.
	 */
	public MonthDayYear getWeekEnding()
	{
		// Reads the map directly, so a missing value reaches fromTimeSeconds as null.
		return (MonthDayYear.fromTimeSeconds(jsonTC.values.get("week_ending")));
	}

	public String getEmployeeName()
	{
		return getStoredValueForField("employee_name");
	}

	public String getProductionString()
	{
		return getStoredValueForField("production_name");
		
	}

	public void setWeekEnding(MonthDayYear weekEnding)
	{
		storeValueForField("week_ending", Long.toString(weekEnding.getTimeSeconds()));
		setModified();
	}

	public String getStoredValueForField(String field)
	{
		if (field.equals("production_name"))
		{
			// Reading a missing name stores "". After that the key appears in getFields and
			// hasTimecardValue, without a "modified" stamp.
			if (jsonTC.values.get(field) == null) jsonTC.values.put(field,"");
		}
		
		if (field.equals("employee_name"))
		{
			if (jsonTC.values.get(field) == null) jsonTC.values.put(field,"");
		}
			
		
		return jsonTC.values.get(field);
	}
	
	/**
	 * Return MonthDayYear by index.
	 * @param index Index, 1-7 (Sat=1).
	 */
	public MonthDayYear getCalendarForIndex(int index)
	{
		 //This is the offset from the week ending day of the current week.
		 return(getWeekEnding().daysAddedCopy(-7).daysAddedCopy(index));
	}
	
	/**
	 * Returns numerical day index for date, or -9 if the date is not in this week.
	 * @param date
	 * @return day index. Sat= 1, Sunday = 7
	 */
	public int getIndexOfWeek(MonthDayYear date)
	{
		// Same counting as Defaults.getDayOfWeek: the week ending is 7 and each earlier day is one
		// less.
		MonthDayYear temp = getWeekEnding();
		
		for (int i = 7; i > 0; i--)
		{
			if (temp.equals(date))
				return i;
			
			temp = temp.daysAddedCopy(-1);
		}

		return -9;
	}
	
	/**
	 * Returns day index, converted for calwindow index mapping.
	 * @param index
	 * @return day index. Sat= 1, Sunday = 7
	 */
	public int getDayOfWeekForIndex(int index)
	{
		// 7 - getWeekEnding.dayofTheWeek = offset
		int offset = 7 - getWeekEnding().getDayOfTheWeek();

		//If greater than offset, return index - offset
		if (index > offset)
			return index - offset;
		else
		{
			// if less than or equal to offset, then account for wrap-around.
			// IE: 2-6, with ending on 6, minus 6 = -4, + 7 == 3
			return index - offset + 7;
		}
	}

	public int getGroupOrder()
	{
		return jsonTC.group_order;
	}

	public void setGroupOrder(int group)
	{
		jsonTC.group_order = group;
		setModified();
	}

	public Set<String> getFields()
	{
		// Live key set of the values map. It includes "modified" and "week_ending".
		return jsonTC.values.keySet();
	}

	public Set<String> getAutofillFields()
	{
		return jsonTC.autofill;
	}

	public boolean isAutoFilled(String field)
	{
		return (getAutofillFields().contains(field));
	}

	public void setAutofilled(String field, boolean autoFilled)
	{
		if (autoFilled)
			jsonTC.autofill.add(field);
		else
			jsonTC.autofill.remove(field);
		
		setModified();
	}
	
	protected void setModified()
	{
		jsonTC.values.put("modified", Calendar.getInstance().getTimeInMillis() / 1000 + "");
	}
	
	public long getModified()
	{
		if (getStoredValueForField("modified") == null)
			return 0;
		try
		{
			return Long.parseLong(getStoredValueForField("modified"));
		}
		catch (Exception e)
		{
			return 0;
		}
		
	}
	
	public static TimecardV2 fromJSON(String json)
	{
        // When parsing fails this still returns a TimecardV2, wrapping null.
        return new TimecardV2(TimecardJSON.fromJSON(json));
	}
}
