/*
 * Checks when the terms-acceptance screen appears and what accepting on the server's page does. A
 * stored run count of 3 makes the popup required. The test then plays the page's form by posting
 * to the server itself and passing the redirect target to the web view client as a finished page.
 * That should run the continuation, close the screen and clear the need to accept. The second test
 * starts with no stored run count and expects no popup.
 */
package com.midevan.community.activity.coreg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.activity.CategorizedGroupsActivity;
import com.midevan.community.util.CoRegUtils;
import com.midevan.community.util.Prefs;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class CoRegScreensTest extends ScreenTestCase {

	@Test
	public void acceptTheNewTermsOnTheServersPage() throws Exception {
		Prefs.putInt(context, "runCount", 3);
		CategorizedGroupsActivity host = start(CategorizedGroupsActivity.class);
		// A one-element array, so the lambda can set the flag that shows the continuation ran.
		boolean[] wentOn = { false };
		assertTrue(CoRegUtils.showCoRegPopupIfRequired(host, () -> wentOn[0] = true));
		CoRegActivity coreg = next(host, CoRegActivity.class);
		WebView web = (WebView) coreg.findViewById(R.id.web_view);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "coreg/welcome?overlay=1&flow=new"));

		// the page's "I accept" form, then the page it lands on
		HttpURLConnection accept = (HttpURLConnection) new URL(server.url() + "coreg/tos?overlay=1&flow=new").openConnection();
		accept.setRequestMethod("POST");
		// Redirects are not followed, so the Location header, which names the page the form lands
		// on, can be read.
		accept.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().onPageFinished(web, accept.getHeaderField("Location"));
		assertTrue(wentOn[0]);
		assertTrue(coreg.isFinishing());
		assertFalse(CoRegUtils.userNeedsToAcceptTOS(host));
	}

	@Test
	public void aFreshInstallAcceptsWithoutTheScreen() throws Exception {
		assertFalse(CoRegUtils.showCoRegPopupIfRequired(start(CategorizedGroupsActivity.class), null));
	}
}
