/*
 * Robolectric tests of DBManager's schema setup and of storing and reading back journals, kick
 * sessions, kicks, contractions, tasks and favourite baby names. setUp asserts that initialisation
 * and migration succeed, and tearDown closes the database. The count helper opens its own
 * read-only connection to the database file by path, so row counts are checked apart from
 * DBManager's queries. The first test starts DBManager twice to show that a second start adds no
 * migrations or seed rows.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.midevan.babybumpcore.model.BabyNameFavorite;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.model.Journal;
import com.midevan.babybumpcore.model.Kick;
import com.midevan.babybumpcore.model.KickSession;
import com.midevan.babybumpcore.model.Task;
import com.midevan.babybumpcore.util.BabyNameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	/**
	 * The migration names expected in schema_migrations after setup, one row each.
	 */
	private static final String[] MIGRATIONS = {"Version1.1", "Version3.0", "Version3.1", "Version3.2", "Version5.8", "Version6.0"};
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		assertTrue(DBManager.initAndMigrateToLatestSchema(ctx, ctx.getAssets()));
	}

	@After
	public void tearDown() {
		DBManager.closeDB(ctx);
	}

	/**
	 * Opens the database file DBManager uses and counts a table's rows; the finally block closes
	 * this extra connection even if the query throws.
	 */
	private long count(String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DBManager.getDBName(ctx)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	@Test
	public void freshInstallMigratesOnceAndSeedsTasks() {
		assertEquals("uitematmamad.db", DBManager.getDBName(ctx));
		// Passing the version as the message names any migration still marked as not run.
		for (String version : MIGRATIONS) {
			assertFalse(version, DBManager.hasNotRunMigration(version));
		}
		// One schema_migrations row per name shows that no migration ran twice.
		assertEquals(MIGRATIONS.length, count("schema_migrations"));
		int planTasks = DBManager.loadTasksOfType(ctx, 0, false).size();
		int essentials = DBManager.loadTasksOfType(ctx, 1, false).size();
		assertTrue(planTasks > 0 && essentials > 0);
		// The seeded birth-plan tasks fall into four categories.
		assertEquals(4, DBManager.categoriesForTaskType(ctx, 0).size());
		// A fresh install defaults weight units to pounds.
		assertEquals("Lb", DBManager.loadPrefs(ctx).getWeightUnits());
		assertNotNull(DBManager.loadBirth(ctx));

		// A second start finds the schema and every migration in place and adds nothing.
		DBManager.closeDB(ctx);
		// Reopening after the close runs the same init path that a second app start would.
		assertTrue(DBManager.initAndMigrateToLatestSchema(ctx, ctx.getAssets()));
		assertEquals(MIGRATIONS.length, count("schema_migrations"));
		// A single accounts row and a single preferences row show that the seed inserts did not
		// repeat.
		assertEquals(1, count("accounts"));
		assertEquals(1, count("preferences"));
		assertEquals(planTasks, DBManager.loadTasksOfType(ctx, 0, false).size());
		assertEquals(essentials, DBManager.loadTasksOfType(ctx, 1, false).size());
		assertEquals(4, DBManager.categoriesForTaskType(ctx, 1).size());
	}

	@Test
	public void journalEmailKeepsOlderEntriesAfterOneWithoutWeight() {
		Journal older = new Journal();
		older.setId(1);
		older.setJournalDate(1400000000L);
		older.setNotes("first");
		DBManager.insertJournal(ctx, older);
		Journal newer = new Journal();
		newer.setId(2);
		// The two dates are 86400 apart, one day in seconds; the older entry has notes but no
		// weight.
		newer.setJournalDate(1400086400L);
		newer.setMood("Happy");
		DBManager.insertJournal(ctx, newer);
		// The email must include both entries, so the entry without a weight does not cut off the
		// older one.
		String email = DBManager.getJournalEmail(ctx);
		assertTrue(email.contains("Mood: Happy"));
		assertTrue(email.contains("Notes: first"));
	}

	@Test
	public void recordsReadBack() {
		Journal journal = new Journal();
		journal.setJournalDate(1400000000L);
		journal.setWeight(150.5);
		journal.setWeightUnits("Lb");
		journal.setMood("Happy");
		// saveJournal assigns the id, which the read-back below checks is positive.
		DBManager.saveJournal(ctx, journal);
		// The journal is looked up by the same date value it was saved under.
		Journal storedJournal = DBManager.getJournal(ctx, 1400000000L);
		assertTrue(storedJournal.getId() > 0);
		assertEquals("Happy", storedJournal.getMood());
		assertEquals(150.5, storedJournal.getWeight(), 0);

		KickSession session = new KickSession();
		session.sessionDate = session.startTime = 1400000000000L;
		// addKickSession returns the new row id, which the kicks use as their session key.
		int sessionId = DBManager.addKickSession(ctx, session);
		assertTrue(sessionId > 0);
		for (int seconds : new int[]{5, 12}) {
			Kick kick = new Kick();
			kick.kickSessionId = sessionId;
			// kickTime is in milliseconds and kickSessionTime in seconds from the start, so 12
			// gives start + 12000.
			kick.kickTime = session.startTime + seconds * 1000;
			kick.kickSessionTime = seconds;
			DBManager.addKick(ctx, kick);
		}
		session.numberOfKicks = 2;
		session.endTime = session.startTime + 60000;
		session.duration = 60;
		// The update writes the final count, end time and duration onto the same session row.
		DBManager.updateKickSession(ctx, session);
		List<Kick> kicks = DBManager.getKicks(ctx, sessionId);
		assertEquals(2, kicks.size());
		// Index 1 is the kick at 12 s, so kicks come back in insertion order.
		assertEquals(12, kicks.get(1).kickSessionTime);
		assertEquals(session.startTime + 12000, kicks.get(1).kickTime);
		KickSession storedSession = DBManager.getKickSession(ctx, sessionId);
		assertEquals(2, storedSession.numberOfKicks);
		assertEquals(session.startTime, storedSession.startTime);

		Contraction contraction = new Contraction();
		contraction.contractionDate = contraction.startTime = 1400000000000L;
		contraction.endTime = contraction.startTime + 45000;
		contraction.duration = 45;
		contraction.intensity = "Strong";
		DBManager.addContraction(ctx, contraction);
		// getLastContraction reads the columns by position.
		Contraction last = DBManager.getLastContraction(ctx);
		assertEquals(contraction.endTime, last.endTime);
		assertEquals(45, last.duration);
		assertEquals("Strong", last.intensity);
		// Three more at 7, 20 and 15 s (intervals 7, 5, 8), the last stored out of order. Deleting
		// the one at 7 s folds its interval into the next by start time, the one at 15 s.
		for (int[] at : new int[][]{{7, 7}, {20, 5}, {15, 8}}) {
			// The same object is added again with a new start each time, giving starts 7, 20 and
			// 15 s after the first.
			contraction.startTime = 1400000000000L + at[0] * 1000;
			contraction.interval = at[1];
			DBManager.addContraction(ctx, contraction);
		}
		// With the newest start first (20, 15, 7, 0 s), index 2 is the contraction at 7 s.
		DBManager.deleteContraction(ctx, DBManager.getContractions(ctx).get(2).id);
		// The contraction at 15 s now carries its own 8 s plus the deleted 7 s.
		assertEquals(15, DBManager.getContractions(ctx).get(1).interval);

		Task task = new Task();
		task.setCategory("Labor");
		task.setDescription("Bring my own pillow");
		task.setTaskType(0);
		DBManager.insertTask(ctx, task);
		// Stays null if the inserted task is not found, which makes the check below fail with a
		// NullPointerException.
		Task stored = null;
		for (Task t : DBManager.loadTasksOfType(ctx, 0, false)) {
			if (t.getDescription().equals("Bring my own pillow")) {
				stored = t;
			}
		}
		assertEquals("Labor", stored.getCategory());
		// Status 1 marks the task checked, so the checked-only query finds exactly this one.
		stored.setStatus(1);
		DBManager.updateTaskStatus(ctx, stored);
		assertEquals(1, DBManager.loadTasksOfType(ctx, 0, true).size());

		// Favourites are appended per gender, and both names go under gender 1.
		BabyNameUtils.addToEndOfFavorites(ctx, "Emma", 1);
		BabyNameUtils.addToEndOfFavorites(ctx, "Ava", 1);
		List<BabyNameFavorite> girls = BabyNameUtils.loadFavoriteBabyNamesForGender(ctx, 1);
		assertEquals(2, girls.size());
		assertEquals("Ava", girls.get(1).getName());
		// Ordering is 1-based, so Ava, added second, gets 2.
		assertEquals(2, girls.get(1).getOrdering());
		// Gender 0 has no favourites because each gender's list is kept apart.
		assertEquals(0, BabyNameUtils.loadFavoriteBabyNamesForGender(ctx, 0).size());
	}
}
