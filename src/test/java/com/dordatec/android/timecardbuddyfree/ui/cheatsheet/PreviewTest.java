/*
 * Checks PreviewActivity in two ways. The first test reaches it from a long press on a FINISH row,
 * with DrawnText showing the card was drawn from current values; it then checks the shown image's
 * size and the button's result. openPreview builds the same input directly: it renders a new EP
 * card to preview_cache.png and opens the preview with a title and the send flag. The second test
 * uses it to check the share path, the PDF in the cache directory and the result after the chooser
 * returns.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dordatec.android.timecardbuddyfree.PreviewActivity;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.renderer.BitmapGenerator;
import com.dordatec.android.timecardbuddyfree.renderer.PDFGenerator;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.ViewBitmapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import javax.imageio.ImageIO;

/** J22: the rendered card is shown in the preview; its button returns, or in send mode shares the card's PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPdfDocument.class, DrawnText.class})
public class PreviewTest extends CheatSheetRun {

	@Test
	public void longPressOnAFinishRowShowsTheRenderedCardAndTheButtonReturns() throws Exception {
		openGroup("Pat Lee");
		enterTime(1, R.id.call, "7a");	// after the sheet, FINISH page too, was made
		sheet.mViewPager.setCurrentItem(7);
		idle();
		// Cleared so only text drawn by the long press is checked.
		DrawnText.drawn.clear();
		((CheatFinishFragment) sheet.pages.get(7)).mTableLayout.getChildAt(1).findViewById(R.id.name).performLongClick();
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), shown.getComponent().getClassName());
		// The time entered after the page was made shows the long press drew the card from stored
		// values, not from what the row showed.
		assertTrue(DrawnText.drawn.contains("7:00 AM"));
		// The preview is built from the intent the long press started, as the system would start
		// it.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shown).setup().get();
		idle();
		ImageView image = (ImageView) ((ViewBitmapFragment) preview.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
		Drawable card = image.getDrawable();
		// The rendered card is landscape: 1100 wide and 850 tall.
		assertEquals(1100, card.getIntrinsicWidth());
		assertEquals(850, card.getIntrinsicHeight());
		// The button tints its icon: only the word may be opaque, or it shows as a solid square.
		assertEquals(0, ImageIO.read(new File("src/main/res/drawable-xxhdpi/ic_send.png")).getRGB(0, 0) >>> 24);
		preview.findViewById(R.id.fab).performClick();
		// Without send mode the button finishes the preview with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
	}

	/** Renders the current card to preview_cache.png, as the finish does, and opens the preview in send mode. */
	ActivityController<PreviewActivity> openPreview(boolean send) {
		start();
		Timecard card = AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		new PDFGenerator().generatePNG("preview_cache.png", BitmapGenerator.drawPage(card,
				Shared.instance.timecardDatabase.defaultsForTimecard(card),
				TemplateProvider.getInstance().getTemplate(card.getType()), activity), activity);
		ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class,
				PreviewActivity.newIntent(activity, "Pat 1-2-2027", send)).setup();
		idle();
		return preview;
	}

	@Test
	public void inSendModeTheButtonSharesTheCardAsOnePdf() {
		ActivityController<PreviewActivity> shown = openPreview(true);
		PreviewActivity preview = shown.get();
		// A made-up activity with a SEND filter for application/pdf in the DEFAULT category, so
		// the package manager has an activity that matches the share intent.
		ComponentName mail = new ComponentName("mail.app", "mail.app.Send");
		shadowOf(preview.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "application/pdf");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(preview.getPackageManager()).addIntentFilterForActivity(mail, filter);
		preview.findViewById(R.id.fab).performClick();
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		// The share intent itself travels inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", send.getType());
		Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("Pat 1-2-2027.pdf", pdf.getLastPathSegment());
		// The named PDF must exist in the cache directory and not be empty.
		assertTrue(new File(preview.getCacheDir(), pdf.getLastPathSegment()).length() > 0);

		// The chooser covers the preview, the share completes, and the preview returns as sent.
		shown.pause().stop();
		shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
	}
}
