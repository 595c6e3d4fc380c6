package com.dordatec.android.timecardbuddyfree.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardV2;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new V2 database has its tables: a card is saved, reloaded whole, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void cardIsSavedReloadedAndDeleted() {
		TimecardDatabaseV2 db = new TimecardDatabaseV2(RuntimeEnvironment.getApplication());
		TimecardV2 card = new TimecardV2(TemplateType.CAPS, 3);
		card.setWeekEnding(new MonthDayYear(12, 12, 2026));
		card.storeValueForField("employee_name", "Pat");
		card.storeValueForField("production_name", "Show");
		card.storeValueForField("day2_call", "7.0");
		card.setAutofilled("employee_name", true);
		db.updateTimecard(card);

		Timecard back = db.getTimecard(card.getId());
		assertEquals(TemplateType.CAPS, back.getType());
		assertEquals("Pat", back.getEmployeeName());
		assertEquals("7.0", back.getStoredValueForField("day2_call"));
		assertEquals(new MonthDayYear(12, 12, 2026), back.getWeekEnding());
		assertEquals(3, back.getGroupOrder());
		assertEquals(true, back.isAutoFilled("employee_name"));
		assertEquals(card.getId(), db.getLatestTimecard().getId());

		db.deleteTimecard(back);
		assertNull(db.getTimecard(card.getId()));
	}
}
