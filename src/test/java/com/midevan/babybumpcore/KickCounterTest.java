/*
 * Robolectric tests of the kick counter. KickHistory decides between starting and continuing a
 * session, Kick records kicks into the active session, and SettingsKickSessions turns vibration on
 * or off for later kicks. Kick runs a ticker thread that writes the session again after a pause,
 * so the pause helper waits for it before the test reads or changes stored data. The last test
 * checks that an open session left past its time limit is treated as stopped, with its duration
 * capped.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybumpcore.activity.settings.SettingsKickSessions;
import com.midevan.babybumpcore.lists.ContractionsAdapter;
import com.midevan.babybumpcore.lists.KickAdapter;
import com.midevan.babybumpcore.lists.KickHistoryAdapter;
import com.midevan.babybumpcore.lists.KickHistoryItem;
import com.midevan.babybumpcore.lists.KickItem;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.model.KickSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Counting kicks in a session, the vibration setting, and the history of sessions. */
@RunWith(RobolectricTestRunner.class)
public class KickCounterTest {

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

	/** Pauses a kick counter and waits for its ticker thread, which writes the session once more after a pause. */
	static void pause(ActivityController<Kick> aKick) throws InterruptedException {
		// Pausing first lets the ticker make its last write, which the loop then waits for.
		aKick.pause();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// A frame from a nested or anonymous class of Kick, whose name contains "$", marks
				// the ticker's thread.
				if (frame.getClassName().startsWith(Kick.class.getName() + "$")) {
					// Interrupting wakes the ticker if it is sleeping, and the join waits at most
					// 2 s so a stuck thread cannot hang the test.
					thread.interrupt();
					thread.join(2000);
					// One matching frame is enough, so the rest of that thread's stack is skipped.
					break;
				}
			}
		}
	}

	@Test
	public void sessionCountsKicksThenStopsIntoHistory() throws InterruptedException {
		KickHistory history = Robolectric.buildActivity(KickHistory.class).setup().get();
		Button start = (Button) history.findViewById(R.id.startsession);
		// With no open session, the button offers a new one.
		assertEquals("Start new session", start.getText().toString());
		// A session started a minute ago is open, so the history offers to continue it.
		KickSession open = new KickSession();
		// No endTime is set, which leaves the session open.
		open.startTime = open.sessionDate = System.currentTimeMillis() - 60000;
		DBManager.addKickSession(app, open);
		// Rebuilt so the screen reads the session just added.
		history = Robolectric.buildActivity(KickHistory.class).setup().get();
		start = (Button) history.findViewById(R.id.startsession);
		assertEquals("Continue session", start.getText().toString());
		start.performClick();
		Intent next = shadowOf(history).getNextStartedActivity();

		ActivityController<Kick> kc = Robolectric.buildActivity(Kick.class, next).setup();
		Kick kick = kc.get();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		kick.findViewById(R.id.record_kick_button).performClick();
		// Vibration is on by default, so the first kick buzzes.
		assertTrue(shadowOf(vibrator).isVibrating());
		// Moves the main looper's clock on by a second before the next kicks, so the later
		// vibration check does not see the first kick's buzz.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Vibration is switched off in the kick-session settings.
		CheckBox vibrate = (CheckBox) Robolectric.buildActivity(SettingsKickSessions.class).setup().get().findViewById(R.id.vibrate_kicks_checkbox);
		// The setting starts on, matching the buzz seen above.
		assertTrue(vibrate.isChecked());
		// Clicking stores the setting as off, and the kick screen picks this up on its next kicks.
		vibrate.performClick();
		kick.findViewById(R.id.record_kick_button).performClick();
		kick.findViewById(R.id.record_kick_button).performClick();
		// Neither of the two later kicks vibrated.
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(3, ((ListView) kick.findViewById(R.id.list)).getAdapter().getCount());
		KickSession active = DBManager.getActiveKickSession(app);
		// All three kicks belong to the active session, including the one made before vibration
		// was turned off.
		assertEquals(3, DBManager.getKicks(app, active.id).size());
		assertTrue(kick.getShareMessage().contains("kicked 3 times"));

		// The screen is covered and comes back: the session goes on, so the menu still offers Stop.
		pause(kc);
		// After resume the session is still active, so the end prompt below still lists Stop.
		kc.resume();
		// Stop from the discard menu's first choice.
		kick.showEndKickPrompt();
		assertEquals("Stop", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		// Choosing item 0 stops the session, so no session is active afterwards.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(DBManager.getActiveKickSession(app));
		// Waits again for the ticker's last write so it cannot land after the activity is
		// destroyed.
		pause(kc);
		kc.stop().destroy();

		// A fresh history screen lists the one stopped session.
		history = Robolectric.buildActivity(KickHistory.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// The kick count is held as a string.
		assertEquals("3", ((com.midevan.babybumpcore.lists.KickHistoryItem) list.getAdapter().getItem(0)).getKicks());
	}

	@Test
	public void listsBuiltItemByItemShowTheirRows() {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ListView list = new ListView(a);
		// Each adapter starts empty and grows by one with each addItem.
		KickAdapter kicks = new KickAdapter(a);
		KickItem kickItem = new KickItem();
		kickItem.setNumber("1");
		kicks.addItem(kickItem);
		assertEquals(1, kicks.getCount());
		assertEquals("1", ((TextView) kicks.getView(0, null, list).findViewById(R.id.number)).getText().toString());
		KickHistoryAdapter sessions = new KickHistoryAdapter(a);
		// The item holds four ready-made strings for its row.
		sessions.addItem(new KickHistoryItem("Dec 1", "9:00", "5 min", "4"));
		assertEquals(1, sessions.getCount());
		ContractionsAdapter contractions = new ContractionsAdapter(a);
		contractions.addItem(new Contraction());
		assertEquals(1, contractions.getCount());
	}

	@Test
	public void openSessionExpiresAfterTwoHoursCappedAtTwoHours() {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		KickSession s = new KickSession();
		// The session started one minute short of the maximum session length, so it is still
		// active.
		s.startTime = s.sessionDate = System.currentTimeMillis() - KickSession.MAX_KICK_SESSION_DURATION_IN_MILLIS + 60000;
		s.id = DBManager.addKickSession(app, s);
		assertTrue(Kick.isActiveSession(a));
		// A display of 119 minutes shows the maximum is two hours and that the duration is
		// measured up to now.
		assertEquals("119 minutes, 0 seconds", s.getLongDuration());

		// Moving the start back two minutes puts the session one minute past the limit.
		s.startTime -= 120000;
		DBManager.updateKickSession(app, s);
		// After this check, the stored session reads as stopped.
		assertFalse(Kick.isActiveSession(a));
		KickSession stopped = DBManager.getKickSession(app, s.id);
		// The duration is capped at 7200 s, two hours, rather than the 121 minutes elapsed.
		assertEquals(7200, stopped.duration);
		// The end time is the start plus the maximum, compared in whole seconds so milliseconds
		// are ignored.
		assertEquals((s.startTime + KickSession.MAX_KICK_SESSION_DURATION_IN_MILLIS) / 1000, stopped.endTime / 1000);
		assertNull(DBManager.getActiveKickSession(app));
	}
}
