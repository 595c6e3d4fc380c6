package com.dordatec.android.timecardbuddyfree.data.v2;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.ValueSource;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default field values for one production and week ending, saved as JSON tagged "tcbuddy":
 * "defaults".
 */
public class Defaults
{
	String tcbuddy = "defaults";
	HashMap<String, String> values = new HashMap<String, String>();
	/**
	 * Per-field time of the last set, in seconds. toJSON writes only tcbuddy and values, so this
	 * map does not survive a save and reload.
	 */
	HashMap<String, Long> changed = new HashMap<String, Long>();
	
	/**
	 * Used by fromJSON. Starts with empty values and no "modified" stamp.
	 */
	private Defaults(){}
	
	//Create new.
	public Defaults(String production, MonthDayYear weekEnding)
	{
		setValueForField("production_name", production);
		setValueForField("week_ending", weekEnding.getTimeSeconds() + "");
		setModified();
	}
	
	public String toJSON()
	{
		JSONObject jsonDefaults = new JSONObject();
		try
		{
			jsonDefaults.put("tcbuddy", this.tcbuddy);			
	        JSONObject jsonValues = new JSONObject();
			for (String key : values.keySet())
			{
				jsonValues.put(key,values.get(key));
			}
			
			jsonDefaults.put("values", jsonValues);
	        
		} catch (Exception e) {}

		return jsonDefaults.toString();
	}
	
	public String valueForField(String field)
	{
		return values.get(field);
	}
	
	/**
	 * Return a Defaults object created from the json string
	 * 
	 * @param json String that has been serialized to JSON.
	 * @return New Defaults object
	 */
	public static Defaults fromJSON(String json)
	{
		try
		{
			JSONObject jsonDefaults = new JSONObject(json);
			Defaults defaults = new Defaults();
			
			//Make sure these are defaults before forming them.
			if (!jsonDefaults.has("tcbuddy") || !jsonDefaults.getString("tcbuddy").equals("defaults"))
			{
				return null;
			}
					
			
			//Get the values for these defaults.
	        JSONObject jsonValues = jsonDefaults.getJSONObject("values");
	        Iterator<?> jsonKeys = jsonValues.keys();
	        while(jsonKeys.hasNext())
	        {
	        	String key = (String) jsonKeys.next();
	        	defaults.values.put(key, jsonValues.getString(key));
	        }
								
			return defaults;
		
		} catch (JSONException e) {e.printStackTrace();}
		
		// Reached when the text is not valid JSON or has no "values" object.
		return null;
	}
	
	/**
	 * Get the week ending date for these defaults.
	 */
	public MonthDayYear getWeekEnding()
	{
		return (MonthDayYear.fromTimeSeconds(valueForField("week_ending")));
	}
	
	public String getProductionString()
	{
		return valueForField("production_name");
	}

	/**
	 * Set the value for a specific timecard field.
	 * @param field Field, IE:"Production_name.
	 * @param value Value, IE: "House MD"
	 */
	public void setValueForField(String field, String value)
	{
		values.put(field, value);
		
		// Seconds since the epoch, the same unit setModified stores.
		changed.put(field, Calendar.getInstance().getTimeInMillis() / 1000);
		
		setModified();
	}
	
	/**
	 * A timecard's own value always wins. Otherwise a default is returned only for fields starting
	 * with "day" when that day's defaults are enabled. In every other case the result is null.
	 */
	public String comboValueForField(Timecard tc, String field)
	{
		if (tc.hasTimecardValue(field))
		{
			return tc.getStoredValueForField(field);
		}
		else if(field.startsWith("day"))
		{
			// Takes the first four characters, so "day3_start" becomes "day3_defaults_enabled".
			// This assumes a one-digit day, and a field named just "day" throws.
			String dayString = field.substring(0,4) + "_defaults_enabled";
			
			//Defaults enabled only if stored value for field does not exist, or is true.
			boolean defaultsEnabled = 
					(tc.getStoredValueForField(dayString) == null || //Null means its' turned on, since no order.
					tc.getStoredValueForField(dayString).equals("true")) ? true : false;
			
			if (defaultsEnabled && valueForField(field) != null)
			{
				return valueForField(field);
			}
		}
		
		return null;
	}
	
	/**
	 * Follows the same precedence as comboValueForField, so changes must be made to both. When
	 * nothing matches it reports SOURCE_TIMECARD.
	 */
	public ValueSource sourceForField(Timecard tc, String field)
	{
		if (tc.hasTimecardValue(field))
		{
			return (tc.isAutoFilled(field)) ? ValueSource.SOURCE_AUTOFILL : ValueSource.SOURCE_TIMECARD;
		}
		else if(field.startsWith("day"))
		{
			String dayString = field.substring(0,4) + "_defaults_enabled";
			
			//Defaults enabled only if stored value for field does not exist, or is true.
			boolean defaultsEnabled = 
					(tc.getStoredValueForField(dayString)== null || 
					tc.getStoredValueForField(dayString).equals("true")) ? true : false;
			
			if (defaultsEnabled && valueForField(field) != null)
			{
				return ValueSource.SOURCE_DEFAULT;
			}
		}
		
		return ValueSource.SOURCE_TIMECARD;
		
	}
	
	protected void setModified()
	{
		values.put("modified", Calendar.getInstance().getTimeInMillis() / 1000 + "");
	}
	
	public long getModified()
	{
		// Returns 0 when the stamp is missing or cannot be parsed.
		if (valueForField("modified") == null)
			return 0;
		try
		{
			return Long.parseLong(valueForField("modified"));
		}
		catch (Exception e)
		{
			return 0;
		}
		
	}
	
	/**
	 * Returns 1 to 7. -9 means, not a day of week for this timecard.
	 * @param day
	 * @return day index. Sat= 1, Sunday = 7
	 */
	public int getDayOfWeek(MonthDayYear day)
	{
		// Counts back from the week ending: the week ending itself is 7 and six days before it is
		// 1.
		MonthDayYear temp = getWeekEnding().copy();
		
		for (int i = 7; i > 0; i--)
		{
			if (temp.equals(day))
				return i;
			
			temp = temp.daysAddedCopy(-1);
		}

		return -9;
	}
	
	/**
	 * Return MonthDayYear by index.
	 * @param index Index, 1-7 (Sat=1).
	 */
	public MonthDayYear getCalendarForIndex(int index)
	{
		 //This is the offset from the week ending day of the current week
		 return getWeekEnding().daysAddedCopy(index - 7);
	}

}
