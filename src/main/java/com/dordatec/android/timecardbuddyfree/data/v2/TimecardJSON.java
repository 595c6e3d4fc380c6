package com.dordatec.android.timecardbuddyfree.data.v2;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.ValueSource;
import com.dordatec.android.timecardbuddyfree.data.database.ManagedTimecard;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved state of a timecard: id, template, group order, field values and the set of autofilled
 * fields. Tagged "timecard".
 */
public class TimecardJSON
{
	String tcbuddy = "timecard";
	long id;
	int group_order;
	int template_id;
	public HashMap<String, String> values = new HashMap<String, String>();
	/**
	 * Names of fields whose values came from autofill. TimecardV2.isAutoFilled reads this set.
	 */
	public HashSet<String> autofill = new HashSet<String>();
	

	
	
	public TimecardJSON(long id, int template_id, int group_order)
	{
		this.id = id;
		this.template_id = template_id;
		this.group_order = group_order;
	}
	
	/**
	 * Create a new TC JSON object based on a Timecard object.
	 * @param tc Timecard object.
	 */
	public TimecardJSON(Timecard tc)
	{
		id =  tc.getId();
		template_id = tc.getType().getIndex();
		group_order = tc.getGroupOrder();
		for (String key : tc.getFields())
		{
			String value = tc.getStoredValueForField(key);
			values.put(key, value);
		}
		
		for(String key : tc.getAutofillFields())
		{
			autofill.add(key);
		}
	}
	
	/**
	 * Create a new TC JSON object based on a ManagedTimecard object.
	 * @param tc ManagedTimecard object.
	 */
	public TimecardJSON(ManagedTimecard tc)
	{
		// The id is kept as text here. A missing or non-numeric id throws NumberFormatException.
		id =  Long.parseLong(tc.getStoredValueForField("id"));
		template_id = tc.getType().getIndex();
		group_order = (int) tc.getGroupOrder();
		for (String key : tc.getFields())
		{
			String value = tc.getStoredValueForField(key);
			// Only values whose dominant source is the timecard or autofill are copied. Values
			// from any other source, such as defaults, are not stored.
			if (tc.getDominantSource(key) == ValueSource.SOURCE_TIMECARD)
			{
				values.put(key, value);
			}
			else if(tc.getDominantSource(key) == ValueSource.SOURCE_AUTOFILL)
			{
				values.put(key, value);
				autofill.add(key);
			}
		}
		
		//Hack to add week ending.
		values.put("week_ending",new MonthDayYear(tc.getWeekEnding()).getTimeSeconds() + "");
	}
	
	public String toJSON()
	{
		JSONObject jsonTimecard = new JSONObject();
		try
		{
			jsonTimecard.put("tcbuddy", this.tcbuddy);
			// These are written as numbers, but fromJSON reads them with getString and parses the
			// text.
			jsonTimecard.put("id", this.id);
			jsonTimecard.put("group_order", this.group_order);
			jsonTimecard.put("template_id", this.template_id);
			
	        JSONArray jsonAutofill = new JSONArray();
	        for (String s : autofill)
    		{
    			jsonAutofill.put(s);
    		}
	        jsonTimecard.put("autofill",jsonAutofill);
			
	        JSONObject jsonValues = new JSONObject();
			for (String key : values.keySet())
			{
				jsonValues.put(key,values.get(key));
			}
			
			jsonTimecard.put("values", jsonValues);
	        
		} catch (Exception e) {}

		return jsonTimecard.toString();
	}
	
	/**
	 * Return a TimecardJSON object created from the json string
	 * 
	 * @param json String that has been serialized to JSON.
	 * @return New TimecardJSON object
	 */
	public static TimecardJSON fromJSON(String json)
	{
		try
		{
			JSONObject jsonTimecard = new JSONObject(json);
			
			//Make sure this is a timecard before forming one.
			if (!jsonTimecard.has("tcbuddy") || !jsonTimecard.getString("tcbuddy").equals("timecard"))
			{
				return null;
			}
					
			// A missing key raises JSONException, which gives null. Bad numbers raise
			// NumberFormatException, which is not caught here.
			Long id = Long.parseLong(jsonTimecard.getString("id"));
			Integer group_order = Integer.parseInt(jsonTimecard.getString("group_order"));
			Integer template_id = Integer.parseInt(jsonTimecard.getString("template_id"));
			
			TimecardJSON timecard = new TimecardJSON(id, template_id, group_order);
			
			//Get the values for this timecard.
	        JSONObject jsonValues = jsonTimecard.getJSONObject("values");
	        Iterator<?> jsonKeys = jsonValues.keys();
	        while(jsonKeys.hasNext())
	        {
	        	String key = (String) jsonKeys.next();
	        	timecard.values.put(key, jsonValues.getString(key));
	        }
	        
	        //Get the autofill for this timecard.
	        JSONArray jsonAutofill= jsonTimecard.getJSONArray("autofill");
	        for (int i = 0; i< jsonAutofill.length(); i++)
	        {
	        	timecard.autofill.add(jsonAutofill.getString(i));
	        }
	        
			return timecard;
		
		} catch (JSONException e) 
		{
			System.out.println(json);
			e.printStackTrace();
		}
		
		return null;
	}
}
