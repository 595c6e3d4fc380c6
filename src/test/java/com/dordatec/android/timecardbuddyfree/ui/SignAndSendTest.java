/*
 * Takes the EP editor's Finish page through signing and sending. The signature cell's intent goes
 * to a SignatureActivity that Robolectric builds, and that activity's result is fed back to the
 * editor. The send cell's view intent is then matched to a PDF file in the cache directory.
 * @Config installs HostPdfDocument as a shadow.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.SignatureActivity;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.EditorRun;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.cheatsheet.HostPdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** J11: a signature drawn on the Finish page is stored and shown; "send" opens the card as a PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPdfDocument.class)
public class SignAndSendTest extends EditorRun {

	@Test
	public void signatureIsStoredAndShownAndSendOpensThePdf() {
		openEditor(TemplateType.EP);
		showPage("Finish");
		cell("signature1").performClick();
		// Robolectric only records the started activity, so the signing pad is built below from
		// the same intent.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), asked.getComponent().getClassName());

		SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, asked).setup().get();
		pad.findViewById(R.id.button135).performClick();
		ShadowActivity signed = shadowOf(pad);
		assertEquals(Activity.RESULT_OK, signed.getResultCode());
		// receiveResult hands the pad's result intent back to the editor, as a finished activity
		// would.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, signed.getResultIntent());
		idle();
		// The signature stored for slot 1 of the current card is 520 pixels high.
		assertEquals(520, Shared.instance.timecardDatabase.signatureForTimecard(AppDatabase.sharedInstance().getCurrentTimecard(), 1).getHeight());
		assertNotNull(cell("signature1").bitmap);

		cell("send").performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		Uri uri = view.getData();
		File pdf = new File(activity.getCacheDir(), uri.getLastPathSegment());
		// The cached file's name ends with ": ", three dash-separated numbers and ".pdf", and the
		// file is not empty.
		assertTrue(pdf.getName(), pdf.getName().matches(".*: \\d+-\\d+-\\d+\\.pdf"));
		assertTrue(pdf.length() > 0);
	}
}
