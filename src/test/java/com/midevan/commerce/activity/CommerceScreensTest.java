/*
 * Drives the store's login, home, account, order-list and product-image screens under Robolectric
 * against a server started fresh for each test. setUp points the app's base URL at that server and
 * registers the one account every test uses. Screen work that runs off the main thread is awaited
 * through waitFor, which polls a condition while draining the main looper. Tests that skip the
 * login screen sign in through logIn, which stores the login the way the screens read it. Orders
 * are placed straight on the server's store before the screens that list them load.
 */
package com.midevan.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.commerce.model.Order;
import com.midevan.commerce.model.Product;
import com.midevan.commerce.util.CommerceApiProxy;
import com.midevan.community.R;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.server.CommunityServer;
import com.midevan.server.StoreRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.Callable;

/** The store's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommerceScreensTest {

	/**
	 * Started in setUp and stopped in tearDown, so no store data carries from one test to the
	 * next.
	 */
	private CommunityServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = CommunityServer.start();
		app = RuntimeEnvironment.getApplication();
		// The base URL must point at the server before any API call, including the account
		// creation just below.
		GlobalConfig.baseURL = server.url();
		User user = new User();
		user.setUsername("ann");
		user.setPassword("secret");
		user.setEmail("ann@example.com");
		ApiProxy.RESTAccount.create(null, user);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 500 times, 10 ms apart, which is about five seconds. After each sleep it runs
	 * pending main-looper tasks, so callbacks posted by background requests reach the views. The
	 * final assert fails the test if the condition still doesn't hold.
	 */
	private static void waitFor(Callable<Boolean> aCondition) throws Exception {
		for (int i = 0; i < 500 && !aCondition.call(); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(aCondition.call());
	}

	@Test
	public void logInLandsOnTheStoresHome() throws Exception {
		// The bundle names ShopHomeActivity as the screen to start once login succeeds, which the
		// started intent is checked against below.
		Intent intent = new Intent().putExtra(CommerceLoginActivity.BUNDLE_NAME, CommerceLoginActivity.getBundle(ShopHomeActivity.class, R.string.login));
		final Activity login = Robolectric.buildActivity(CommerceLoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.loginEmailOrUsername)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.loginPassword)).setText("secret");
		// Both fields are filled with the credentials registered in setUp; the email form is used
		// in place of the username.
		login.findViewById(R.id.loginLogInButton).performClick();
		// Login answers asynchronously, so the test waits until the logged-in flag is stored
		// before reading the started intent.
		waitFor(() -> CommunitySharedPreferences.isLoggedIn(app));
		Intent started = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(ShopHomeActivity.class.getName(), started.getComponent().getClassName());

		// The home screen is built from the very intent the login screen started, so it gets
		// whatever extras that screen set.
		Activity home = Robolectric.buildActivity(ShopHomeActivity.class, started).setup().get();
		final LinearLayout categories = (LinearLayout) home.findViewById(R.id.commerceShopHomeCategories);
		// The categories fill in after a request, so the test waits for all three rows before
		// reading the first category's and the second featured item's names.
		waitFor(() -> categories.getChildCount() == 3);
		assertEquals("Maternity", ((TextView) categories.getChildAt(0).findViewById(R.id.commerceShopHomeItemName)).getText().toString());
		LinearLayout featured = (LinearLayout) home.findViewById(R.id.commerceShopHomeFeaturedItems);
		assertEquals("Baby Carrier", ((TextView) featured.getChildAt(1).findViewById(R.id.commerceShopHomeItemName)).getText().toString());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		Activity login = Robolectric.buildActivity(CommerceLoginActivity.class).setup().get();
		// Clicking with both fields empty must show the required-fields dialog at once; it is read
		// without waiting, so this check runs before any request.
		login.findViewById(R.id.loginLogInButton).performClick();
		assertEquals(app.getString(R.string.email_password_required), latestDialogMessage());
		((EditText) login.findViewById(R.id.loginEmailOrUsername)).setText("ann");
		((EditText) login.findViewById(R.id.loginPassword)).setText("wrong");
		login.findViewById(R.id.loginLogInButton).performClick();
		// The wrong-password dialog appears only after the asynchronous request answers, so it is
		// awaited, unlike the empty-field one.
		waitFor(() -> "Invalid username or password.".equals(latestDialogMessage()));
		assertFalse(CommunitySharedPreferences.isLoggedIn(app));
		// A failed login leaves no stored login and keeps the login screen open.
		assertFalse(login.isFinishing());
	}

	private static String latestDialogMessage() {
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Logs in through the API, not the screen. It writes the user id, username and token into the
	 * shared preferences, then refreshes the HTTP context parameters so later requests and screens
	 * act as the signed-in user.
	 */
	private void logIn() {
		LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.login("ann", "secret").getObj();
		CommunitySharedPreferences.setUserId(app, "" + login.getUser().getId());
		CommunitySharedPreferences.setUsername(app, "ann");
		CommunitySharedPreferences.setToken(app, login.getToken());
		CommunityHttpUtils.setContextParams(app, true);
	}

	@Test
	public void myAccountShowsTheUserAndTheirOpenOrders() throws Exception {
		logIn();
		// One open order for two Belly Bands and one complete order. Only the open one may be
		// listed, and its expected total of $39.98 is two items at 19.99.
		String open = server.store.placeOrder("ann", "Belly Band", 2, StoreRoutes.STATUS_OPEN);
		server.store.placeOrder("ann", "Baby Carrier", 1, StoreRoutes.STATUS_COMPLETE);

		final Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		final TextView username = (TextView) account.findViewById(R.id.slipCommerceAccountUserameText);
		// The username arrives from a request, so its text is awaited before the open-orders row
		// is clicked.
		waitFor(() -> username.getText().toString().equals("ann"));
		account.findViewById(R.id.commerceMyAccountOpenOrders).performClick();

		// The orders screen is built from the intent the account screen started when its
		// open-orders row was clicked.
		Activity orders = Robolectric.buildActivity(MyOrdersActivity.class, Shadows.shadowOf(account).getNextStartedActivity()).setup().get();
		final LinearLayout list = (LinearLayout) orders.findViewById(R.id.commerceMyOrdersList);
		// The test waits for any row first, then requires exactly one, so the complete order must
		// be filtered out.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, list.getChildCount());
		assertEquals("Order #" + open, ((TextView) list.getChildAt(0).findViewById(R.id.commerceMyOrdersItemNumber)).getText().toString());
		assertEquals("$39.98", ((TextView) list.getChildAt(0).findViewById(R.id.commerceMyOrdersItemTotal)).getText().toString());
	}

	@Test
	public void productImagesShowsEachImageAndTheOneTappedLarge() throws Exception {
		logIn();
		server.store.placeOrder("ann", "Baby Carrier", 1, StoreRoutes.STATUS_OPEN);
		// The order just placed is the only one, so index 0 gives its first line item's product.
		@SuppressWarnings("unchecked")
		Product product = ((List<Order>) CommerceApiProxy.OrderApi.getOrders(Order.ORDER_STATUS_ALL).getObj()).get(0).getLineItems().get(0).getProduct();
		// A bare Activity serves as the caller, so the intent that callProductImagesActivity
		// starts can be read back from it.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ProductImagesActivity.callProductImagesActivity(from, product);

		Activity images = Robolectric.buildActivity(ProductImagesActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
		LinearLayout thumbnails = (LinearLayout) images.findViewById(R.id.product_images_horizontal_ll);
		// One thumbnail per product image, three in all.
		assertEquals(3, thumbnails.getChildCount());
		final ShadowWebView web = Shadows.shadowOf((WebView) images.findViewById(R.id.product_image_web_view));
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		// At first the web view shows the main product image at 100% zoom.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("src='" + product.getImage() + "' style='zoom:100%"));
		// Tapping the third thumbnail must load the image at index 2 into the same web view.
		thumbnails.getChildAt(2).performClick();
		waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains(product.getImages().get(2)));
	}
}
