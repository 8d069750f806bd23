/*
 * Tests the settings list, a RecyclerView whose rows open other screens. row scrolls to a position
 * and forces a measure and layout at 480 by 800, so that position has a bound view holder. open
 * clicks that row and returns the intent it started. The tests cover the screen each row opens,
 * the confirm dialog shown on back, and the restart of Settings after a theme is chosen.
 */
package com.midevan.babybumpcore.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.community.activity.signin.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings opens each of its screens, and restarts itself after a theme is picked. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app = RuntimeEnvironment.getApplication();
	private Settings settings;

	@Before
	public void setUp() {
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		settings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
	}

	/**
	 * Nothing lays out the list on its own in this test, so the explicit measure and layout give
	 * the row a view holder. Without them findViewHolderForAdapterPosition could return null, and
	 * reading itemView would throw.
	 */
	private View row(int aPosition) {
		RecyclerView list = (RecyclerView) settings.findViewById(R.id.recycler_view);
		list.scrollToPosition(aPosition);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.findViewHolderForAdapterPosition(aPosition).itemView;
	}

	private Intent open(int aPosition) {
		row(aPosition).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreen() {
		// Each index is a list position. Null entries are positions the loop skips. Positions 14,
		// 15 and 16 start share, view and link intents and are checked after the loop.
		Class<?>[] screens = { null, NameDueDate.class, WeeklyInfo.class, Measurements.class, NotificationsActivity.class, null,
				SettingsChooseTheme.class, SettingsKickSessions.class, null, WelcomeActivity.class, Sharing.class, BackupsActivity.class,
				null, About.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				assertEquals(screens[i].getName(), open(i).getComponent().getClassName());
			}
		}
		// Position 11 is checked by its label as well, confirming the row order the array above
		// assumes.
		assertEquals("Backups", ((TextView) row(11).findViewById(R.id.textView)).getText().toString());
		// The share row starts a chooser, so the email intent is taken out of its EXTRA_INTENT
		// extra.
		Intent mail = open(14).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Check out BabyBump!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Intent.ACTION_VIEW, open(15).getAction());
		assertTrue(open(16).getDataString().startsWith("http://twitter.com/"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		settings.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave BabyBump?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aPickedThemeRestartsSettings() {
		row(6).performClick();
		ShadowActivity.IntentForResult themes = shadowOf(settings).getNextStartedActivityForResult();
		// The theme picker is started for a result with request code 900. Feeding RESULT_OK back
		// under that code makes Settings start a new instance of itself and finish the current
		// one.
		assertEquals(900, themes.requestCode);
		shadowOf(settings).receiveResult(themes.intent, Activity.RESULT_OK, null);
		assertEquals(Settings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}
