/*
 * Writes data through the old database classes, then starts the app through AppRun, so start-up
 * moves that data into the V2 store, and reads it back from there. The second test exercises the
 * old managed card's autofill and signature handling without starting the app.
 */
package com.dordatec.android.timecardbuddyfree.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.data.database.DailyDefaultsProvider;
import com.dordatec.android.timecardbuddyfree.data.database.ManagedAutofill;
import com.dordatec.android.timecardbuddyfree.data.database.ManagedTimecard;
import com.dordatec.android.timecardbuddyfree.data.database.TimecardDatabase;
import com.dordatec.android.timecardbuddyfree.data.database.TimecardDatabaseAdapter;
import com.dordatec.android.timecardbuddyfree.data.v2.helpers.TDBEntireDatabase;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J24: the first start with an old "songlist.db" moves its cards and daily defaults into the V2 database. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppRun {

	@Test
	public void oldCardsAndDefaultsReachV2() {
		// The old app's own write path: a card from the adapter, its fields, autofill and the week's daily defaults.
		Context ctx = RuntimeEnvironment.getApplication();
		// Uses the same application context that MainActivity's start-up uses later in start().
		TimecardDatabase oldDb = new TimecardDatabase(ctx);
		ManagedTimecard old = new TimecardDatabaseAdapter(oldDb).createTimecard(TemplateType.EP);
		Calendar weekEnding = Calendar.getInstance();
		// set leaves the milliseconds at their current value; the assertion compares only month,
		// day and year, 3/9/2019.
		weekEnding.set(2019, Calendar.MARCH, 9, 0, 0, 0);
		old.setWeekEnding(weekEnding);
		old.getAutofill().storeValueForField("production_name", "Old Show");
		old.storeValueForField("employee_name", "Ann");
		old.storeValueForField("day1_call", "7:00A");
		// Keyed by the same production name and week-ending millis as the card. The last assertion
		// expects the value under the new card's group defaults.
		new DailyDefaultsProvider(oldDb.getWritableDatabase(), "Old Show", old.getWeekEnding().getTimeInMillis()).setValue("day2_call", "6:00A");
		// The old templates table: the card's template 101 is EP, whose index 102 is Generic's table id.
		oldDb.getWritableDatabase().execSQL("INSERT INTO templates VALUES (101, 'Entertainment Partners'), (102, 'Generic')");
		// Points every card at template 101; only one card exists here.
		oldDb.getWritableDatabase().execSQL("UPDATE timecards SET template_id = 101");

		// The old data has to be moved during this call, because nothing else runs between the
		// writes and the reads.
		start();

		List<Timecard> cards = new TDBEntireDatabase().allTimecards();
		// Exactly one card: the old card is neither lost nor duplicated.
		assertEquals(1, cards.size());
		Timecard card = cards.get(0);
		assertEquals(TemplateType.EP, card.getType());
		assertEquals("Old Show", card.getProductionString());
		assertEquals("Ann", card.getEmployeeName());
		assertEquals("7:00A", card.getStoredValueForField("day1_call"));
		assertEquals(new MonthDayYear(3, 9, 2019), card.getWeekEnding());
		// Read through the group defaults, not through the card's own stored fields.
		assertEquals("6:00A", Shared.instance.timecardDatabase.defaultsForTimecard(card).valueForField("day2_call"));
	}

	@Test
	public void oldCardWithoutNameOrAutofillTakesAnAutofillAndDropsItsSignatures() {
		TimecardDatabase oldDb = new TimecardDatabase(RuntimeEnvironment.getApplication());
		TimecardDatabaseAdapter adapter = new TimecardDatabaseAdapter(oldDb);
		ManagedAutofill grip = adapter.createAutofill(TemplateType.EP);
		grip.storeValueForField("occupation", "Grip");
		ManagedTimecard old = adapter.createTimecard(TemplateType.EP);
		// Clearing autofill_id leaves the card without an autofill, so setAutofill below starts
		// from that state.
		oldDb.getWritableDatabase().execSQL("UPDATE timecards SET autofill_id = NULL");

		old.setAutofill(grip);
		// The card stores no occupation, so the combined value comes from the attached autofill.
		assertEquals("Grip", old.getCombinationValueForField("occupation"));

		old.setSignature(1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Once the signatures are marked as used, the one set just before reads back as null.
		old.signaturesUsed();
		assertNull(old.getSignature(1));
	}
}
