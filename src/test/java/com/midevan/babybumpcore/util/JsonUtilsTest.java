/*
 * Checks that a backup followed straight away by a restore keeps task progress. The first task of
 * type 0 gets status 1 and is saved before the backup runs.
 */
package com.midevan.babybumpcore.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	private Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Closes the database each test opens through initAndMigrateToLatestSchema.
		DBManager.closeDB(app);
	}

	@Test
	public void restoredBackupKeepsTheBirthPlansProgress() {
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		// The count of type-0 tasks before any change is kept so it can be compared after the
		// restore.
		int tasks = DBManager.loadTasksOfType(app, 0, false).size();
		Task task = DBManager.loadTasksOfType(app, 0, false).get(0);
		task.setStatus(1);
		DBManager.updateTaskStatus(app, task);

		BackupUtils.backupAndImmediatelyRestore(app);
		// After the restore, the true-flag query must list only the one task whose status changed.
		// The false-flag count must equal the earlier one, so no task is lost or added.
		assertEquals(1, DBManager.loadTasksOfType(app, 0, true).size());
		assertEquals(tasks, DBManager.loadTasksOfType(app, 0, false).size());
	}
}
