/*
 * Shows the signed-in user's store account screen and links to their orders and to customer care.
 * onCreate sets the layout and registers this activity as the click handler for four buttons. Each
 * onResume either sends a logged-out user to the login screen or starts a background request for
 * the user's record. On success, that request fills the name field from the fetched profile and
 * the email and username fields from shared preferences, and shows a fixed masked password.
 * onClick opens the order list in one of three modes or composes an email to customer care.
 */
package com.midevan.commerce.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.EventManager;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.ViewUtils;

/*
 * Store "My Account" Activity.
 */
public class MyAccountActivity extends CommerceBaseActivity implements
		View.OnClickListener {
	
	// ---------------------------------------------------------------
	// Lifecycle Events.
	// ---------------------------------------------------------------

	/**
	 * startActivity.
	 *
	 * @param aContext
	 */
	public static void startActivity(Context aContext) {

		// Launch Activity.
		aContext.startActivity(new Intent(aContext, MyAccountActivity.class));
	}
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Analytics logging and the layout are set up before initViews, because initViews looks up
		// views that only exist once the content view is set.
		super.onCreate(savedInstanceState);

		// Log google analytics event
		AnalyticsUtils.logEvent("Store/MyAccount", "store_my_account");
		
		// Set Content View
		ViewUtils.setContentView(this, R.layout.commerce_06_my_account);

		// Init views.
		initViews();

	}

	@Override
	public void onResume() {
		// The login check runs on every resume rather than once in onCreate, so coming back to
		// this screen repeats the check and, once logged in, refetches the profile.
		super.onResume();

		// If not logged in, then they will have to log in.
		if (!CommunitySharedPreferences.isLoggedIn(this)) {
			CommerceLoginActivity.callLoginActivity(this, 
					getString(R.string.must_be_logged_in_to_view_your_account));
		}

		// Go fetch data.
		else {
			fetchData(this);
		}
	}

	// ---------------------------------------------------------------
	// Init
	// ---------------------------------------------------------------

	@Override
	protected void initViews() {
		super.initViews();

		// Title
		setNavTitle(R.string.account_my_account);

		// All four buttons share this activity as listener, so onClick must tell them apart by
		// view id.
		findViewById(R.id.commerceMyAccountOpenOrders).setOnClickListener(this);
		findViewById(R.id.commerceMyAccountCompletedOrders).setOnClickListener(this);
		findViewById(R.id.commerceMyAccountOrderHistory).setOnClickListener(this);
		findViewById(R.id.commerceMyAccountEmailCustomerCare).setOnClickListener(this);
		
	}

	// ---------------------------------------------------------------
	// Content
	// ---------------------------------------------------------------

	/**
	 * initMyInfo.
	 *
	 * @param aUserProfile
	 */
	private void initMyInfo(Context aContext, UserProfile aUserProfile) {

		// Name, Email, Username.
		((TextView) findViewById(R.id.slipCommerceAccountNameText))
				.setText(aUserProfile.getFirstName() + " " + aUserProfile.getLastName());
		((TextView) findViewById(R.id.slipCommerceAccountEmailText))
				.setText(CommunitySharedPreferences.getEmail(aContext));
		((TextView) findViewById(R.id.slipCommerceAccountUserameText))
				.setText(CommunitySharedPreferences.getUsername(aContext));

		// TODO just ********?
		((TextView) findViewById(R.id.slipCommerceAccountPasswordText))
				.setText("******");
	}

	// ---------------------------------------------------------------
	// Fetch
	// ---------------------------------------------------------------

	/**
	 * fetchData.
	 */
	protected void fetchData(Activity aActivity) {

		// Get the user's profile.
		requestUserProfile(aActivity);
	}
	
	/**
	 * requestUserProfile.
	 */
	private void requestUserProfile(Activity aContext) {
		// The id is read from preferences on the calling thread and captured as final so the
		// background call can use it; it is parsed as an int when the request runs.
		final String userId = CommunitySharedPreferences.getUserId(aContext);
		
		// Send event.
		EventManager.send(aContext, "EVENT_TYPE_RequestUserProfile");

		// AsyncTask to get the info of the logged in user.
		new ApiAsyncTask(aContext) {

			@Override
			protected ApiResponse doInBackground(Void... params) {
				// Runs off the main thread; the ApiResponse it returns is handed back to
				// ApiAsyncTask, which supplies the decoded object to onPostSuccess.
				return ApiProxy.RESTUser.getInfo(Integer.parseInt(userId));
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The success payload is expected to be a User; only its profile's first and last
				// name are used, joined with one space.
				User user = (User) aObject;
				UserProfile userProfile = user.getUserProfile();
				
				// Init profile info.
				initMyInfo(aContext, userProfile);
				
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		
		// Each order button passes a mode index to MyOrdersActivity, with 0, 1 and 2 selecting
		// open, completed and historical orders; a click from any other view does nothing.
		if (v.getId() == R.id.commerceMyAccountOpenOrders) {
			
			// Start My Orders Activity for Open Orders.
			MyOrdersActivity.startActivity(this, 0);
			
		} else if (v.getId() == R.id.commerceMyAccountCompletedOrders) {
			
			// Start My Orders Activity for Completed Orders.
			MyOrdersActivity.startActivity(this, 1);
			
		} else if (v.getId() == R.id.commerceMyAccountOrderHistory) {
			
			// Start My Orders Activity for "Your Order History".
			MyOrdersActivity.startActivity(this, 2);
			
		} else if (v.getId() == R.id.commerceMyAccountEmailCustomerCare) {
			
			// Email Customer Care.
			onClickEmailCustomerCare(this);
			
		}
		
	}
	/**
	 * Builds an email with the configured application name as subject, an empty body and the
	 * configured customer-care address as its single recipient, then hands it to the system email
	 * helper.
	 */
	private void onClickEmailCustomerCare(Activity aActivity) {
		String appName = SlipConfig.getSlipConfig().getApplicationName();

		String subject = appName;
		String body = "";
		String[] to = { SlipConfig.getSlipConfig().getCustomerCareEmail() };

		SystemServices.Email.send(aActivity, subject, body, to);
	}
	
} // end MyAccountActivity
