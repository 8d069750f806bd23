/*
 * Drives the theme picker under Robolectric. The picker opens with the pink style current and a
 * pager of eight pages. The test moves to the second page, finds the fragment whose name label
 * reads Blue and presses its button. It then checks three results: the picker finished with
 * RESULT_OK, the stored prefs now hold the blue theme key, and a newly built activity gets the
 * blue style. setUp must open and migrate the database before any activity is built, and tearDown
 * closes it again.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.midevan.babybumpcore.activity.settings.SettingsChooseTheme;
import com.midevan.babybumpcore.fragment.ChooseThemeFragment;
import com.midevan.community.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing one of the eight colour themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
	}

	@Test
	public void pickTheBlueTheme() {
		SettingsChooseTheme themes = Robolectric.buildActivity(SettingsChooseTheme.class).setup().get();
		assertEquals(R.style.BabyBumpThemePink, Utils.getCurrentTheme(themes));
		ViewPager pager = (ViewPager) themes.findViewById(R.id.pager);
		assertEquals(8, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Idling the main looper runs the page change that was posted, so the fragments for the
		// new page exist before the loop below looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		ChooseThemeFragment blue = null;
		// Fragments are matched by their visible name label rather than by list index. If none
		// reads Blue, blue stays null and the click below throws a NullPointerException.
		for (Fragment f : themes.getSupportFragmentManager().getFragments())
			if ("Blue".equals(((TextView) f.getView().findViewById(R.id.theme_name_text_view)).getText().toString())) blue = (ChooseThemeFragment) f;
		blue.getView().findViewById(R.id.use_this_theme_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
		assertTrue(themes.isFinishing());
		assertEquals("bluepicnic", DBManager.loadPrefs(app).getTheme());
		Activity next = Robolectric.buildActivity(KickHistory.class).setup().get();
		assertEquals(R.style.BabyBumpThemeBlue, Utils.getCurrentTheme(next));
	}
}
