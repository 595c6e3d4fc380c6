package com.dordatec.android.timecardbuddyfree.data.calculatedFields;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields worked out from the week ending and the social security number instead of being stored.
 * Day 1 is the week ending minus 6 days and day 7 the week ending; _date and _month_day give
 * "M/d", _full_date the Daily header text (MonthDayYear.getFullDateString).
 */
public class VirtualFieldCalculator {
	static final Pattern DAY_FIELD = Pattern.compile("day([1-7])_(date|month_day|full_date)");

	Timecard timecard;
	Defaults defaults;

	public VirtualFieldCalculator(Timecard timecard, Defaults defaults) {
		this.timecard = timecard;
		this.defaults = defaults;
	}

	public boolean isVirtualField(String id) {
		return id.equals("last_four") || DAY_FIELD.matcher(id).matches();
	}

	public String getValueForVirtualField(String id) {
		if (id.equals("last_four")) return getLastFour();

		// Weekday-named fields reach here already renamed to dayN_ (BitmapGenerator.getValue).
		Matcher m = DAY_FIELD.matcher(id);
		m.matches();
		MonthDayYear date = timecard.getCalendarForIndex(Integer.parseInt(m.group(1)));

		if (id.endsWith("_full_date")) return date.getFullDateString();
		return date.month + "/" + date.day;
	}

	/**
	 * The last four digits of social_security in order, e.g. "123-45-6789" gives "6789"; fewer
	 * digits give what there is, no value gives "".
	 */
	String getLastFour() {
		String value = defaults.comboValueForField(timecard, "social_security");

		if (value == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i = value.length() - 1; i >= 0 && sb.length() < 4; i--) {
			if (Character.isDigit(value.charAt(i))) {
				sb.insert(0, value.charAt(i));
			}
		}
		return sb.toString();
	}
}
