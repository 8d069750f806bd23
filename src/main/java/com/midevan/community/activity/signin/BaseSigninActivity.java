/*
 * Base activity for the sign-in screens. Each lifecycle callback it overrides is forwarded to
 * FacebookSdk3Utils after the superclass call, and it supplies the dialogs and completion flow
 * that subclasses use. handleSigninComplete tries SlipConfig's handler first, then a class named
 * in a login bundle built by getBundle, and otherwise falls back to SlipConfig's main class.
 * Static helpers write or clear the signed-in user's fields in CommunitySharedPreferences and
 * refresh the HTTP app parameters; clearing also re-registers for GCM and may return to
 * WelcomeActivity.
 */
package com.midevan.community.activity.signin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;

import com.midevan.community.R;
import com.midevan.community.activity.BaseActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.os.Log;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.UserHelper;
import com.midevan.community.util.Utils;
import com.midevan.community.util.notification.GcmUtils;
import com.midevan.community.widget.SliderRelativeLayout;

@SuppressLint("Registered")
public class BaseSigninActivity extends BaseActivity {

    public static final String EVENTID = "SignIn";
    public static final String BUNDLE_NAME = "LoginBundle";
    // Bundle keys
    public static final String BUNDLE_LOGIN_COMPLETE_CLASS = "LoginCompleteClass";
    public static final String BUNDLE_LOGIN_MESSAGE_RESID = "LoginMessageResId";
    // Logging
    private static final String TAG = BaseSigninActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk3Utils.onCreate(this, savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Exact class comparison, so subclasses of RegisterActivity or SigninActivity do not
        // qualify; for post-gate users all three home and up affordances are turned off.
        if ((this.getClass() == RegisterActivity.class) || (this.getClass() == SigninActivity.class)) {
            if (isPostGateUser() && getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ensure that all progress dialogs are dismissed.
        Utils.ThemeProgressDialog.dismiss();

        FacebookSdk3Utils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FacebookSdk3Utils.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FacebookSdk3Utils.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FacebookSdk3Utils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FacebookSdk3Utils.onSaveInstanceState(this, outState);
    }

    public boolean isEmpty(final EditText aEditText) {
        return isEmpty(aEditText.getText().toString());
    }

    /**
     * Null or whitespace-only text counts as empty, so "  " is empty while " a " is not.
     */
    public boolean isEmpty(String str) {
        return (str == null) || (str.trim().length() == 0);
    }

    protected void showSigninCompleteDialog(final Activity aActivity, String aUsername) {
        // The dialog is built with this activity, while the message text and the completion call
        // both use aActivity.
        Utils.getAlertDialogBuilder(this)
                .setTitle(R.string.signin_completed)
                .setMessage(aActivity.getString(R.string.signed_in_as, aUsername))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleSigninComplete(aActivity);
                    }
                })
                .create().show();
    }

    protected void handleSigninComplete(Activity aActivity) {
        AnalyticsUtils.logEvent(EVENTID, "sign_in_update_ui_logged_in", "Signin", "Success");

        // A true result means SlipConfig handled the completion; the method returns without
        // finishing this activity.
        if (SlipConfig.notifyLoggedIn(aActivity, null)) {
            return;
        }

        // Go to the activity named in the login bundle, if any.
        if (handleLoginBundle()) {
            finish();
            return;
        }

        // Fallback: the main class is opened with the "fromLogin" extra, then this activity
        // finishes.
        final Intent intent = new Intent(aActivity, SlipConfig.getMainClass());
        intent.putExtra("fromLogin", true);
        startActivity(intent);
        finish();

    }

    /**
     * Returns true once a start has been attempted. It returns false when there is no intent,
     * bundle or class name, or when the class lookup fails.
     */
    private boolean handleLoginBundle() {
        boolean loginHandled = false;
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra(BUNDLE_NAME);
            if (bundle != null) {
                String className = bundle.getString(BUNDLE_LOGIN_COMPLETE_CLASS);
                if (className != null) {
                    Class<?> onLoginCompleteClass;
                    try {
                        onLoginCompleteClass = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return loginHandled;
                    }
                    try {
                        // The slider transition is tried first, and any Throwable from it falls
                        // back to a plain startActivity, which is not itself guarded.
                        SliderRelativeLayout.startActivity(this, onLoginCompleteClass);
                        loginHandled = true;
                    } catch (Throwable ape) {
                        startActivity(new Intent(this, onLoginCompleteClass));
                        loginHandled = true;
                    }
                }
            }
        }
        return loginHandled;
    }

    protected void showPasswordResetDialog() {
        Utils.getAlertDialogBuilder(this)
                .setTitle(R.string.password_reset)
                .setMessage(R.string.password_reset_description)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    protected void showEmailPasswordRequiredDialog() {
        Utils.getAlertDialogBuilder(this)
                .setTitle(R.string.login_error)
                .setMessage(R.string.email_password_required)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    protected void showInvalidEmailDialog() {
        Utils.getAlertDialogBuilder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.invalid_email)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    protected void showEmailRequiredForPasswordReset() {
        Utils.getAlertDialogBuilder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.email_required_for_pass_reset)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    protected static void restartActivity(final Activity aActivity) {
        aActivity.startActivity(new Intent(aActivity, SlipConfig.getMainClass()));
        aActivity.finish();
    }

    /**
     * The class travels as its name, which handleLoginBundle turns back into a class with
     * Class.forName; the message resource id is stored but is not read in this class.
     */
    public static Bundle getBundle(Class<?> aOnLoginCompleteClass, int aLoginMessageResId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_LOGIN_COMPLETE_CLASS, aOnLoginCompleteClass.getName());
        bundle.putInt(BUNDLE_LOGIN_MESSAGE_RESID, aLoginMessageResId);
        return bundle;
    }

    public static void setLoggedIn(Activity aContext, User user, String aToken) {
        // Writes the username, email and user id (as a string) before the token, then refreshes
        // the app parameters with true.
        Log.w(TAG, "Logged in. username=" + user.getUsername() + " email=" + user.getEmail());
        CommunitySharedPreferences.setUsername(aContext, user.getUsername());
        CommunitySharedPreferences.setEmail(aContext, user.getEmail());
        CommunitySharedPreferences.setUserId(aContext, "" + user.getId());

        AnalyticsUtils.storeDemographicsForUserId("" + user.getId());

        CommunitySharedPreferences.setToken(aContext, aToken);
        CommunityHttpUtils.setAppParams(aContext, true);
    }

    public static void setFbUserId(Activity aContext, String aFbUserId) {
        Log.w(TAG, "setFbUserId:" + aFbUserId);
        CommunitySharedPreferences.setFbUserId(aContext, aFbUserId);
    }

    /**
     * Clears the four fields that setLoggedIn writes; the Facebook user id saved by setFbUserId is
     * left in place.
     */
    public static void clearLoggedIn(Activity aContext) {
        Log.w(TAG, "Logged out");
        CommunitySharedPreferences.setUsername(aContext, null);
        CommunitySharedPreferences.setEmail(aContext, null);
        CommunitySharedPreferences.setUserId(aContext, null);
        CommunitySharedPreferences.setToken(aContext, null);
        CommunityHttpUtils.setAppParams(aContext, true);

        GcmUtils.registerForGcm(aContext.getApplicationContext(), true);

        //if post-gate or no account user, launch the welcome screen
        User user = new User();
        // The check runs on a new blank User with the application context.
        UserHelper userHelper = new UserHelper(user, aContext.getApplicationContext());
        boolean postGate = userHelper.isPostGateUser();
        boolean preGate = userHelper.isLegacyUser();

        // Equivalent to postGate || !preGate: a legacy user who is not post-gate stays on the
        // current screen, and every other user goes to the welcome screen.
        if (postGate || (!preGate && !postGate)) {
            presentWelcomeActivity(aContext);
        }
    }

    private static void presentWelcomeActivity(Activity aContext) {
        final Intent welcomeIntent = new Intent(aContext, WelcomeActivity.class);
        // CLEAR_TOP removes activities above an existing WelcomeActivity in the task, and the
        // caller then finishes.
        welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aContext.startActivity(welcomeIntent);
        aContext.finish();
    }

    protected boolean isPostGateUser() {
        return UserHelper.postGateAccountType(this);
    }

}
