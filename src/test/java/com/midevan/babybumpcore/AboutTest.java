/*
 * Checks the About screen and each page it leads to, with a fresh database for each test. Screens
 * started by a click are read from Robolectric's record of started intents and then built from
 * those intents. Pages that open as popups are found as the most recent dialog, and their web
 * view's last loaded address is checked.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.midevan.babybump.community.model.BabyBumpGlobalConfig;
import com.midevan.babybumpcore.activity.settings.About;
import com.midevan.babybumpcore.activity.settings.FAQ;
import com.midevan.babybumpcore.activity.settings.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** About: FAQ, the app's site, terms, privacy, version history and the feedback email. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Each test gets the database opened and migrated to the latest schema from the app's assets.
	 */
	@Before
	public void setUp() {
		DBManager.initAndMigrateToLatestSchema(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getAssets());
	}

	/**
	 * Closing the database here lets the next test open and migrate it again.
	 */
	@After
	public void tearDown() {
		DBManager.closeDB(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aboutLeadsToEachOfItsPages() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// The version line has to end with the credit suffix after the version number.
		assertTrue(((TextView) about.findViewById(R.id.version_number_text_view)).getText().toString().endsWith(" by Alt12 Apps LLC"));

		about.findViewById(R.id.goToFAQ).performClick();
		// getNextStartedActivity takes the oldest intent not yet read, so each later call gets the
		// screen started by the click just before it.
		Intent faq = shadowOf(about).getNextStartedActivity();
		assertEquals(FAQ.class.getName(), faq.getComponent().getClassName());
		WebView web = (WebView) Robolectric.buildActivity(FAQ.class, faq).setup().get().findViewById(R.id.wv);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http"));
		// The site intent's target class is not asserted; it is simply built as Site, and only its
		// loaded address is checked.
		about.findViewById(R.id.goToSite).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		web = (WebView) Robolectric.buildActivity(Site.class, site).setup().get().findViewById(R.id.wv);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http"));

		about.findViewById(R.id.goToDisclaimer).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		// The terms popup's address is built from the configured base URL plus a path with the
		// Android device type, so the expected value follows any change to baseURL.
		assertEquals(BabyBumpGlobalConfig.baseURL + "tos_mobile?device_type=android", shadowOf(web(terms)).getLastLoadedUrl());
		about.findViewById(R.id.goToPrivacyPolicy).performClick();
		assertTrue(shadowOf(web(ShadowDialog.getLatestDialog())).getLastLoadedUrl().contains("privacy_mobile"));

		about.findViewById(R.id.goToVersionHistory).performClick();
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version History", shadowOf(history).getTitle().toString());
		assertTrue(shadowOf(history).getMessage().toString().contains("6.2.0"));

		about.findViewById(R.id.goToSendEmail).performClick();
		// The click starts a wrapper intent that holds the mail intent under EXTRA_INTENT, as a
		// chooser intent does.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("BabyBump feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	private static WebView web(Dialog d) {
		return (WebView) d.findViewById(R.id.custom_popup_webview);
	}
}
