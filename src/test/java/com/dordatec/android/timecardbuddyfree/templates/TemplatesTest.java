package com.dordatec.android.timecardbuddyfree.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Arrays;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every template type builds with its card image, its fields and rectangles inside the image. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

	@Test
	public void everyTypeBuildsWithImageFieldsAndRectanglesOnTheCard() {
		TemplateProvider.getInstance().init(RuntimeEnvironment.getApplication());
		for (TemplateType type : TemplateType.values()) {
			TimecardTemplate template = TemplateProvider.getInstance().getTemplate(type);
			Bitmap card = template.getBitmap();
			assertNotNull(type + " image", card);
			assertFalse(type + " fields", template.fields().isEmpty());
			for (String field : template.fields()) {
				Rect r = template.getBounds(field);
				assertTrue(type + " " + field, r.left >= 0 && r.top >= 0 && r.right <= card.getWidth() && r.bottom <= card.getHeight());
			}
			// Of the box rentals, only those whose Daily page comes from their own box views have one.
			boolean daily = Arrays.asList(TemplateType.getTimecardTypes()).contains(type) || type == TemplateType.JACOBSONBOX
					|| type == TemplateType.MEDIABOX || type == TemplateType.GENERICBOX;
			assertEquals(type.toString(), daily, template.hasDailyPage());
			assertNotNull(TemplateProvider.getInstance().getTabbedFragment(type));
		}
	}
}
