/*
 * Tests PasswordRestartUtils against the passcode settings stored in the app database, which is
 * opened before each test and closed after it. When the setting is 0, no dialog appears. When it
 * is 1, coming back to the activity stored on exit shows a passcode dialog that stays open until
 * the right code is entered. Resuming an activity of a different class shows no dialog.
 */
package com.midevan.community.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordRestartUtilsTest {

	/**
	 * Gives a second activity class, so the activity being resumed differs from the one stored on
	 * exit.
	 */
	static class OtherActivity extends Activity {
	}

	private Context appContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		DBManager.initAndMigrateToLatestSchema(appContext, appContext.getAssets());
	}

	@After
	public void tearDown() {
		DBManager.closeDB(appContext);
	}

	/** The app's passcode setting, as its settings screen stores it. */
	private void requirePassword(int aRequire) {
		Prefs prefs = DBManager.loadPrefs(appContext);
		prefs.setRequirePassword(aRequire);
		// The stored code is always "1234", whichever setting is given.
		prefs.setPassword("1234");
		DBManager.updatePrefs(appContext, prefs);
	}

	@Test
	public void nothingIsAskedWhenThePreferencesDontRequireIt() {
		requirePassword(0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PasswordRestartUtils.storeExitedActivity(appContext, activity);
		PasswordRestartUtils.requirePasswordIfNecessary(appContext, activity);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void comingBackAsksUntilThePasswordIsRightAndMovingOnAsksNothing() {
		requirePassword(1);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PasswordRestartUtils.storeExitedActivity(appContext, activity);
		PasswordRestartUtils.requirePasswordIfNecessary(appContext, activity);
		enterPassword("4321");
		// A wrong code leaves the same dialog showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		enterPassword("1234");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Clears the last dialog, so the check below sees only dialogs shown after this point.
		ShadowDialog.reset();
		PasswordRestartUtils.storeExitedActivity(appContext, activity);
		Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		PasswordRestartUtils.requirePasswordIfNecessary(appContext, other);
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static void enterPassword(String aPassword) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's view is the EditText itself.
		EditText passwordText = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
		passwordText.setText(aPassword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before the caller checks the dialog.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
