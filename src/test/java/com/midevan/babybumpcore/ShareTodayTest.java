/*
 * Shares the current day's info from the dashboard by email, Twitter and Facebook, using a
 * dashboard built in setUp with a last-period date 100 days back. Each share is a menu click. The
 * test then reads the started intent or, for the Facebook feed, the URL loaded into the WebView of
 * the latest dialog.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.midevan.babybumpcore.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Sharing today's info from the profile: email, Twitter, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ShareTodayTest {

	/**
	 * Set by the field initializer, so it is ready before setUp migrates the database.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Dashboard built anew in each setUp, and every test starts from it.
	 */
	private Main main;

	@Before
	public void setUp() {
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		// The last period began 100 days ago: day 100, week 15.
		Calendar lmp = Calendar.getInstance();
		lmp.add(Calendar.DATE, -100);
		Preferences.put(app, "mothersname", "Anna");
		Preferences.put(app, "datetype", "lmp");
		// Day-month-year using the zero-based Calendar.MONTH.
		Preferences.put(app, "selecteddate", lmp.get(Calendar.DATE) + "-" + lmp.get(Calendar.MONTH) + "-" + lmp.get(Calendar.YEAR));
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
		// The Facebook SDK keeps the active session in a static field.
		Session.setActiveSession(null);
	}

	/**
	 * Depth-first search for the first WebView at or under the given view. It returns null when
	 * there is none, including for a null view, since instanceof is then false.
	 */
	private static WebView webView(View aView) {
		if (aView instanceof WebView) {
			return (WebView) aView;
		}
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) aView).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void shareByEmailTwitterAndFacebook() {
		shadowOf(main).clickMenuItem(R.id.share_to_email);
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the mail
		// fields are read from the inner intent.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My BabyBump Day 100 info", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("Day 100"));
		// The screenshot goes to the mail app through the file provider.
		Uri screenshot = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.midevan.babybump.fileProvider", screenshot.getAuthority());

		// With no Twitter app, the tweet opens in the browser.
		shadowOf(main).clickMenuItem(R.id.share_to_twitter);
		Uri tweet = shadowOf(main).getNextStartedActivity().getData();
		// The tweet text is carried in the browser URL's text query parameter.
		assertEquals("Check out what's happening on day 100 of my pregnancy! http://pregnancy-app.example/app/days/100", tweet.getQueryParameter("text"));

		// With no Facebook app and no session, Facebook's login comes first; with a session, the feed dialog.
		shadowOf(main).clickMenuItem(R.id.share_to_facebook);
		assertEquals("com.facebook.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Session session = new Session.Builder(app).setApplicationId("1234").build();
		session.open(AccessToken.createFromExistingAccessToken("token", null, null, null, null), null);
		Session.setActiveSession(session);
		shadowOf(main).clickMenuItem(R.id.share_to_facebook);
		// The feed dialog is a WebView inside the latest dialog's window. Its last loaded URL is
		// parsed to check the dialog path and the shared link.
		Uri feed = Uri.parse(shadowOf(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl());
		assertTrue(feed.getPath().endsWith("/dialog/feed"));
		assertEquals("http://app.example/pregnancy/days/100", feed.getQueryParameter("link"));
	}
}
