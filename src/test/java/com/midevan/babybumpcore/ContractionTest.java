/*
 * Robolectric tests of contraction timing that seed contractions straight into DBManager, drive
 * ContractionTracker's start/stop view, and read back what it stored and what ContractionHistory
 * shows. Times are kept in milliseconds while duration and interval are in seconds, and both the
 * helper and the interval check depend on that. A contraction whose endTime is 0 is still running.
 * The last test calls ContractionUtils directly for stage names and time formatting.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.util.ContractionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** Timing contractions, their history and averages, and the labor-stage rule. */
@RunWith(RobolectricTestRunner.class)
public class ContractionTest {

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

	/**
	 * Builds a finished contraction with duration in seconds and endTime in milliseconds, so a
	 * start of 1000 with a duration of 60 gives an endTime of 61000.
	 */
	private static Contraction contraction(long start, long duration) {
		Contraction c = new Contraction();
		c.contractionDate = c.startTime = start;
		c.endTime = start + duration * 1000;
		c.duration = duration;
		return c;
	}

	@Test
	public void timeAContractionThenSeeHistoryAndAverages() {
		// A 60-second contraction with notes began five minutes ago.
		long first = System.currentTimeMillis() - 300000;
		Contraction earlier = contraction(first, 60);
		earlier.notes = "mild, lower back";
		DBManager.addContraction(app, earlier);

		ActivityController<ContractionTracker> tc = Robolectric.buildActivity(ContractionTracker.class).setup();
		ContractionTracker tracker = tc.get();
		TextView toggle = (TextView) tracker.findViewById(R.id.contraction_start_stop_text_view);
		tracker.findViewById(R.id.start).performClick();
		assertEquals("STOP", toggle.getText().toString());
		// An endTime of 0 marks the contraction just started as still running.
		assertEquals(0, DBManager.getLastContraction(app).endTime);
		// Index 1 is the seeded contraction, so the list is expected newest first.
		assertEquals("mild, lower back", DBManager.getContractions(app).get(1).notes);
		// The screen is covered and comes back: the contraction goes on, keeping its interval.
		tc.pause().resume();
		tracker.findViewById(R.id.start).performClick();
		assertEquals("START", toggle.getText().toString());
		Contraction last = DBManager.getLastContraction(app);
		// The interval is the gap between start times in whole seconds; a start 300 s after the
		// seeded one gives 300.
		assertEquals(last.startTime / 1000 - first / 1000, last.interval);
		assertEquals(last.getInterval(), ((TextView) tracker.findViewById(R.id.interval)).getText().toString());

		shadowOf(tracker).clickMenuItem(R.id.history);
		Intent next = shadowOf(tracker).getNextStartedActivity();
		ContractionHistory history = Robolectric.buildActivity(ContractionHistory.class, next).setup().get();
		assertEquals(2, ((ListView) history.findViewById(R.id.history_list)).getAdapter().getCount());
		// This is the average of the seeded 60 s and the new duration, using integer division, so
		// 60 and 3 give 31.
		assertEquals(ContractionUtils.formatMinSecs((int) (60 + last.duration) / 2), ((TextView) history.findViewById(R.id.avg_duration)).getText().toString());
		// The first contraction has no interval, so only the new one's counts.
		assertEquals(ContractionUtils.formatMinSecs((int) last.interval), ((TextView) history.findViewById(R.id.avg_interval)).getText().toString());
		// The averages from this short session fall in the early stage.
		assertEquals("First Stage: Early/Latent", ((TextView) history.findViewById(R.id.labor_stage)).getText().toString());
	}

	@Test
	public void aRunningContractionContinuesWithItsOwnStart() {
		// As Main's "Continue Contraction Session?" prompt opens it, 100 seconds into a contraction.
		Contraction running = contraction(System.currentTimeMillis() - 100000, 0);
		// The helper sets endTime to the start time; setting it to zero leaves this contraction
		// open, as a continued session expects.
		running.endTime = 0;
		DBManager.addContraction(app, running);
		ContractionTracker tracker = Robolectric.buildActivity(ContractionTracker.class).setup().get();
		// The tracker shows the stored start time, not the moment the screen was opened.
		assertEquals(tracker.mSimpleDateFormat.format(new Date(running.startTime)), ((TextView) tracker.findViewById(R.id.starttime)).getText().toString());
		assertEquals(tracker.getString(R.string.current_contraction_details), ((TextView) tracker.findViewById(R.id.contractionDetailsHeader)).getText().toString());
		tracker.findViewById(R.id.start).performClick(); // stops the ticker
	}

	@Test
	public void laborStageTakesTheLaterStageAndExcludesBounds() {
		ContractionUtils u = ContractionUtils.getInstance();
		// Stage names take their two values as strings, and a pair that matches no stage gives
		// "--".
		assertEquals("First Stage: Transition", u.getLaborStageName("60", "200"));
		assertEquals("Second Stage Labor", u.getLaborStageName("120", "400"));
		assertEquals("--", u.getLaborStageName("50", "300"));
		// Null strings give "--" rather than an exception.
		assertEquals("--", u.getLaborStageName(null, null));
		assertEquals("--", ContractionUtils.formatMinSecs(0));
		// The fraction is dropped, so 65.9 becomes 65 s and is shown as 1 minute 5 seconds with a
		// trailing space.
		assertEquals("1m 5s ", ContractionUtils.formatMinSecsFromString("65.9"));
	}
}
