/*
 * Runs the start of the app end to end: the loader, the first-run setup screen, the dashboard and
 * the forced-update screen, against a local community server started before each test. These
 * screens hand over the next screen from background threads. nextStarted therefore polls the
 * shadow activity while draining the main looper, instead of reading the started intent once.
 * setupDone stores what setup leaves, and homeOpensTheLeftNavigation is the shared final check on
 * the dashboard. SetupChecksTest reuses nextStarted.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.babybump.Loader;
import com.midevan.babybump.NameDueDate2;
import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.babybumpcore.activity.settings.Settings;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.activity.force.GeneralForceActivity;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.util.AppRaterUtils;
import com.midevan.server.CommunityServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Local server whose public fields each test sets to shape the responses the app receives.
	 */
	private CommunityServer server;

	@Before
	public void startServer() throws Exception {
		server = CommunityServer.start();
		// Points the community API at the local server for this test.
		GlobalConfig.baseURL = server.url();
		// Storage was allowed before: else the system's permission screen, which Main asks for first, is the next screen started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void closeDatabase() {
		server.stop();
		DBManager.closeDB(RuntimeEnvironment.getApplication());
	}

	/** What setup leaves behind. */
	private static Context setupDone() {
		// Migrates the schema and stores the name, the due-date type and the date, which is enough
		// for the loader to open Main directly.
		Context context = RuntimeEnvironment.getApplication();
		DBManager.initAndMigrateToLatestSchema(context, context.getAssets());
		Preferences.put(context, "mothersname", "Anna");
		Preferences.put(context, "datetype", "duedate");
		Preferences.put(context, "selecteddate", "1-5-2030");
		return context;
	}

	/** Home on Main opens the left navigation, whose entries open their screens. */
	private static void homeOpensTheLeftNavigation(Main aMain) {
		// Home must not finish Main. It reveals the left navigation, whose settings entry must
		// then be visible and start Settings.
		shadowOf(aMain).clickMenuItem(android.R.id.home);
		assertFalse(aMain.isFinishing());
		View settings = aMain.findViewById(R.id.lnv_settings);
		assertTrue(settings.isShown());
		settings.performClick();
		assertEquals(Settings.class.getName(), shadowOf(aMain).getNextStartedActivity().getComponent().getClassName());
	}

	/** The start hands the next screen over from a background thread. */
	public static Intent nextStarted(Activity aActivity) throws InterruptedException {
		// Up to 50 rounds with a 100 ms sleep gives the background thread about five seconds. Each
		// round first drains the main looper so work it posted has run. Throws an AssertionError
		// when nothing was started.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(aActivity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no screen started");
	}

	@Test
	public void firstRunGoesThroughSetupToMain() throws Exception {
		Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
		Intent setup = nextStarted(loader);
		assertEquals(NameDueDate2.class.getName(), setup.getComponent().getClassName());

		NameDueDate2 nameDueDate = Robolectric.buildActivity(NameDueDate2.class, setup).setup().get();
		((EditText) nameDueDate.findViewById(R.id.motherName)).setText("Anna");
		// Only the name is typed, yet the date type is saved as "duedate", as asserted below.
		nameDueDate.findViewById(R.id.backToProfile).performClick();
		Intent main = nextStarted(nameDueDate);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("duedate", Preferences.get(nameDueDate, "datetype"));

		Main profile = Robolectric.buildActivity(Main.class, main).setup().get();
		assertEquals("Anna", ((TextView) profile.findViewById(R.id.username)).getText().toString());
		homeOpensTheLeftNavigation(profile);
	}

	@Test
	public void withNameAndDateSetTheLoaderOpensMain() throws Exception {
		Context context = setupDone();
		// The server's message is expected to appear as an alert on the dashboard after a start
		// from the loader.
		server.messageTitle = "Week 20";
		server.messageText = "Halfway there";

		Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
		Intent main = nextStarted(loader);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// Launches from the loader carry fromLoader "tru", and the loader finishes itself.
		assertEquals("tru", main.getStringExtra("fromLoader"));
		assertTrue(loader.isFinishing());

		Main profile = Robolectric.buildActivity(Main.class, main).setup().get();
		// This first dashboard start counts as one run for the app-rating logic.
		assertEquals(1, AppRaterUtils.getNumberOfRuns(context));
		// The message arrives asynchronously. This waits up to 50 rounds of a 100 ms sleep plus
		// one second of looper time, or until an alert appears.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("Halfway there", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		homeOpensTheLeftNavigation(profile);
	}

	@Test
	public void aNewerVersionOnTheServerForcesTheUpdateAtTheStart() throws Exception {
		// A minimum version above the app's own makes the dashboard, started as if from the
		// loader, open the forced-update screen and finish.
		server.minimumVersionNumber = "1.0.1";
		Context context = setupDone();
		Main profile = Robolectric.buildActivity(Main.class, new Intent(context, Main.class).putExtra("fromLoader", "tru")).setup().get();
		Intent force = nextStarted(profile);
		assertEquals(GeneralForceActivity.class.getName(), force.getComponent().getClassName());
		assertTrue(profile.isFinishing());
		// Back doesn't pass the update screen
		GeneralForceActivity update = Robolectric.buildActivity(GeneralForceActivity.class, force).setup().get();
		// Back is swallowed, so the update screen stays open.
		update.onBackPressed();
		assertFalse(update.isFinishing());
	}

	@Test
	public void loggedOutMessagesAndFriendsOpenTheWelcomeScreen() {
		// Settings only hosts the navigation. No community login is stored in this test, so the
		// community entries are expected to redirect.
		Activity activity = Robolectric.buildActivity(Settings.class).setup().get();
		BabyBumpLeftNav leftNav = new BabyBumpLeftNav(activity);

		leftNav.startActivity(activity, R.id.lnv_messages);
		Intent messages = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), messages.getComponent().getClassName());
		// The welcome screen receives, in its LoginBundle, the resource id of the message
		// explaining why login is needed.
		assertEquals(R.string.must_be_logged_in_to_view_your_messages, messages.getBundleExtra("LoginBundle").getInt("LoginMessageResId"));

		leftNav.startActivity(activity, R.id.lnv_friends);
		Intent friends = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals(R.string.must_be_logged_in_to_view_your_friends, friends.getBundleExtra("LoginBundle").getInt("LoginMessageResId"));
	}
}
