package com.dordatec.android.timecardbuddyfree.data.v2.helpers;

import static org.junit.Assert.assertEquals;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: the drawer's groups are one production's cards of one week, newest week first. */
@RunWith(RobolectricTestRunner.class)
public class GroupOrganizerTest {

	static Timecard card(String name, String production, MonthDayYear weekEnding, int order) {
		TimecardV2 card = new TimecardV2(TemplateType.EP, order);
		card.storeValueForField("employee_name", name);
		card.storeValueForField("production_name", production);
		card.setWeekEnding(weekEnding);
		Shared.instance.timecardDatabase.updateTimecard(card);
		return card;
	}

	static String names(TimecardGroup group) {
		StringBuilder names = new StringBuilder();
		for (Timecard card : group)
			names.append(card.getEmployeeName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void groupsSplitByProductionAndByWeek() {
		Shared.instance.init(RuntimeEnvironment.getApplication());
		MonthDayYear week = new MonthDayYear(12, 12, 2026);
		Timecard bob = card("Bob", "Alpha", week, 1);
		Timecard ann = card("Ann", "Alpha", week, 0);
		Timecard cat = card("Cat", "Beta", week, 0);
		Timecard dan = card("Dan", "Alpha", week.daysAddedCopy(-7), 0);
		TDBGroupOrganizer groups = new TDBGroupOrganizer();

		assertEquals(3, groups.groupCount());
		int alpha = groups.groupIndexForTimecard(ann);
		assertEquals(alpha, groups.groupIndexForTimecard(bob));
		assertEquals("Ann Bob", names(groups.groupForGroupIndex(alpha)));
		assertEquals("Cat", names(groups.groupForGroupIndex(groups.groupIndexForTimecard(cat))));
		// The older week comes last.
		assertEquals(2, groups.groupIndexForTimecard(dan));
		assertEquals("Dan", names(groups.groupForGroupIndex(2)));
		assertEquals(0, groups.groupForGroupIndex(3).size());
		assertEquals(-1, groups.groupIndexForTimecard(null));
	}
}
