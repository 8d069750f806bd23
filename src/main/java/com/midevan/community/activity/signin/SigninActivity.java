/*
 * Runs the username-and-password and Facebook sign-in form, built on BaseSigninActivity. onCreate
 * inflates the form, and init wires the password keyboard's Go action, the menu item and the
 * buttons to handlers that check the fields and then run ApiAsyncTask requests through ApiProxy. A
 * password login stores the returned user and token and shows a completion dialog. A Facebook
 * login runs a chain: a 'me' request, an existence check, a Facebook register call, a profile
 * fetch and finally restartActivity. Static helpers open this form or WelcomeActivity, and offer a
 * sign-out dialog that clears the stored login.
 */
package com.midevan.community.activity.signin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.model.response.FbUserExistsResponse;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.util.notification.GcmUtils;

import org.json.JSONObject;

/**
 * 
 * Displayed if log in is needed.
 * 
 */
public class SigninActivity extends BaseSigninActivity {	
	private static final String TAG = SigninActivity.class.getName();

	/**
	 * Both fields are assigned in init during onCreate and read by the sign-in, validation and
	 * password-reset handlers.
	 */
	private EditText mUsername;
	private EditText mPassword;

	/**
	 * Both call helpers delegate to WelcomeActivity, so callers land on the welcome choice screen
	 * rather than directly on this form.
	 */
	public static void callLoginActivityForResult(Activity parentActivity, String loginReason, int requestCode) {
		WelcomeActivity.startActivityForResult(parentActivity, loginReason, requestCode);
	}
	
	public static void callLoginActivity(Activity parentActivity, String loginReason) {
		WelcomeActivity.startActivity(parentActivity, loginReason);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true when this class handles the item; for any other item, the superclass result
		// is returned.
		boolean zResult = true;
		if( item.getItemId() == R.id.sign_in ) {
			onClickSignIn(this);
		} else if(item.getItemId() == android.R.id.home) {
			finish();
		} else {
			zResult = super.onOptionsItemSelected(item);
		}	
		return zResult;
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.signin_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before the layout is inflated, so the views pick up the chosen theme.
		int theme = Utils.getCurrentTheme(this);
		setTheme(theme);
		
		ViewUtils.setContentView(this, R.layout.welcome_signin);
		setTitle(R.string.welcome_sign_in);
		init(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
				
    /**
     * The reason string is stored under WelcomeActivity.EXTRA_LOGIN_REASON, so onBackPressed can
     * hand it back to WelcomeActivity.
     */
    public static void startActivity(Activity aActivity, String aLoginReason) {
        // Create intent
    	Intent zIntent = new Intent(aActivity, SigninActivity.class);
		zIntent.putExtra(WelcomeActivity.EXTRA_LOGIN_REASON, aLoginReason);
		
	    // Start activity
		aActivity.startActivity(zIntent);
    }

    /**
     * 
     * @param aClassToInvokeOnLoginSuccess OPTIONAL if set then activity that this class represents 
     *   will run on login complete and if the class is the main class of the the 
     *   and we should do any required updates before launching. If not main then will assume 
     *   activity was launched for something and will just finish activity after log in complete. 
     * @param aResId
     */
	public static void startActivity(Activity aActivity, Class<?> aClassToInvokeOnLoginSuccess, int aResId) {		
		// The bundle goes under the "LoginBundle" key, the same key WelcomeActivity reads when it
		// decides what to show and what to forward.
		Bundle zBundle = WelcomeActivity.getBundle(aClassToInvokeOnLoginSuccess, aResId);
		
        // Create intent
    	Intent zIntent = new Intent(aActivity, SigninActivity.class);
		zIntent.putExtra("LoginBundle", zBundle);
		
	    // Start activity
		aActivity.startActivity(zIntent);
	}
	
	/**
	 * Forwards a bundle it is given without changes; WelcomeActivity.onClickSignin uses this so
	 * the login target passes through unchanged.
	 */
	public static void startActivity(Activity aActivity, Bundle aBundle) {
        // Create intent
    	Intent zIntent = new Intent(aActivity, SigninActivity.class);
		zIntent.putExtra("LoginBundle", aBundle);
		
	    // Start activity
		aActivity.startActivity(zIntent);
	}

	/**
	 * Initialize sign in form
	 */
	private void init(Activity aActivity) {
		mUsername = (EditText) findViewById(R.id.welcomeUsername);
		mPassword = (EditText) findViewById(R.id.welcomePassword);

		// The keyboard's Go action submits just as the menu item does; returning false for other
		// actions leaves them to default handling.
		mPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							onClickSignIn(SigninActivity.this);
							return true;
						}

						return false;
					}
				});

		View zButton = findViewById(R.id.welcomeFacebookSignin);
		zButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickFacebookSignin(aActivity);
			}
		});

		zButton = findViewById(R.id.welcomeForgotPassword);
		zButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickForgotPassword(aActivity);
			}
		});
		
		ViewUtils.addTextChangedListenerItalics(mUsername);
		ViewUtils.addTextChangedListenerItalics(mPassword);

		mUsername.setHint(R.string.welcome_username_or_email);

		// The string resource holds HTML markup, so it is rendered through Html.fromHtml rather
		// than set as plain text.
		String zForgotPasswordHtml = getString(R.string.welcome_forgot_password);
		TextView zForgotPassword = (TextView) findViewById(R.id.welcomeForgotPassword);
		zForgotPassword.setText(Html.fromHtml(zForgotPasswordHtml));
	}

	@Override
	public void onBackPressed() {
		// Want to track the back event - and it tells us that user wanted to go back in their flow.
		AnalyticsUtils.logEvent("NewLogin-SignIn-BackPressed", "sign_in_back");
		
		// We want to go back to the appropriate landing page depending on what the user got here with.
		Intent originalLaunchIntent = getIntent();

		// When this form was started with a "LoginBundle" instead of a reason extra, this reads
		// null, and WelcomeActivity.startActivity then omits the extra.
		WelcomeActivity.startActivity(this, originalLaunchIntent.getStringExtra(WelcomeActivity.EXTRA_LOGIN_REASON));
		finish();
	}

	/**
	 * Handler for the "Sign in" button
	 */
	private void onClickSignIn(Activity aActivity) {
		ViewUtils.hideSoftInput(aActivity);
		AnalyticsUtils.logEvent("NewLogin-SignIn-SignInPressed", "sign_in_pressed");
		// A request is sent only when both fields are non-empty; otherwise isValidSignIn has
		// already shown a dialog, and only the failure is logged.
		if (isValidSignIn(aActivity)) {
			AnalyticsUtils.logEvent("NewLogin-SignIn-PassedValidation", "sign_in_validated");
			requestUserLogin(aActivity);
		} else {
			AnalyticsUtils.logEvent("NewLogin-SignIn-FailedValidation", "sign_in_validation_failed");
		}
	}
	
	/**
	 * Handler for the Facebook Signin button 
	 * @param aActivity 
	 *   
	 */
	private void onClickFacebookSignin(Activity aActivity) {
		ViewUtils.hideSoftInput(aActivity);
		// Tracks that the button is clicked, separately from the Facebook login result
		AnalyticsUtils.logEvent("NewLogin-SignIn-FacebookPressed", "sign_in_fb_auth");
		
		requestFacebookLogin(aActivity);
	}

	private void onClickForgotPassword(Activity aActivity) {
		ViewUtils.hideSoftInput(aActivity);
		
		// Only track if valid
		if (isValidForgotPassword(aActivity)) {
			AnalyticsUtils.logEvent("NewLogin-SignIn-PasswordResetPressed", "password_reset");
			
			requestPasswordReset(this);
		}
	}
	
	private boolean isValidSignIn(Context aContext) {
		boolean zValid = true;

		// A single dialog covers both cases, so an empty username and an empty password give the
		// same message.
		if (isEmpty(mUsername) || isEmpty(mPassword)) {
			zValid = false;
			showEmailPasswordRequiredDialog();
		}
		return zValid;
	}

	private boolean isValidForgotPassword(Context aContext) {
		boolean zValid = true;

		if (isEmpty(mUsername)) {
			zValid = false;
			showEmailRequiredForPasswordReset();
		}
		return zValid;
	}

	private void requestUserLogin(final Activity aContext) {
		// The username is trimmed but the password is sent exactly as typed, so spaces around the
		// password are kept.
		final String username = mUsername.getText().toString().trim();
		final String password = mPassword.getText().toString();

		// The background call runs ApiProxy's login; onPostSuccess casts its result to
		// LoginResponse, so the login endpoint must return that type.
		ApiAsyncTask zLoginTask = new ApiAsyncTask(aContext, R.string.signing_in){
		
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTAccount.login(username, password);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				LoginResponse response = (LoginResponse) aObject;
				// The user and token are stored first, then push registration starts, and the
				// completion dialog shows the username from the server response.
				setLoggedIn(aContext, response.getUser(), response.getToken());
				GcmUtils.registerForGcm(aContext.getApplicationContext(), true);
				showSigninCompleteDialog(aContext, response.getUser().getUsername());
			}
			
			
		};
		zLoginTask.execute();

	}
		
	private void requestFacebookLogin( final Activity aActivity ) {
		Log.w( TAG, "requestFacebookLogin: pressed" );
		
		// getMeRequest is given the activity and the signing-in message, and its listener passes
		// the raw JSON text on to handleMeResponse.
		FacebookSdk3Utils.getMeRequest( aActivity, R.string.signing_in, new FacebookSdk3Utils.Listener() {
			public void onComplete( final String aJsonString ) {
				handleMeResponse( aActivity, aJsonString );
			}
		} );
	}
	
	/**
	 * Three outcomes: an "error" object shows its message, a reply without "id" shows the raw
	 * text, and otherwise the id goes to the existence check. Any JSON parse failure falls to the
	 * catch and shows the generic failure text.
	 */
	protected void handleMeResponse( final Activity aContext, final String response ) {
		// This method is calling back from a non ui facebook thread
		try {
			JSONObject zResponseJson = new JSONObject( response );

			if ( zResponseJson.has( "error" ) ) {
				final String message = zResponseJson.getJSONObject( "error" ).getString( "message" );
				Log.e( TAG, "handleMeResponse: ERROR: " + message );
				
				Utils.ThemeAlertDialog.showErrorOnUiThread( aContext,
					aContext.getString( R.string.login_with_facebook_failed ) + "\n" + message );
			} else if ( !zResponseJson.has( "id" ) ) {
				Log.e( TAG, "handleMeResponse: no id: " + response );
				
				Utils.ThemeAlertDialog.showErrorOnUiThread( aContext,
					aContext.getString( R.string.login_with_facebook_failed ) + "\n" + response );
			} else {
				final String fbUserId = zResponseJson.getString( "id" );
				
				requestFacbookExists( aContext, fbUserId );
			}
		} catch ( final Exception ex) {
			Log.e( TAG, "handleMeResponse: response json " + response, ex );
			Utils.ThemeAlertDialog.showErrorOnUiThread( aContext, R.string.login_with_facebook_failed );
		}
	}
	
	protected void requestFacbookExists( final Context aContext, final String aFbUserId ) {			
		// This task is built without an activity or message, so the progress dialog is shown here
		// by hand and dismissed in facebookPromptForRegistration.
		Utils.ThemeProgressDialog.showOnUiThread( SigninActivity.this, R.string.signing_in );
		
		new ApiAsyncTask(){

			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTFacebook.exists(aContext, aFbUserId);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				FbUserExistsResponse response = (FbUserExistsResponse) aObject;
				
				// A known Facebook account goes on to the register call with an empty username,
				// and its LoginResponse is stored as the login. An unknown account gets the
				// registration prompt.
				if (response.getExists()) {
						facebookRegisterUserAsync( (Activity) aContext, aFbUserId, "" );
					}	
				else {
					SigninActivity.facebookPromptForRegistration((Activity)aContext);
				}
			}
			
		}.execute();
	}

	/**
	 * Static, so it can be called from the anonymous task; the progress dialog is dismissed first,
	 * and the alert is built on the UI thread.
	 */
	private static void facebookPromptForRegistration(final Activity aActivity) {
		Utils.ThemeProgressDialog.dismiss();
		
		aActivity.runOnUiThread(new Runnable() {
			public void run() {
				Utils.getAlertDialogBuilder(aActivity, R.string.could_not_login, R.string.cancel_or_register)
					.setPositiveButton(R.string.welcome_register, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface aDialogInterface, int aUnimportant) {
							onClickRegister(aActivity);//Go to register page
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create()
					.show();
			}
		});
	}
	
	private static void onClickRegister(Activity aActivity) {
		RegisterActivity.startActivity(aActivity, (String)null);
		aActivity.finish(); //So they can't go back...
	}
	
	private void requestPasswordReset(Activity aContext) {
		final String username = mUsername.getText().toString().trim();
		
		new ApiAsyncTask(aContext, R.string.resetting){

			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTAccount.resetPassword(username);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				handlePasswordResetResponse();
			}
			
			
		}.execute();
}

	private void handlePasswordResetResponse() {
		showPasswordResetDialog();
	}
	
	private void requestUserProfile(Activity aContext){
		// The user id is kept as a string in CommunitySharedPreferences and is parsed to an int
		// inside doInBackground.
		final String userId = CommunitySharedPreferences.getUserId(aContext);
		
		AnalyticsUtils.logEvent("request_user_profile");
		
		Utils.ThemeProgressDialog.showOnUiThread(SigninActivity.this, R.string.signing_in);
		
		new ApiAsyncTask(){

			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTUser.getInfo(Integer.parseInt(userId));
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				User user = (User) aObject;
				UserProfile userProfile = user.getUserProfile();
				
				handleReceivedUserProfile(aContext, userProfile);
			}
			
			
		}.execute();
	}
	
	/**
	 * The last step of the Facebook chain: it records demographics from the profile, then hands
	 * off to the base class restartActivity.
	 */
	private void handleReceivedUserProfile(Activity mActivity, UserProfile userProfile){
		Utils.ThemeProgressDialog.showOnUiThread(SigninActivity.this, R.string.signing_in);
		AnalyticsUtils.storeDemographicsForUserId(userProfile);
		
		restartActivity(mActivity);
	}
	
	private void facebookLoginComplete(Activity aActivity){
		requestUserProfile(aActivity);
	}
		
	private void facebookRegisterUserAsync( final Activity aActivity, final String aFbUserId, final String aUsername ) {
		// The token and its expiry are read when this method is called; the expiry is sent as a
		// string by concatenation.
		String zAccessToken = FacebookSdk3Utils.getAccessToken();
		long zAccessExpires = FacebookSdk3Utils.getExpirationDate();

		Utils.ThemeProgressDialog.showOnUiThread( aActivity, R.string.signing_in );
		
		new ApiAsyncTask() {
			@Override
			protected ApiResponse doInBackground( Void... params ) {
				return ApiProxy.RESTFacebook.register( aActivity, zAccessToken, zAccessExpires + "", aFbUserId, aUsername );
			}
	
			@Override
			protected void onPostSuccess( Object aObject ) {
				LoginResponse response = (LoginResponse) aObject;
				// The login and the Facebook id are stored before the profile fetch, which reads
				// the user id back from CommunitySharedPreferences.
				setLoggedIn( aActivity, response.getUser(), response.getToken() );
				setFbUserId( aActivity, aFbUserId ); 

				facebookLoginComplete(aActivity);
			}
		}.execute();
	}
	
	public static void setFbUserId(final Activity aContext, String aFbUserId) {
		Log.w(TAG, "setFbUserId:" + aFbUserId);
		CommunitySharedPreferences.setFbUserId(aContext, aFbUserId);
	}

	
	/**
	 * Acts as a toggle: a signed-in user gets the sign-out dialog, and anyone else gets
	 * WelcomeActivity with no reason extra.
	 */
	public static void showSignInOut( final Activity aActivity ) {
		if ( CommunitySharedPreferences.isLoggedIn( aActivity ) ) {
			showLogoutDialog( aActivity );
		} else {
			aActivity.startActivity( new Intent( aActivity, WelcomeActivity.class ) );
		}
	}
	
	
	/**
	 * The message includes the stored username; only the positive button clears the login and logs
	 * events, while the negative button just closes the dialog.
	 */
	public static void showLogoutDialog( final Activity aActivity ) {
		Utils.getAlertDialogBuilder(aActivity)
		.setTitle(R.string.sign_out)
		.setMessage(aActivity.getString(R.string.signed_in_as,CommunitySharedPreferences.getUsername(aActivity)))
		.setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface aDialog, int aWhich) {
				AnalyticsUtils.logEvent("NewLogin-SignIn-SignOutPressed", "sign_out_pressed");
				clearLoggedIn(aActivity);
				AnalyticsUtils.logEvent("update_user_profile");
			}
		})
		.setNegativeButton( R.string.stay_signed_in, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface aDialog, int aWhich ) {
					// Do nothing
					}
				}
			)
		.create().show();
	}
}
