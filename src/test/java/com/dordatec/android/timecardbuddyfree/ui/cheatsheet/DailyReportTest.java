package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J14: a day's SEND DAILY shares the day's chart of the group as a picture, or a PDF if set. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWebView.class, HostPdfDocument.class})
public class DailyReportTest extends CheatSheetRun {

	/** SEND DAILY, the notes dialog's SEND, the page drawn: the SEND intent inside the chooser. */
	Intent sendDaily(String notes) throws InterruptedException {
		day().send.performClick();
		AlertDialog dialog = dialog(sheet.getChildFragmentManager(), "DIALOG");
		((EditText) dialog.findViewById(R.id.editText)).setText(notes);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		HostWebView.last.render();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			idle();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			if (chooser != null)
				return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		throw new AssertionError("nothing shared");
	}

	@Test
	public void sendDailySharesTheDaysChart() throws Exception {
		openGroup("Ann Able", "Bob Baker");
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("*/*");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, send);
		String day = dayField();
		enterTime(1, R.id.call, "7a");

		Intent share = sendDaily(" Rain cover ");
		assertEquals("Rain cover", Shared.instance.timecardDatabase.defaultsForTimecard(card(ids.get(0))).valueForField(day + "_daily_notes"));
		String html = HostWebView.last.getLastLoadData().data;
		assertTrue(html.contains("Ann Able") && html.contains("7:00 AM") && html.contains("Rain cover"));
		assertFalse(html.contains("Bob Baker"));
		MonthDayYear date = day().getDay();
		String name = date.month + "-" + date.day + "-" + date.year;
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals(name, share.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(name + ".png", png.getLastPathSegment());
		assertTrue(new File(activity.getCacheDir(), name + ".png").length() > 0);

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_check_daily_pdf", true).commit();
		share = sendDaily("Rain cover");
		assertEquals("application/pdf", share.getType());
		Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(name + ".pdf", pdf.getLastPathSegment());
		String file = new String(Files.readAllBytes(new File(activity.getCacheDir(), name + ".pdf").toPath()), StandardCharsets.ISO_8859_1);
		assertEquals(1, file.split("/Type /Page ").length - 1);
	}
}
