/*
 * Runs three screens against a local community server that is started fresh for each test, with
 * the app's base URL pointed at it. Unlike the other screen tests it does its own setup. signUp
 * creates an account through the API and stores its id, name and token in the shared preferences,
 * and waitFor polls a condition while draining the main looper. Each test then reads the data back
 * through ApiProxy to confirm what the screen saved or showed.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.community.R;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.NotificationPreference;
import com.midevan.community.model.User;
import com.midevan.community.model.response.CategorizedGroupsResponse;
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
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** Group info, edit profile and one notification category's settings, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileGroupInfoNotificationsTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test gets a server of its own.
	 */
	private CommunityServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = CommunityServer.start();
		app = RuntimeEnvironment.getApplication();
		// Assigned right after the server starts, so the requests made by the tests and the
		// screens go to it.
		GlobalConfig.baseURL = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Creates the account through the API, then stores its id, username and token so the screens
	 * see a signed-in user. The id is stored as a string, hence the concatenation with an empty
	 * string.
	 */
	private void signUp() {
		User user = new User();
		user.setUsername("ann");
		user.setPassword("secret");
		user.setEmail("ann@example.com");
		LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.create(null, user).getObj();
		CommunitySharedPreferences.setUserId(app, "" + login.getUser().getId());
		CommunitySharedPreferences.setUsername(app, "ann");
		CommunitySharedPreferences.setToken(app, login.getToken());
		CommunityHttpUtils.setContextParams(app, true);
	}

	/**
	 * Checks the condition up to 500 times, with a 10 ms sleep and a main-looper drain between
	 * checks, so roughly 5 seconds in all. It then asserts once more, so a timeout fails the test
	 * instead of letting it pass silently.
	 */
	private static void waitFor(Callable<Boolean> aCondition) throws Exception {
		for (int i = 0; i < 500 && !aCondition.call(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(aCondition.call());
	}

	@Test
	public void groupInfoShowsTheGroupFromTheServer() throws Exception {
		// Uses the first group the server lists, so the test depends on the server's seeded groups
		// rather than on a fixed id.
		Group group = ((CategorizedGroupsResponse) ApiProxy.getCategorizedGroups(null).getObj()).getGroups().get(0);
		Activity activity = Robolectric.buildActivity(GroupInfoActivity.class,
				new Intent().putExtra(GroupInfoActivity.INTENT_EXTRAS_KEY__GROUPID, group.getId())).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.tv_group_name);
		// The name appears only once the group has loaded, so the test waits on it before reading
		// the other fields.
		waitFor(() -> name.getText().toString().equals(group.getName()));
		assertEquals(group.getWelcomeMessage(), ((TextView) activity.findViewById(R.id.tv_welcome_message)).getText().toString());
		View moderator = ((LinearLayout) activity.findViewById(R.id.ll_moderators)).getChildAt(0);
		// The first row of the moderators list is expected to show the seeded moderator's name.
		assertEquals("BabyBump", ((TextView) moderator.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void editProfileSavesTheProfileOnTheServer() throws Exception {
		signUp();
		final Activity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		final View save = activity.findViewById(R.id.bn_save);
		// The save button gets its click listener only after the profile loads. A click before
		// that would run nothing.
		waitFor(() -> save.hasOnClickListeners());
		((EditText) activity.findViewById(R.id.et_first_name)).setText("Ann");
		((EditText) activity.findViewById(R.id.et_slogan)).setText("Almost there");
		save.performClick();
		waitFor(() -> activity.isFinishing());
		// The stored user id is a string, so it is parsed back to an int for the lookup.
		User user = (User) ApiProxy.RESTUser.getInfo(Integer.parseInt(CommunitySharedPreferences.getUserId(app))).getObj();
		assertEquals("Ann", user.getUserProfile().getFirstName());
		assertEquals("Almost there", user.getUserProfile().getSlogan());
	}

	@Test
	public void editNotificationsSavesTheCategorysSettings() throws Exception {
		signUp();
		// Built but not set up, because it serves only as the context whose started intent is
		// captured next.
		NotificationsActivity parent = Robolectric.buildActivity(NotificationsActivity.class).get();
		EditNotificationsActivity.callEditNotificationsActivityForCategory(parent, "Friends");
		final Activity activity = Robolectric.buildActivity(EditNotificationsActivity.class,
				Shadows.shadowOf(parent).getNextStartedActivity()).setup().get();
		final LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll_notifications);
		// The Friends category is expected to load exactly two settings rows.
		waitFor(() -> list.getChildCount() == 2);
		// "Accepted friend requests" can only be pushed, so it offers no e-mail box.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.cb_email).getVisibility());
		((CheckBox) list.getChildAt(0).findViewById(R.id.cb_email)).setChecked(false);
		activity.findViewById(R.id.bn_save).performClick();
		waitFor(() -> activity.isFinishing());
		NotificationPreference preference = (NotificationPreference) ApiProxy.RESTNotificationPreferences.get(app).getObj();
		assertFalse(preference.getNotificationSetting("friend_request", null).getMethods().contains("email"));
		assertTrue(preference.getNotificationSetting("friend_request", null).getMethods().contains("push"));
	}
}
