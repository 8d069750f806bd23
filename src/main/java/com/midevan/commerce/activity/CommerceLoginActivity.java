/*
 * An Android sign-in screen that offers three ways in: password login, Facebook login and account
 * creation, plus password reset and terms of use. onClick validates the relevant fields, then
 * starts an ApiAsyncTask whose onPostSuccess records the session through
 * SigninActivity.setLoggedIn and then finishes, shows a dialog, or forwards to another screen. The
 * Facebook path is a chain of static methods: the Graph "me" reply goes to handleMeResponse, then
 * requestFacbookExists, then optionally a username prompt, then facebookRegisterUserAsync,
 * requestUserProfile and finally restartActivity. Lifecycle callbacks forward to
 * FacebookSdk3Utils, and callers may attach a bundle from getBundle under BUNDLE_NAME to name the
 * screen opened after a password login.
 */
package com.midevan.commerce.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.model.response.FbUserExistsResponse;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.os.Log;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.EventManager;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.TermsOfUseUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.util.WebUtils;
import com.midevan.community.widget.SliderRelativeLayout;

import org.json.JSONObject;

public class CommerceLoginActivity extends CommerceBaseActivity implements View.OnClickListener {
	/**
	 * Fully qualified class name, used as the log tag by both instance and static methods.
	 */
	private static final String TAG = CommerceLoginActivity.class.getName();
	
	/**
	 * Passed to the analytics calls as the event category, and as the label for the sign-in button
	 * event.
	 */
	private static final String EVENTID = "Login";
	
	private EditText mLoginEmail;
	private EditText mLoginPassword;
	
	private EditText mCreateEmail;
	private EditText mCreatePassword;
	private EditText mCreateUserName;
	
	/**
	 * Intent extra key under which handleLoginBundle looks for a bundle built by getBundle.
	 */
	public static final String BUNDLE_NAME = "LoginBundle";

	/**
	 * Static so the launcher methods can set it before any instance exists; it is shared by every
	 * instance of this screen.
	 */
	private static String mLoginReason = null;
	
	/**
	 * Starting for a result lets the caller learn of success; in this class setResult(RESULT_OK)
	 * is reached only from the verify-account dialog after account creation.
	 */
	public static void callLoginActivityForResult(Activity aActivity, String aReason, int aRequestCode) {
		mLoginReason = aReason;
		Intent loginIntent = new Intent(aActivity, CommerceLoginActivity.class);
        aActivity.startActivityForResult(loginIntent, aRequestCode);
	}
	
	public static void callLoginActivity(Activity aActivity, String aReason) {
		mLoginReason = aReason;
		Intent loginIntent = new Intent(aActivity, CommerceLoginActivity.class);
        aActivity.startActivity(loginIntent);
	}
	
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        
    	// The theme is applied before the layout is set so the inflated views pick it up.
    	setTheme(Utils.getCurrentTheme(this));
    	ViewUtils.setContentView(this, R.layout.commerce_login_activity);
    	
    	// Fetch reference to views
		fetchReferenceToViews();

		// Assign event listeners
		setListeners();
		
		initViews();
		FacebookSdk3Utils.onCreate(this, aSavedInstanceState);
	}

    @Override
    protected void onDestroy() {
    	// Cleared so the static reason does not outlive this instance.
    	mLoginReason = null;
    	
        super.onDestroy();
		// Releases the drawables held by the view tree once the screen is gone.
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
		FacebookSdk3Utils.onDestroy(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
		FacebookSdk3Utils.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		FacebookSdk3Utils.onResume(this);
    }
    
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		FacebookSdk3Utils.onActivityResult(this, aRequestCode, aResultCode, aData);
		// Every result ends this screen, after the Facebook SDK has had a chance to consume it.
		finish();
	}

    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
		FacebookSdk3Utils.onSaveInstanceState(this, aOutState);
	}

    public void onClick(View v) {
		// The keyboard is hidden first so any error dialog or progress indicator is not covered by
		// it.
		ViewUtils.hideSoftInput(this);

		if (v.getId() == R.id.loginLogInButton) {
			// Each validator shows its own error dialog and returns false, so a failed check
			// simply stops here.
			if (validateCredentialsForLogin()) {
		    	AnalyticsUtils.logEventButton(EVENTID, "store_sign_in", EVENTID);
				requestUserLogin(this);
			}
		}
		else if (v.getId() == R.id.loginFacebookButton) {
			requestFacebookLogin(this);
		}
		else if (v.getId() == R.id.loginForgotPassword) {
			if (validateCredentialsForPassswordReset()) {
		    	AnalyticsUtils.logEventButton(EVENTID, "password_reset", "Password Reset");
				requestPasswordReset(this);
			}
		}
		else if (v.getId() == R.id.loginCreateAccountButton) {
			if (areFieldsValid(this)) {
				requestCreateUser(this);
			}
		}
		else if (v.getId() == R.id.loginTosButton) {
			TermsOfUseUtils.showTermsOfUse(this);
		}
    }

	private void fetchReferenceToViews() {
		 mLoginEmail = (EditText) findViewById(R.id.loginEmailOrUsername);
		 mLoginPassword = (EditText) findViewById(R.id.loginPassword);
		 
		 mCreateEmail = (EditText) findViewById(R.id.loginCreateEmail);
		 mCreatePassword = (EditText) findViewById(R.id.loginCreatePassword);
		 mCreateUserName = (EditText) findViewById(R.id.loginCreateUserName);	
	}
	
	private void setListeners() {
		((TextView) findViewById(R.id.loginAppName)).setText(getString(R.string.login_log_into, SlipConfig.getApplicationName()));
		
		TextView forgotPw = (TextView) findViewById(R.id.loginForgotPassword);
		SpannableString fpwContent = new SpannableString(forgotPw.getText());
		// Flag 0 with the full length underlines the whole "forgot password" text.
		fpwContent.setSpan(new UnderlineSpan(), 0, fpwContent.length(), 0);
		forgotPw.setText(fpwContent);
		
		addTextChangedListener(mLoginEmail);
		addTextChangedListener(mLoginPassword);
		addTextChangedListener(mCreateEmail);
		addTextChangedListener(mCreatePassword);
		addTextChangedListener(mCreateUserName);
		findViewById(R.id.loginForgotPassword).setOnClickListener(this);
		findViewById(R.id.loginLogInButton).setOnClickListener(this);
		findViewById(R.id.loginFacebookButton).setOnClickListener(this);
		findViewById(R.id.loginCreateAccountButton).setOnClickListener(this);
		findViewById(R.id.loginTosButton).setOnClickListener(this);
	}
    
	@Override
	protected void initViews() {
		super.initViews();
		setNavTitle(R.string.login);
	}

	// Validation
		
	private boolean validateCredentialsForLogin() {
		// Both values are trimmed, so whitespace-only input counts as empty; for example an email
		// of three spaces trims to length 0 and shows the required dialog.
		boolean validNameAndPassword = false;
		String email = mLoginEmail.getText().toString().trim();
		String password = mLoginPassword.getText().toString().trim();
		if (email.length() <= 0 || password.length() <= 0) {
			showEmailPasswordRequiredDialog();
		}
		else {
			// TODO Validate email address
			
			validNameAndPassword = true;
		}
		return validNameAndPassword;
	}
	
	private boolean validateCredentialsForPassswordReset() {
		boolean validEmail = false;
		String email = mLoginEmail.getText().toString().trim();
		// The field is read trimmed and lowercased before format checking, so mixed case does not
		// fail validation.
		if (email.length() <= 0) {
			showEmailRequiredForPasswordReset();
		}
		else if ( !WebUtils.isValidEmailAddress(email.toLowerCase()) ) {
			showInvalidEmailDialog();
		}
		else {
			validEmail = true;
		}
		return validEmail;
	}
	
	// RESTful login and username password functions
	
	private void requestUserLogin(final Activity aContext) {
		// Read again here with the same trimming as validateCredentialsForLogin, so the server
		// receives exactly the values that passed validation.
		final String email = mLoginEmail.getText().toString().trim();
		final String password = mLoginPassword.getText().toString().trim();
		
		new ApiAsyncTask(aContext, R.string.logging_in) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTAccount.login(email, password);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The cast relies on the login call returning a LoginResponse on success.
				LoginResponse loginResponse = (LoginResponse) aObject;
				
				SigninActivity.setLoggedIn(aContext, loginResponse.getUser(), loginResponse.getToken());
				handleLoginResponse();
			}
		}.execute();
	}
	
	private void handleLoginResponse() {
    	// After notifying, the screen forwards to the class named in the login bundle; only when
    	// none is started does it finish and fall back to the caller.
    	SlipConfig.notifyLoggedIn(this, null);
		if (!handleLoginBundle()) {
			finish();
		}
	}
	
	// RESTful facebook login
	
	private void requestFacebookLogin(final Activity aActivity) {
    	Log.w(TAG, "requestFacebookLogin: pressed");
    	AnalyticsUtils.logEventButton(EVENTID, "Facebook", "store_sign_in_fb_auth");
		
		FacebookSdk3Utils.getMeRequest(aActivity, R.string.signing_in, new FacebookSdk3Utils.Listener() {
			@Override
			public void onComplete(String aString) {
				handleMeResponse(aActivity, aString);
			}
		});
	}
	
	/**
	 * Three outcomes: a JSON "error" object shows its message, a reply with no "id" shows the raw
	 * reply, and otherwise the id drives the existence check. Any exception, such as unparseable
	 * text or an error object without "message", lands in the catch and shows the generic failure
	 * text.
	 */
	protected static void handleMeResponse(Activity aContext, String aResponseString) {
    	try {
    		JSONObject response = new JSONObject(aResponseString);
    		if (response.has("error")) {
    			JSONObject error = response.getJSONObject("error");
    			String errorMessage = error.getString("message");
    			Log.e(TAG, "handleMeResponse: ERROR: " + errorMessage);
    			Utils.ThemeAlertDialog.showErrorOnUiThread(aContext, aContext.getString(R.string.login_with_facebook_failed)+"\n"+errorMessage);
    		}
    		else if (!response.has("id")) {
    			Log.e(TAG, "handleMeResponse: no id: " + aResponseString);
    			Utils.ThemeAlertDialog.showErrorOnUiThread(aContext, aContext.getString(R.string.login_with_facebook_failed)+"\n"+aResponseString);
    		}
    		else {
    			final String fbUserId = response.getString("id");
    			requestFacbookExists(aContext, fbUserId);
    		}
		} catch (Exception e) {
			Log.e(TAG, "handleMeResponse: response json " + aResponseString, e);
			Utils.ThemeAlertDialog.showErrorOnUiThread(aContext, R.string.login_with_facebook_failed);
		}
	}
	
	/**
	 * The context must be an Activity, because onPostSuccess casts it for the follow-up calls.
	 */
	protected static void requestFacbookExists(final Context aContext, final String aFbUserId) {
		new ApiAsyncTask() {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTFacebook.exists(aContext, aFbUserId);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				FbUserExistsResponse exists = (FbUserExistsResponse) aObject;
				// A known Facebook user is registered straight away with an empty username; only
				// an unknown one is asked to choose a name.
				if (exists.getExists()) {
					CommerceLoginActivity.facebookRegisterUserAsync((Activity) aContext, aFbUserId, "");
				}
				else {
					// Prompt for username
					facebookPromptForUsername((Activity) aContext, aFbUserId);
				}
    		}
		}.execute();
	}
	
	private static void facebookPromptForUsername(final Activity aActivity, final String aId) {
		// The progress dialog is dismissed before the prompt appears, and the dialog is built on
		// the UI thread because this may be reached from a background callback.
		Utils.ThemeProgressDialog.dismiss();
		
	    aActivity.runOnUiThread(new Runnable() {
			public void run() {
				final Dialog dialog = new Dialog(aActivity);
				dialog.setContentView(R.layout.community_login_with_facebook_username);
				dialog.setTitle(R.string.enter_username);
				Button cancel = (Button) dialog.findViewById(R.id.lwfCancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button ok = (Button) dialog.findViewById(R.id.lwfOK);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String username = ((EditText) dialog.findViewById(R.id.et_username)).getText().toString().trim();
						// An invalid name shows an error but leaves the dialog open, so the user
						// can correct it and press OK again.
						if (!WebUtils.isValidUsername(username)) {
							Utils.ThemeAlertDialog.showError(aActivity, R.string.create_account_error_invalid_username);
						}
						else {
							dialog.dismiss();
							facebookRegisterUserAsync(aActivity, aId, username);
						}
					}
				});
				dialog.show();
			}
		});
	}
    
	/**
	 * Returns true only when the bundle names a class that Class.forName can load; a missing
	 * intent, bundle or class name, or an unknown class, yields false so handleLoginResponse
	 * finishes instead.
	 */
	private boolean handleLoginBundle() {
		boolean bundleHandled = false;
    	if (getIntent() != null) {
    		Bundle bundle = getIntent().getBundleExtra(BUNDLE_NAME);
    		if (bundle != null) {
    			String className = bundle.getString(BUNDLE_LOGIN_COMPLETE_CLASS);
    			if (className != null) {
    				try {
    					Class<?> classToCall = Class.forName(className);
    					SliderRelativeLayout.startActivity(this, classToCall);
    					bundleHandled = true;
    				} catch (ClassNotFoundException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    	return bundleHandled;
	}
	
	private void requestPasswordReset(final Activity aContext) {
		final String email = mLoginEmail.getText().toString().trim();
		
		new ApiAsyncTask(aContext, R.string.resetting) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTAccount.resetPassword(email);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				handlePasswordResetResponse();
			}
		}.execute();
	}
	
	/**
	 * The reset dialog appears only after the server call succeeds.
	 */
	private void handlePasswordResetResponse() {
		showPasswordResetDialog();
	}

	// Dialogs
	
	private void showPasswordResetDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.password_reset)
		.setMessage(R.string.password_reset_description)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}
	
	private void showEmailPasswordRequiredDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.login_error)
		.setMessage(R.string.email_password_required)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}
	
	private void showInvalidEmailDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.error)
		.setMessage(R.string.invalid_email)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}
	
	private void showEmailRequiredForPasswordReset() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.error)
		.setMessage(R.string.email_required_for_pass_reset)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}
	
	private static void requestUserProfile(final Activity aContext) {
    	// The stored user id must be numeric text, since doInBackground passes it through
    	// Integer.parseInt.
    	final String userId = CommunitySharedPreferences.getUserId(aContext);
 
		EventManager.send(aContext, "EVENT_TYPE_RequestUserProfile");

		new ApiAsyncTask(aContext) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTUser.getInfo(Integer.parseInt(userId));
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				User user = (User) aObject;
				
		    	UserProfile userProfile = user.getUserProfile();
				// Demographics are stored before the screen restarts.
				CommerceLoginActivity.handleReceivedUserProfile(aContext, userProfile);
			}
		}.execute();
	}
	
	private static void handleReceivedUserProfile(Activity mActivity, UserProfile userProfile) {
		AnalyticsUtils.storeDemographicsForUserId(userProfile);
		restartActivity(mActivity);
	}
	
	private static void facebookLoginComplete(Activity activity) {
		requestUserProfile(activity);
	}

	/**
	 * Starts a fresh instance of this screen and finishes the given one, so the new instance
	 * builds its views after the Facebook login has completed.
	 */
	private static void restartActivity(Activity activity) {
		Utils.ThemeProgressDialog.dismiss();
		activity.startActivity(new Intent(activity, CommerceLoginActivity.class));
		activity.finish();
	}
	

    static void facebookRegisterUserAsync(final Activity aActivity, final String aFbUserId, final String aUsername) {
    	// Token and expiry are captured on the calling thread before the background task runs; the
    	// expiry long is sent as its decimal string, for example 12345 becomes "12345".
    	final String accessToken = FacebookSdk3Utils.getAccessToken();
    	final long accessExpires = FacebookSdk3Utils.getExpirationDate();

    	new ApiAsyncTask(aActivity, R.string.logging_in) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTFacebook.register(aActivity, accessToken, accessExpires+"", aFbUserId, aUsername);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				LoginResponse loginResponse = (LoginResponse) aObject;
				
				// Sent back from server
				SigninActivity.setLoggedIn(aActivity, loginResponse.getUser(), loginResponse.getToken());
		    	// The Facebook id is saved only after the server accepted the registration and the
		    	// session was stored.
		    	setFbUserId(aActivity, aFbUserId);
		    	
				// Continues the chain: profile fetch, then demographics, then restart.
				facebookLoginComplete(aActivity);
			}
			
		}.execute();
    }
    
    public static void setFbUserId(Activity aContext, String aFbUserId) {
    	Log.w(TAG, "setFbUserId:"+aFbUserId);
    	CommunitySharedPreferences.setFbUserId(aContext, aFbUserId);
    }
	
	// Bundle
	
	private static final String BUNDLE_LOGIN_COMPLETE_CLASS = "LoginCompleteClass";
	
	private static final String BUNDLE_LOGIN_MESSAGE_RESID= "LoginMessageResId";
	
	/**
	 * Stores the class by its binary name, such as Outer$Inner for a nested class, which is the
	 * form Class.forName in handleLoginBundle expects; callers put the result under BUNDLE_NAME.
	 */
	public static Bundle getBundle(Class<?> aOnLoginCompleteClass, int aLoginMessageResId) {
		Bundle loginBundle = new Bundle();
		loginBundle.putString(BUNDLE_LOGIN_COMPLETE_CLASS, aOnLoginCompleteClass.getName());
		loginBundle.putInt(BUNDLE_LOGIN_MESSAGE_RESID, aLoginMessageResId);
		return loginBundle;
	}
	
	

	private void requestCreateUser(final Activity aContext) {
		// The new user is built from trimmed field values, matching what areFieldsValid checked.
		final User newUser = new User();
		newUser.setUsername(mCreateUserName.getText().toString().trim());
		newUser.setPassword(mCreatePassword.getText().toString().trim());
		newUser.setEmail(mCreateEmail.getText().toString().trim());
		
		new ApiAsyncTask(aContext, R.string.creating) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTAccount.create(aContext, newUser);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				handleCreateUserResponse(aContext, (LoginResponse) aObject);
			}
		}.execute();
	}
	
	private void handleCreateUserResponse(final Activity aContext, LoginResponse aLoginResponse) {
    	// The account counts as logged in as soon as it is created, before the verify-account
    	// dialog is acknowledged.
    	SigninActivity.setLoggedIn(aContext, aLoginResponse.getUser(), aLoginResponse.getToken());
		showVerifyAccountDialog(aContext);
	}

	private void showVerifyAccountDialog(final Context aContext) {
		Utils.getAlertDialogBuilder(aContext)
		.setTitle(R.string.verify_account)
		.setMessage(R.string.verify_account_description)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhich) {
				// Pressing OK reports success to a caller that used callLoginActivityForResult and
				// closes the screen.
				setResult(RESULT_OK);
				finish();
			}
		}).create().show();
	}
	
	public boolean isEmpty(String aString) {
		// Null and whitespace-only strings both count as empty.
		return aString == null || aString.trim().length() == 0;
	}

	/**
	 * Checks run in order and stop at the first failure, so a blank username together with a
	 * malformed email shows only the fields-required dialog.
	 */
	private boolean areFieldsValid(Activity aContext) {
		boolean validContainer = false;
		if (isEmpty(mCreateUserName.getText().toString()) || isEmpty(mCreateEmail.getText().toString()) || isEmpty(mCreatePassword.getText().toString())) {
			showFieldsRequiredDialog(aContext);
		}
		else if (!WebUtils.isValidEmailAddress(mCreateEmail.getText().toString().trim().toLowerCase())) {
			showInvalidEmailDialog(aContext);
		}
		else if (!WebUtils.isValidUsername(mCreateUserName.getText().toString().trim())) {
			showInvalidUsernameDialog(aContext);
		}
		else {
			// If these requirements pass, you're good
			validContainer = true;
		}
		return validContainer;
	}
	
	private void showFieldsRequiredDialog(Context aContext) {
		Utils.getAlertDialogBuilder(aContext, R.string.create_account_error, R.string.login_create_fields_required)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}

	/**
	 * Unlike the no-argument version used for password reset, this one titles the error as an
	 * account-creation error.
	 */
	private void showInvalidEmailDialog(Context aContext) {
		Utils.getAlertDialogBuilder(aContext, R.string.create_account_error, R.string.invalid_email)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}
	
	private void showInvalidUsernameDialog(Context aContext) {
		Utils.getAlertDialogBuilder(aContext, R.string.create_account_error, R.string.create_account_error_invalid_username)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}	
	
	// On Back
	
	@Override
	public void onBackPressed() {
		// Back always leads to the shop home screen rather than to whatever opened this one.
		ShopHomeActivity.callShopHomeActivity(this);
		finish();
	}
	
}
