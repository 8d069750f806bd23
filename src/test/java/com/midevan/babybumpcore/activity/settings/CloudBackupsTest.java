/*
 * Tests cloud backups against a CommunityServer started for each test. Before any activity is
 * built, the app's base URL points at that server, a user is signed up, and the user's name and
 * token are stored. Server calls finish asynchronously, so the tests poll with waitFor. One test
 * backs up a contraction and a photo, wipes them locally, restores them from the listed backup and
 * then deletes it. A second covers the automatic backup made at start, its update after a change,
 * and its absence once switched off. A third checks that resetting erases the device's data.
 */
package com.midevan.babybumpcore.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybump.community.model.BabyBumpGlobalConfig;
import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.Main;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.babybumpcore.util.BabyBumpBitmapUtils;
import com.midevan.babybumpcore.util.BackupUtils;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.model.ApplicationData;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.server.CommunityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Cloud backups against the replacement server: back up, list, restore, delete, automatic backup; resetting the data. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupsTest {

	private CommunityServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = CommunityServer.start();
		app = RuntimeEnvironment.getApplication();
		// The base URL is set before signing up, so the account request below reaches the test
		// server.
		BabyBumpGlobalConfig.baseURL = server.url();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		User user = new User();
		user.setUsername("ann");
		user.setPassword("secret");
		user.setEmail("ann@example.com");
		// Signing up returns a login response whose token is stored below and authorises every
		// later server call.
		LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.create(null, user).getObj();
		CommunitySharedPreferences.setUsername(app, "ann");
		CommunitySharedPreferences.setToken(app, login.getToken());
		CommunityHttpUtils.setContextParams(app, true);
	}

	@After
	public void tearDown() {
		server.stop();
		DBManager.closeDB(app);
	}

	private static void waitFor(Callable<Boolean> aCondition) throws Exception {
		// Polls up to 500 times at 10 ms intervals, about five seconds in all. Each pass sleeps
		// the real thread so background work can progress, and advances the main looper by the
		// same 10 ms so posted callbacks and dialogs run. The final assertTrue fails the test if
		// the condition never held.
		for (int i = 0; i < 500 && !aCondition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(aCondition.call());
	}

	private static void clickPositive() {
		// Presses the positive button of the most recent dialog, then runs whatever that click
		// posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addContraction(int aSeconds) {
		// Stores a contraction that started a minute ago and lasted aSeconds. For 30, the end time
		// is the start plus 30000 ms and the duration is 30.
		Contraction c = new Contraction();
		c.contractionDate = c.startTime = System.currentTimeMillis() - 60000;
		c.endTime = c.startTime + aSeconds * 1000;
		c.duration = aSeconds;
		DBManager.addContraction(app, c);
	}

	@SuppressWarnings("unchecked")
	private List<ApplicationData> serverBackups() {
		return (List<ApplicationData>) ApiProxy.RESTApplicationData.list(app).getObj();
	}

	@Test
	public void backUpListRestoreAndDelete() throws Exception {
		addContraction(30);
		Photo photo = BabyBumpBitmapUtils.getInstance().saveBitmap(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		BackupsActivity backups = Robolectric.buildActivity(BackupsActivity.class).setup().get();
		backups.findViewById(R.id.cloud_backups_screen_button).performClick();
		// The cloud screen is built with the very intent BackupsActivity started for a result, so
		// it receives whatever extras that screen passes.
		BackupsCloudActivity cloud = Robolectric.buildActivity(BackupsCloudActivity.class,
				shadowOf(backups).getNextStartedActivityForResult().intent).setup().get();
		((EditText) cloud.findViewById(R.id.backupNameEditText)).setText("Phone");
		cloud.findViewById(R.id.backupNowButton).performClick();
		final TextView last = (TextView) cloud.findViewById(R.id.lastBackupTextView);
		// The label leaving its Never text marks the end of the upload.
		waitFor(() -> !last.getText().toString().equals("Last Backup: Never"));
		assertEquals("Phone", serverBackups().get(0).getName());
		// The photo went up first, so the backup names it by its URL.
		assertTrue(DBManager.getPhotos(app).get(0).getUrl().startsWith(server.url()));

		// Contraction rows, photo rows and the photo file are all removed, so only the restore can
		// bring them back.
		DBManager.deleteAllContractions(app);
		DBManager.deleteAllPhotos(app);
		new File(photo.getFilename()).delete();
		cloud.findViewById(R.id.listBackupsButton).performClick();
		BackupsCloudListActivity list = Robolectric.buildActivity(BackupsCloudListActivity.class,
				shadowOf(cloud).getNextStartedActivityForResult().intent).setup().get();
		final ListView rows = list.getListView();
		// The adapter is set once the list arrives from the server. A count of exactly one means
		// the backup made above.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		shadowOf(rows).performItemClick(0);
		// Item 0 of the row's menu restores, and the positive click confirms it. The delete step
		// further down uses item 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickPositive();
		// The restore shows a progress dialog. A newer dialog replacing it marks the end of the
		// restore, and the following click dismisses that result dialog.
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		clickPositive();
		assertTrue(list.isFinishing());
		assertEquals(30, DBManager.getLastContraction(app).duration);
		// The photo row now carries a server URL, so restoring downloads the image into a
		// non-empty local file.
		assertTrue(new File(DBManager.getPhotos(app).get(0).getFilename()).length() > 0);

		shadowOf(rows).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickPositive();
		waitFor(() -> rows.getAdapter().getCount() == 0);
		assertTrue(serverBackups().isEmpty());
	}

	@Test
	public void automaticBackupAtStartThenOnlyWhenOnAndChanged() throws Exception {
		Preferences.put(app, "mothersname", "Anna");
		Preferences.put(app, "datetype", "duedate");
		Preferences.put(app, "selecteddate", "1-5-2030");
		// With profile preferences already in place, starting Main yields one automatic backup
		// named Main Profile.
		Robolectric.buildActivity(Main.class, new Intent().putExtra("fromLoader", "tru")).setup();
		waitFor(() -> serverBackups().size() == 1);
		assertEquals("Main Profile", serverBackups().get(0).getName());

		// A change updates the same backup.
		addContraction(20);
		// After a change, the automatic backup overwrites the existing server entry with new JSON,
		// so the count stays at one.
		BackupUtils.doAutoBackupIfNeeded(app);
		waitFor(() -> serverBackups().get(0).getJson().contains("\"duration\":20"));
		assertEquals(1, serverBackups().size());

		// Switched off, a change stays on the device.
		Prefs prefs = DBManager.loadPrefs(app);
		// Setting autoBackups to 0 switches automatic backups off. Nothing should appear on the
		// server, so a fixed wait replaces polling before checking that duration 25 never arrived.
		prefs.setAutoBackups(0);
		DBManager.updatePrefs(app, prefs);
		addContraction(25);
		BackupUtils.doAutoBackupIfNeeded(app);
		Thread.sleep(300);
		assertFalse(serverBackups().get(0).getJson().contains("\"duration\":25"));
	}

	@Test
	public void resetDataErasesTheDevicesData() {
		Preferences.put(app, "mothersname", "Anna");
		addContraction(30);
		BackupsCloudActivity cloud = Robolectric.buildActivity(BackupsCloudActivity.class).setup().get();
		// Reset asks for confirmation first. After the positive click, contractions, the
		// mothersname preference and the stored backup id are all cleared and the screen finishes.
		cloud.findViewById(R.id.resetDataButton).performClick();
		clickPositive();
		assertTrue(DBManager.getContractions(app).isEmpty());
		assertEquals("", Preferences.get(app, "mothersname"));
		assertEquals(0, CommunitySharedPreferences.getApplicationDataId(app));
		assertTrue(cloud.isFinishing());
	}
}
