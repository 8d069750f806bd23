/*
 * Exercises the share prompt of the kick counter and of the contraction tracker. Each prompt is a
 * list dialog. Item 0 starts a chooser that wraps an email intent. Item 1, with no Twitter client
 * present, shows a message dialog instead. The kick session is paused through KickCounterTest's
 * helper before the tracker is built. A contraction written straight to the database supplies the
 * tracker email's average duration.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.midevan.babybumpcore.model.Contraction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing from the kick counter and the contraction tracker: email, and Twitter when no client is installed. */
@RunWith(RobolectricTestRunner.class)
public class TrackerSharingTest {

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

	private static Intent mailFrom(Activity a) {
		// The started activity is a chooser, and the email intent travels inside it as the
		// EXTRA_INTENT parcelable. Each call consumes the next started activity, so the kick and
		// tracker mails are read in turn.
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareByEmailAndTwitterFromTheTrackers() throws InterruptedException {
		ActivityController<Kick> kc = Robolectric.buildActivity(Kick.class).setup();
		Kick kick = kc.get();
		kick.findViewById(R.id.record_kick_button).performClick();
		kick.showSharePrompt();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = mailFrom(kick);
		assertEquals("My BabyBump kick counts", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The single click at the top of the test is why the text says the baby kicked once.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am recording my baby's kicks with BabyBump. My baby has kicked once in"));
		kick.showSharePrompt();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("No Twitter app was found on this device.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		KickCounterTest.pause(kc);

		Contraction c = new Contraction();
		// The contraction started a minute ago and ended 50000 ms later, matching duration 50.
		// With only one contraction, the email reports Average duration:50s.
		c.contractionDate = c.startTime = System.currentTimeMillis() - 60000;
		c.endTime = c.startTime + 50000;
		c.duration = 50;
		DBManager.addContraction(app, c);
		ContractionTracker tracker = Robolectric.buildActivity(ContractionTracker.class).setup().get();
		tracker.showSharePrompt();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		mail = mailFrom(tracker);
		assertEquals("My BabyBump contractions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Average duration:50s \n"));
	}
}
