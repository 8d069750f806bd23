/*
 * Checks that updateServerDemographics sends the logged-in user's due date to the server. A
 * CommunityServer is started and the base URL pointed at it. A user is signed up, the token is
 * stored, and a due date is written to preferences. The expected value is the summary's due date
 * passed through SlipDateUtils.toUtc. The update finishes in the background, so the test polls the
 * user's profile every 100 ms, up to fifty times, until a nonzero due date appears. The server and
 * database are closed in finally even when an assertion fails.
 */
package com.midevan.babybumpcore.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.server.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BabyBumpStartupUtilsTest {

	@Test
	public void loggedInUsersDueDateReachesTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CommunityServer server = CommunityServer.start();
		try {
			GlobalConfig.baseURL = server.url();
			DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
			CommunityHttpUtils.setContextParams(app, true);
			User user = new User();
			user.setUsername("mia");
			user.setPassword("secret");
			user.setEmail("mia@example.org");
			LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.create(null, user).getObj();
			CommunitySharedPreferences.setToken(app, login.getToken());
			CommunityHttpUtils.setContextParams(app, true);
			Preferences.put(app, "datetype", "duedate");
			Preferences.put(app, "selecteddate", "15-5-2030");

			BabyBumpStartupUtils.updateServerDemographics(app);

			// The due date is converted to UTC the same way the upload converts it, so the two
			// values can be compared as exact millisecond counts.
			long expected = SlipDateUtils.toUtc(app, new PregnancySummary(app).getDueDate().getTime());
			long sent = 0;
			// A sent value of 0 means the profile has no due date yet. If it stays 0 after about
			// five seconds, the assertion below fails.
			for (int i = 0; i < 50 && sent == 0; i++) {
				Thread.sleep(100);
				sent = ((User) ApiProxy.RESTUser.getInfo(login.getUser().getId()).getObj()).getUserProfile().getDueDate();
			}
			assertEquals(expected, sent);
		} finally {
			server.stop();
			DBManager.closeDB(app);
		}
	}
}
