/*
 * Opens a group of three cards, moves the pager to page 7 (the FINISH page) and acts on its rows:
 * signing one card through the signature activity's result, confirming another, then sending. The
 * PDF that send makes is checked through the two shadows: HostPdfDocument writes one "/Type /Page"
 * object per finished page, and DrawnText collects every string drawn meanwhile. The same cards
 * are then mailed through EmailGenerator and edited through the editor opened by a tapped name.
 * Last, the activity is recreated while a signature is pending, and the result must still reach
 * the right card.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dordatec.android.timecardbuddyfree.EmailGenerator;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.EditorRun;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** J15: the FINISH page signs the cards and sends the OK'd ones as one PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPdfDocument.class, DrawnText.class})
public class GroupSendTest extends CheatSheetRun {

	@Test
	public void sendAllMakesOnePdfOfTheOkCards() throws Exception {
		openGroup("Ann Able", "Bob Baker", " Cy Cole");
		// The page shown on opening is kept so the test can return to it and enter a time there.
		int today = sheet.mViewPager.getCurrentItem();
		sheet.mViewPager.setCurrentItem(7);
		idle();
		CheatFinishFragment finish = (CheatFinishFragment) sheet.pages.get(7);
		// Four rows for three names: the card rows are children 1 to 3, so child 0 is not a card
		// row.
		assertEquals(4, finish.mTableLayout.getChildCount());
		// The leading space of " Cy Cole" is expected to be dropped and the first name cut to an
		// initial.
		assertEquals("C. Cole", text(finish.mTableLayout.getChildAt(3).findViewById(R.id.name)));

		finish.mTableLayout.getChildAt(1).findViewById(R.id.signature1).performClick();
		ShadowActivity.IntentForResult sign = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.dordatec.android.timecardbuddyfree.SignatureActivity", sign.intent.getComponent().getClassName());
		// A 40 by 20 bitmap, compressed to PNG bytes, is the signature handed back in the "bitmap"
		// extra.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(activity).receiveResult(sign.intent, Activity.RESULT_OK, new Intent().putExtra("bitmap", png.toByteArray()));
		idle();
		// Row 1's signature1 button must store signature slot 1 on the first card in ids.
		assertNotNull(Shared.instance.timecardDatabase.signatureForTimecard(card(ids.get(0)), 1));

		finish.mTableLayout.getChildAt(2).findViewById(R.id.confirm).performClick();
		sheet.mViewPager.setCurrentItem(today);
		enterTime(1, R.id.call, "7a");	// after FINISH was last drawn
		// The key of the time just entered, the current day's field prefix plus "_call"; it is
		// checked after the editor edit below.
		String call = dayField() + "_call";
		sheet.mViewPager.setCurrentItem(7);
		idle();

		// The list is static and shared by every canvas, so it is cleared here to hold only what
		// the send draws.
		DrawnText.drawn.clear();
		finish.getView().findViewById(R.id.send).performClick();
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		MonthDayYear week = card(ids.get(0)).getWeekEnding();
		// Named from the first card's week ending, e.g. 12, 12 and 2026 give "Timecards
		// 12-12-2026.pdf".
		String name = "Timecards " + week.month + "-" + week.day + "-" + week.year + ".pdf";
		assertEquals(name, view.getData().getLastPathSegment());
		// ISO-8859-1 maps each byte to one char, the same charset HostPdfDocument writes with.
		String pdf = new String(Files.readAllBytes(new File(activity.getCacheDir(), name).toPath()), StandardCharsets.ISO_8859_1);
		// Splitting on the marker gives one more piece than there are matches, so this expects
		// exactly two pages, one per row signed or confirmed.
		assertEquals(2, pdf.split("/Type /Page ").length - 1);
		// The time was entered after FINISH was last drawn, so finding it shows the send drew the
		// cards' current values.
		assertTrue(DrawnText.drawn.contains("7:00 AM"));

		// Cards mailed one file each, with a department set: each keeps its own file.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("department_setting", "Grip").commit();
		EmailGenerator mail = new EmailGenerator();
		mail.setContext(activity);
		mail.setCards(Arrays.asList(card(ids.get(0)), card(ids.get(1))));
		// Each card's file is read from the EXTRA_STREAM list, in card order.
		ArrayList<Uri> files = mail.getEmailIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertNotEquals(files.get(0), files.get(1));

		// The tapped name opens the card as stored, so an edit in its editor keeps the time.
		finish.mTableLayout.getChildAt(1).findViewById(R.id.name).performClick();
		idle();
		Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		EditorRun.find(editor.getView(), CellButton.class, "occupation").performClick();
		AlertDialog occupation = dialog(editor.getChildFragmentManager(), "DIALOG");
		((EditText) occupation.findViewById(R.id.editText)).setText("Grip");
		occupation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog's value is stored on the first card, and the call time entered earlier must
		// survive the save.
		assertEquals("Grip", card(ids.get(0)).getStoredValueForField("occupation"));
		assertEquals("7:00 AM", card(ids.get(0)).getStoredValueForField(call));

		// The screen turns while Bob signs: his signature still reaches his card.
		ObserverCenter.sharedInstance().postNotification("group_selected", card(ids.get(0)));
		idle();
		sheet = (CheatSheetTabbedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		sheet.mViewPager.setCurrentItem(7);
		idle();
		((CheatFinishFragment) sheet.pages.get(7)).mTableLayout.getChildAt(2).findViewById(R.id.signature2).performClick();
		// The request is taken before recreate, since the new activity has no record of it.
		sign = shadowOf(activity).getNextStartedActivityForResult();
		activity = controller.recreate().get();
		idle();
		// The result goes to the new activity by request code alone; signature2 on row 2 must land
		// in slot 2 of the second card.
		shadowOf(activity).callOnActivityResult(sign.requestCode, Activity.RESULT_OK, new Intent().putExtra("bitmap", png.toByteArray()));
		idle();
		assertNotNull(Shared.instance.timecardDatabase.signatureForTimecard(card(ids.get(1)), 2));
	}
}
