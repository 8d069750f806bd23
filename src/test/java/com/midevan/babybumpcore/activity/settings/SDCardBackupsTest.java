/*
 * Checks that restoring a database copy from the SD card runs any migrations the copy lacks. The
 * test migrates a fresh database, stores one contraction and copies the database to the card. It
 * then removes the Version6.0 row from the copy's schema_migrations table, so the copy looks
 * older. After the restore, that migration is recorded again and the contraction is still there.
 */
package com.midevan.babybumpcore.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.util.BackupSDCardUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Restoring from the SD card re-initialises the database: a copy made before a migration is migrated. */
@RunWith(RobolectricTestRunner.class)
public class SDCardBackupsTest {

	private Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		DBManager.closeDB(app);
	}

	@Test
	public void restoredOlderCopyIsMigrated() {
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		Contraction c = new Contraction();
		c.contractionDate = c.startTime = System.currentTimeMillis() - 60000;
		c.duration = 40;
		DBManager.addContraction(app, c);
		// The SD card utilities take an activity, so one is built once the database already holds
		// the contraction to be copied.
		BackupsSDCardActivity card = Robolectric.buildActivity(BackupsSDCardActivity.class).setup().get();
		BackupSDCardUtils.backupDatabaseToSDCard(card);
		// The copy on the card now predates the last migration.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(BackupSDCardUtils.getBackupFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The restore decides what to run by reading this table, so deleting the row marks
		// Version6.0 as not yet run.
		copy.delete("schema_migrations", "version = ?", new String[] { "Version6.0" });
		copy.close();

		BackupSDCardUtils.restoreDatabaseFromSDCard(card);
		// hasNotRunMigration being false proves the restore re-initialised the database rather
		// than just swapping the file in.
		assertFalse(DBManager.hasNotRunMigration("Version6.0"));
		assertEquals(40, DBManager.getLastContraction(app).duration);
	}
}
