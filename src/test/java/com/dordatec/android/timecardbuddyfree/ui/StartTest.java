/*
 * Checks the two start states of the main activity. With no cards, the container shows
 * BlankFragment and the drawer is open. With a saved card, the next start shows that card's group
 * as a cheat sheet with the drawer closed.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.dordatec.android.timecardbuddyfree.AppRun;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.global.GlobalContext;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.cheatsheet.CheatSheetTabbedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts with its state set up and the drawer wired. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

	@Test
	public void firstStartShowsBlankPageAndOpenDrawer() {
		start();
		assertNotNull(GlobalContext.getInstance().context);
		assertNotNull(Shared.instance.timecardDatabase);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BlankFragment);
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void laterStartShowsTheLatestGroup() {
		start();
		// The card is saved and the activity restarted, so the second start finds a database that
		// is not empty.
		AppDatabase.sharedInstance().newTimecard(TemplateType.EP);
		stop();
		start();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CheatSheetTabbedFragment);
		assertTrue(!((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
	}
}
