package com.midevan.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.community.activity.ComposeMessageActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.Post;
import com.midevan.community.model.User;
import com.midevan.community.model.response.CategorizedGroupsResponse;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.server.CommunityServer;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Community screens as the app runs them (its Application and configuration), against the
 * replacement server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestCase {

	protected CommunityServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = CommunityServer.start();
		GlobalConfig.baseURL = server.url();
		context = RuntimeEnvironment.getApplication();
		CommunityHttpUtils.setContextParams(context, true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers an account on the server, password "secret". */
	protected LoginResponse account(String aUsername) {
		User user = new User();
		user.setUsername(aUsername);
		user.setPassword("secret");
		user.setEmail(aUsername + "@example.org");
		return (LoginResponse) ApiProxy.RESTAccount.create(null, user).getObj();
	}

	/** Signs in (registering the account the first time) and stores the login as the sign-in screens do. */
	protected User signIn(String aUsername) {
		LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.login(aUsername, "secret").getObj();
		if (login == null) {
			login = account(aUsername);
		}
		CommunitySharedPreferences.setUsername(context, aUsername);
		CommunitySharedPreferences.setUserId(context, "" + login.getUser().getId());
		CommunitySharedPreferences.setToken(context, login.getToken());
		CommunityHttpUtils.setContextParams(context, true);
		return login.getUser();
	}

	protected Group group(String aName) {
		for (Group group : ((CategorizedGroupsResponse) ApiProxy.getCategorizedGroups(null).getObj()).getGroups()) {
			if (group.getName().equals(aName)) {
				return group;
			}
		}
		return null;
	}

	/** Posts in a group as the signed-in user; returns the last. */
	protected Post post(String aGroupName, String aTitle, int aCount) {
		Post post = null;
		for (int i = 1; i <= aCount; i++) {
			post = new Post();
			post.setTitle(aCount == 1 ? aTitle : aTitle + " " + i);
			post.setBody("Body of " + post.getTitle());
			post.setForumId(group(aGroupName).getForumId());
			post = (Post) ApiProxy.RESTPost.create(post).getObj();
		}
		return post;
	}

	/** The first view under aRoot that aTest accepts. */
	protected static View find(View aRoot, Predicate<View> aTest) {
		if (aTest.test(aRoot)) {
			return aRoot;
		}
		if (aRoot instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
				View found = find(((ViewGroup) aRoot).getChildAt(i), aTest);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under aRoot whose tag aKey is aValue. */
	protected static View tagged(View aRoot, int aKey, Object aValue) {
		return find(aRoot, v -> aValue.equals(v.getTag(aKey)));
	}

	/** Picks the item with this text in the list dialog shown last. */
	protected void choose(String aText) throws InterruptedException {
		AlertDialog dialog = awaitDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(aText)) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError(aText + " not in " + java.util.Arrays.toString(items));
	}

	protected <T extends Activity> T start(Class<T> aClass, Intent aIntent) {
		T activity = Robolectric.buildActivity(aClass, aIntent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T start(Class<T> aClass) {
		return start(aClass, new Intent(context, aClass));
	}

	/** Starts the screen that aFrom asked for last, as Android would. */
	protected <T extends Activity> T next(Activity aFrom, Class<T> aClass) {
		Intent intent = shadowOf(aFrom).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(aClass.getName()));
		return start(aClass, intent);
	}

	/** Hands aCalled's result to aCaller, which started it for a result. */
	protected void returnResult(Activity aCaller, Activity aCalled) {
		shadowOf(aCaller).receiveResult(aCalled.getIntent(), shadowOf(aCalled).getResultCode(), shadowOf(aCalled).getResultIntent());
		idle();
	}

	/** Types aText into the compose screen that a click on aView opens, and hands it back. */
	protected void compose(Activity aActivity, View aView, String aText) {
		aView.performClick();
		idle();
		ComposeMessageActivity compose = next(aActivity, ComposeMessageActivity.class);
		((EditText) compose.findViewById(R.id.et_message)).setText(aText);
		shadowOf(compose).clickMenuItem(R.id.save);
		returnResult(aActivity, compose);
	}

	/** An item of the screen's action bar (the toolbar the screens put in). */
	protected MenuItem menuItem(Activity aActivity, int aId) {
		idle();
		return ((Toolbar) find(aActivity.getWindow().getDecorView(), v -> v instanceof Toolbar)).getMenu().findItem(aId);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the calls running off the main thread answer, until aDone holds. */
	protected void await(BooleanSupplier aDone) throws InterruptedException {
		for (int i = 0; i < 500 && !aDone.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(aDone.getAsBoolean());
	}

	/** Waits for a dialog other than a progress dialog and returns it. */
	protected AlertDialog awaitDialog() throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected void click(Activity aActivity, int aViewId) {
		View view = aActivity.findViewById(aViewId);
		view.performClick();
		idle();
	}

	protected void clickPositive(Dialog aDialog) {
		((AlertDialog) aDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
