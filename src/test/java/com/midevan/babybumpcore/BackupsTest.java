/*
 * Tests backing up to the SD card and restoring from it, and moving a cloud backup to the card
 * before restoring it. Each test starts a local community server, points the app's base URL at it,
 * and seeds the database with one contraction. Dialogs are confirmed through their positive
 * button, and then the main looper is drained so that any work the confirmation posted runs before
 * the assertions.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.midevan.babybump.community.model.BabyBumpGlobalConfig;
import com.midevan.babybumpcore.activity.settings.BackupsActivity;
import com.midevan.babybumpcore.activity.settings.BackupsSDCardActivity;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.util.JsonUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** SD-card backup and restore, and a cloud backup transferred to the card then restored. */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

	private Application app;
	private CommunityServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = CommunityServer.start();
		BabyBumpGlobalConfig.baseURL = server.url();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		// The seeded contraction began a minute ago and lasted 45; the restores are checked
		// against this single row and that duration.
		Contraction c = new Contraction();
		c.contractionDate = c.startTime = System.currentTimeMillis() - 60000;
		c.duration = 45;
		DBManager.addContraction(app, c);
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
		server.stop();
	}

	/**
	 * Idling the main looper after the click runs the work the confirmation posted, so assertions
	 * made right after confirm() see its result.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BackupsSDCardActivity openSDCardScreen(BackupsActivity backups) {
		backups.findViewById(R.id.sd_card_backups_button).performClick();
		ShadowActivity.IntentForResult next = shadowOf(backups).getNextStartedActivityForResult();
		// The card screen has to be started for a result with request code 1000.
		assertEquals(1000, next.requestCode);
		return Robolectric.buildActivity(BackupsSDCardActivity.class, next.intent).setup().get();
	}

	@Test
	public void backUpToTheCardThenRestore() {
		BackupsActivity backups = Robolectric.buildActivity(BackupsActivity.class).setup().get();
		BackupsSDCardActivity card = openSDCardScreen(backups);
		card.findViewById(R.id.backup_button).performClick();
		confirm();
		// The backup writes its file before the database is cleared, so the restore below has
		// something to read.
		assertTrue(com.midevan.babybumpcore.util.BackupSDCardUtils.getBackupFile().exists());

		DBManager.deleteAllContractions(app);
		card.findViewById(R.id.restore_button).performClick();
		confirm();
		assertEquals(1, DBManager.getContractions(app).size());
		// A successful restore reports RESULT_OK and closes the card screen.
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		assertTrue(card.isFinishing());
	}

	@Test
	public void cloudBackupTransferredToTheCardThenRestored() throws Exception {
		User user = new User();
		user.setUsername("ann");
		user.setPassword("secret");
		user.setEmail("ann@example.com");
		// Registers an account on the local server and stores its id, name and token, so the app's
		// API calls below run as that user.
		LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.create(null, user).getObj();
		CommunitySharedPreferences.setUserId(app, "" + login.getUser().getId());
		CommunitySharedPreferences.setUsername(app, "ann");
		CommunitySharedPreferences.setToken(app, login.getToken());
		CommunityHttpUtils.setContextParams(app, true);
		ApplicationData data = new ApplicationData();
		data.setName("Main Profile");
		data.setJson(JsonUtils.fullJson(app));
		// The uploaded backup holds the full data, including the seeded contraction, and it is
		// then deleted locally so that only the cloud copy can bring it back.
		assertTrue(ApiProxy.RESTApplicationData.create(app, data).isStatusSuccess());
		DBManager.deleteAllContractions(app);

		BackupsActivity backups = Robolectric.buildActivity(BackupsActivity.class).setup().get();
		View transfer = backups.findViewById(R.id.cloud_backups_button);
		// The transfer button gets its click listener only after the cloud backups have loaded, so
		// this loop sleeps and drains the main looper until then, giving up after 500 rounds of 10
		// ms (about 5 s).
		for (int i = 0; i < 500 && !transfer.hasOnClickListeners(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, transfer.getVisibility());
		transfer.performClick();
		confirm();

		BackupsSDCardActivity card = openSDCardScreen(backups);
		card.findViewById(R.id.restore_button).performClick();
		confirm();
		assertEquals(1, DBManager.getContractions(app).size());
		// The duration of 45 shows that the restored row is the seeded one, carried through the
		// cloud and then the card.
		assertEquals(45, DBManager.getContractions(app).get(0).duration);
	}
}
