/*
 * Drives a sign-up form that collects username, password, email, name, birthdate, gender and a
 * location choice, validates them, and creates the account through ApiProxy.RESTAccount.create on
 * a background ApiAsyncTask. On success the returned user and token go to setLoggedIn, a
 * verify-account dialog appears, and its OK button hands off to handleSigninComplete. Validation
 * runs in a fixed order and can stop at an email-suggestion dialog whose "no thanks" button
 * re-enters onClickDone with mSkipEmailSuggestion set, so the second pass skips the suggestion. A
 * Facebook profile request can prefill email, name and gender, and the birthdate comes from a
 * managed date-picker dialog stored in mSetDate.
 */
package com.midevan.community.activity.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.User;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.os.Log;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AgeGateUtils;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.SlipEmailUtils;
import com.midevan.community.util.TermsOfUseUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.util.WebUtils;
import com.midevan.community.util.notification.GcmUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class RegisterActivity extends BaseSigninActivity {

    private static final String TAG = RegisterActivity.class.getName();
    /**
     * Id passed to showDialog by the birthdate click and matched in onCreateDialog.
     */
    private static final int DIALOG_DATE_PICKER = 1; 
    
    /**
     * Set only by the suggestion dialog's "no thanks" button and cleared again by the next isValid
     * call, so exactly one validation pass skips the suggestion lookup.
     */
    private boolean mSkipEmailSuggestion;
    /**
     * Holds the latest SlipEmailUtils suggestion for the "replace" button to copy into the email
     * field; null means no suggestion, and validation goes on to the username and age checks.
     */
    private String mLatestEmailSuggestion;
    
    private EditText mUsername;
    private EditText mPassword;
    private EditText mEmail;
    private EditText mName;
    private TextView mBirthdate;
    private RadioGroup mGender;
    private TextView mAgree; 
    private RadioButton mLocationUSRadioButton;
    private RadioButton mLocationOtherRadioButton;
    
    private CheckBox mHonestEmailOptInCheckbox;
    private TextView mEmailOptInTextView;
    private Button mSignUpButton;
    
    /**
     * Used only to format mSetDate for the birthdate label; the User receives the Date itself, not
     * this text.
     */
    private SimpleDateFormat mBirthdateFormat = new SimpleDateFormat("MM/dd/yyy", Locale.US);
    /**
     * Stays null until a date that is not in the future is picked; isValid rejects null and dates
     * less than 18 years ago.
     */
    private Date mSetDate;
    /**
     * Read from the "LoginReason" extra in init and handed back to WelcomeActivity when back is
     * pressed.
     */
    private String mLoginReason;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Utils.getCurrentTheme(this));
        ViewUtils.setContentView(this, R.layout.welcome_register);
        setTitle(R.string.welcome_register);
        AnalyticsUtils.logEvent("NewLogin-SignUp", "sign_up");
        
        init(this);
    }
    
    /**
     * Only this overload puts the "LoginReason" extra that init reads; the two bundle overloads
     * leave mLoginReason null.
     */
    public static void startActivity(Activity aActivity, String aLoginReason) {
        Intent zIntent = new Intent(aActivity, RegisterActivity.class);
        zIntent.putExtra("LoginReason", aLoginReason);
        aActivity.startActivity(zIntent);
    }

    /**
     * Builds the login bundle from the class to open on success and a resource id with getBundle,
     * then passes it as the "LoginBundle" extra.
     */
    public static void startActivity(Activity aActivity, Class<?> aClassToInvokeOnLoginSuccess, int aResId) {

        Bundle zBundle = getBundle(aClassToInvokeOnLoginSuccess, aResId);

        Intent zIntent = new Intent(aActivity, RegisterActivity.class);
        zIntent.putExtra("LoginBundle", zBundle);
        aActivity.startActivity(zIntent);
    }
    
    public static void startActivity(Activity aActivity, Bundle aBundle) {

        Intent zIntent = new Intent(aActivity, RegisterActivity.class);
        zIntent.putExtra("LoginBundle", aBundle);
        aActivity.startActivity(zIntent);
    }
    
    private void init(final Activity aActivity) {

        mUsername = (EditText)findViewById(R.id.welcomeUsername);
        mPassword = (EditText)findViewById(R.id.welcomePassword);
        mEmail = (EditText)findViewById(R.id.welcomeEmail);
        mName = (EditText)findViewById(R.id.welcomeName);
        mBirthdate = (TextView)findViewById(R.id.welcomeBirthdate);
        mGender = (RadioGroup)findViewById(R.id.welcomeGender);
        mAgree = (TextView)findViewById(R.id.welcomeAgree);
        mLocationUSRadioButton = (RadioButton)findViewById(R.id.us_radio_button);
        mLocationOtherRadioButton = (RadioButton)findViewById(R.id.other_radio_button);
        
        mHonestEmailOptInCheckbox = (CheckBox)findViewById(R.id.honest_email_checkbox);
        mEmailOptInTextView = (TextView)findViewById(R.id.email_opt_in_textview);

        mSignUpButton = (Button)findViewById(R.id.sign_up_button);
        
        // Guards against a missing intent or extras; getString returns null when the key is
        // absent, as when launched with only "LoginBundle".
        if(getIntent() != null && getIntent().getExtras() != null) {
            mLoginReason = getIntent().getExtras().getString("LoginReason");
        }

        findViewById(R.id.welcomeBirthdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBirthdate(aActivity);
            }
        });
        findViewById(R.id.welcomeFacebookProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFacebookProfile(aActivity);
            }
        });
        
        // The agreement text is HTML, so a link movement method is needed for its embedded links
        // to respond to taps.
        mAgree.setClickable(true);
        mAgree.setMovementMethod(LinkMovementMethod.getInstance());
        mAgree.setText(Html.fromHtml(getResources().getString(R.string.welcome_agree_with_updates)));
        
        ViewUtils.addTextChangedListenerItalics(mUsername);
        ViewUtils.addTextChangedListenerItalics(mPassword);
        ViewUtils.addTextChangedListenerItalics(mEmail);
        ViewUtils.addTextChangedListenerItalics(mName);
        
        // Female is preselected, so getGender yields 0 unless the user or a Facebook prefill
        // changes it.
        mGender.check(R.id.welcomeGenderFemale);
        
        // Choosing the US checks the email opt-in and shows the agreement text that mentions
        // updates; choosing Other unchecks it, shows a linked opt-in text and the plain agreement.
        mLocationUSRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHonestEmailOptInCheckbox.setChecked(true);
                mEmailOptInTextView.setText(aActivity.getText(R.string.honest_email_opt_in));
                mAgree.setText(Html.fromHtml(getResources().getString(R.string.welcome_agree_with_updates)));
            }
        });
        
        mLocationOtherRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHonestEmailOptInCheckbox.setChecked(false);
                mEmailOptInTextView.setMovementMethod(LinkMovementMethod.getInstance());
                mEmailOptInTextView.setText(Html.fromHtml(aActivity.getResources().getString(R.string.alt12_email_opt_in)));
                mAgree.setText(Html.fromHtml(getResources().getString(R.string.welcome_agree)));
            }
        });
        
        // setChecked does not fire the click listeners above, so the US defaults are applied by
        // hand: opt-in checked, while the matching agreement text was already set earlier in init.
        mLocationUSRadioButton.setChecked(true);
        mHonestEmailOptInCheckbox.setChecked(true);
        
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDone(RegisterActivity.this);
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        AnalyticsUtils.logEvent("NewLogin-SignUp-BackPressed", "sign_up_back");
        // Back returns to WelcomeActivity with the same login reason and finishes this screen
        // instead of popping to whatever was below it.
        WelcomeActivity.startActivity(RegisterActivity.this, mLoginReason);
        finish();
    }
    
    private void facebookPopulate(final String aEmail, final String aName, final String aGender) {

        // Posted to the view's message queue so the widgets are updated on the UI thread whichever
        // thread delivers the Facebook result.
        mUsername.getRootView().post(new Runnable() {
            @Override
            public void run() {

                // Email is null when Facebook did not return one, and then any typed email is
                // kept; the name is always overwritten.
                if(aEmail != null) {
                    mEmail.setText(aEmail);
                }
                mName.setText(aName);
                // Any gender value other than "female", including null, selects male.
                int genderId = "female".equals(aGender) ? R.id.welcomeGenderFemale : R.id.welcomeGenderMale;
                mGender.check(genderId);
            }
        });
    }
    
    private DatePickerDialog.OnDateSetListener birthdateOnDateSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            
                // The calendar carries no time of day, so the picked date is midnight: today is
                // before now and accepted, while tomorrow is after now, shows a toast and leaves
                // mSetDate and the label unchanged.
                Calendar cal = SlipDateUtils.getCalendarWithoutTime();
                cal.set(year, monthOfYear, dayOfMonth);
                Date zPickedDate = cal.getTime();
                if(zPickedDate.after(new Date())) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_birthday, Toast.LENGTH_SHORT).show();
                } else {
                    mSetDate = zPickedDate;
                    mBirthdate.setText(mBirthdateFormat.format(mSetDate));
                }
            }
        };

    @Override
    protected final Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = null;
        switch (id) {
        case DIALOG_DATE_PICKER:
            Calendar cal = Calendar.getInstance();
            dialog = new DatePickerDialog(this, birthdateOnDateSet,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

            if (ViewUtils.isHD89(this)) {
                dialog.setInverseBackgroundForced(true);
            }
            break;
        // Any other id yields null, so no dialog is shown for it.
        default: {
            break;
        }
        }

        return dialog;
    }
    
    /**
     * requestCreateUser runs only when isValid returns true; on every false result isValid has
     * already shown its own dialog or gate.
     */
    private void onClickDone(Activity aActivity) {
        AnalyticsUtils.logEventButton("SignIn", "Done", null);
        if (isValid(aActivity)) {
            AnalyticsUtils.logEvent("NewLogin-SignUp-Done-PassedValidation", "sign_up_validated");
            requestCreateUser(aActivity);
        }
    }
    
    private void requestCreateUser(final Activity aActivity) {

        // Username and email are trimmed but the password is sent exactly as typed; the location
        // is sent as 0 for US and 1 for Other.
        final User newUser = new User();
        newUser.setUsername(mUsername.getText().toString().trim());
        newUser.setPassword(mPassword.getText().toString());
        newUser.setEmail(mEmail.getText().toString().trim());
        newUser.setGender(getGender());
        newUser.setBirthDate(mSetDate);
        newUser.setEmailOptIn(mHonestEmailOptInCheckbox.isChecked());
        newUser.setCoregLocation(mLocationUSRadioButton.isChecked() ? 0 : 1);

        // The task is built with the "creating" string, and its success handler casts the result
        // to LoginResponse, so the create call must return that type on success.
        new ApiAsyncTask(aActivity, R.string.creating) {

            @Override
            protected ApiResponse doInBackground(Void... aParams) {
                return ApiProxy.RESTAccount.create(aActivity, newUser);
            }

            @Override
            protected void onPostSuccess(Object aObject) {

                handleCreateUserResponse(aActivity, (LoginResponse)aObject, getGender(), mSetDate);
            }
        }.execute();
    }
    
    /**
     * The session is stored before the dialog appears, so handleSigninComplete, reached only from
     * its OK button, runs after setLoggedIn; GCM registration starts at once without waiting for
     * the dialog.
     */
    private void handleCreateUserResponse(Activity aActivity, LoginResponse aLoginResponse, int gender, Date birthDate) {

        AnalyticsUtils.logEvent("SignIn", null, "Create", "Success");
        setLoggedIn(aActivity, aLoginResponse.getUser(), aLoginResponse.getToken());
        showVerifyAccountDialog(aActivity);        
       
        GcmUtils.registerForGcm(aActivity.getApplicationContext(), true);
    }
    
    private void showVerifyAccountDialog(final Activity aActivity) {
        AlertDialog.Builder builder = Utils.getAlertDialogBuilder(aActivity);
        AlertDialog alertDialog = builder.setTitle(R.string.verify_account)
            .setMessage(R.string.verify_account_description)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handleSigninComplete(aActivity);
                }
            }).create();

        alertDialog.show();
    }
    
    private void onClickBirthdate(Activity aActivity) {
        showDialog(DIALOG_DATE_PICKER);
    }
    
    private void onClickFacebookProfile(Activity aActivity) {
        AnalyticsUtils.logEventButton("SignIn", null, "Facebook");
        requestFacebookLogin(aActivity);
    }

    /**
     * Checks run in order: empty fields, email syntax, email suggestion, username, missing
     * birthdate, age; the first failure shows its dialog and returns false. For example, a
     * suggested correction returns false; "no thanks" sets the skip flag and calls onClickDone
     * again, and that pass clears the flag and goes on to the username check.
     */
    private boolean isValid(Activity aContext) {

        boolean zIsValid = false;

        if(isEmpty(mUsername) || isEmpty(mPassword) || isEmpty(mEmail)) {
            AnalyticsUtils.logEvent("NewLogin-SignUp-Done-FailedValidation", "sign_up_validation_failed", "Reason", "Empty username, email, or password");
            Utils.ThemeAlertDialog.showError(aContext, R.string.login_create_fields_required);
        } else if(!isEmpty(mEmail) && WebUtils.isNotValidEmailAddress(mEmail.getText().toString().trim().toLowerCase())) {
            AnalyticsUtils.logEvent("NewLogin-SignUp-Done-FailedValidation", "sign_up_validation_failed", "Reason", "Invalid Email");
            Utils.ThemeAlertDialog.showError(aContext, R.string.invalid_email);
        } else {
            
            // The skip flag is consumed here, so a later tap on sign up asks SlipEmailUtils again.
            if (mSkipEmailSuggestion) {
                mSkipEmailSuggestion = false;
                mLatestEmailSuggestion = null;
            } else {
                mLatestEmailSuggestion = SlipEmailUtils.getSuggestion(mEmail.getText().toString());
            }
            
            if (mLatestEmailSuggestion != null) { 
                AnalyticsUtils.logEvent("NewLogin-SignUp-Done-FailedValidation", "sign_up_validation_failed", "Reason", "Suggested Email Change");
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.slipAlertTheme));
                builder.setTitle(R.string.welcome_email_suggestion_title);
                // The message shows both the typed address and the suggested one.
                builder.setMessage(getString(R.string.welcome_email_suggestion_message, mEmail.getText().toString(), mLatestEmailSuggestion) );
                builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mSkipEmailSuggestion = true; //do not check email suggestion on the second pass
                        onClickDone(RegisterActivity.this);
                    }
                });
                builder.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Replace only rewrites the field; the user must tap sign up again, and
                        // that pass looks for a suggestion once more on the new address.
                        mEmail.setText(mLatestEmailSuggestion);
                    }
                });
                builder.create().show();
            } else {    
                if(WebUtils.isNotValidUsername(mUsername.getText().toString().trim())) {
                    AnalyticsUtils.logEvent("NewLogin-SignUp-Done-FailedValidation", "sign_up_validation_failed", "Reason", "Invalid Username");
                    Utils.ThemeAlertDialog.showError(aContext, R.string.create_account_error_invalid_username);
                } else if(mSetDate==null) {
                    AnalyticsUtils.logEvent("NewLogin-SignUp-Done-FailedValidation", "sign_up_validation_failed", "Reason", "Age Missing");
                    Utils.ThemeAlertDialog.showError(aContext, R.string.age_description_under_age);
                } else if(!SlipDateUtils.dateIsOver18YearsAgo(mSetDate)){
                    User zUser = new User();
                    zUser.setBirthDate(mSetDate);
                    HashMap<String, String> eventParameters = new HashMap<>();
                    eventParameters.put("input_age", String.format("%s", SlipDateUtils.differenceInYearsBetweenDates(mSetDate, new Date())));
                    AnalyticsUtils.logEvent("registration_failed_age_validation", eventParameters);

                    AgeGateUtils oAgeGateUtils = new AgeGateUtils(zUser, getApplicationContext());
                    oAgeGateUtils.presentGate(this);
                } else{
                    zIsValid = true;
                }
            }
        }

        return zIsValid;
    }
    
    private int getGender() {
        // The female button maps to 0 and any other checked id to 1, matching the value sent in
        // the new User.
        return mGender.getCheckedRadioButtonId() == R.id.welcomeGenderFemale ? 0 : 1;
    }
    
    private void requestFacebookLogin(final Activity aActivity) {

        Log.w(TAG, "requestFacebookLogin: pressed");
        AnalyticsUtils.logEventButton("SignIn", "sign_up_fb", "Facebook");
        // The profile JSON arrives in onComplete and goes to onCompleteMeRequest, which fills the
        // form or reports an error.
        FacebookSdk3Utils.getMeRequest(aActivity, R.string.signing_in, new FacebookSdk3Utils.Listener() {
            @Override
            public void onComplete(String aJsonString) {
                Log.e(TAG, "yay! " + aJsonString);
                onCompleteMeRequest(aActivity, aJsonString);
            }
        });
    }
    
    /**
     * Three outcomes: an "error" object reports its message, a response with no "id" reports the
     * raw text, otherwise the form is prefilled. A missing email is caught locally and leaves
     * fbEmail null, while a missing name or gender throws to the outer catch, which reports an
     * empty message.
     */
    protected void onCompleteMeRequest(final Activity aActivity, final String response) {

        try {
            JSONObject jsonResponse = new JSONObject(response);
            
            if (jsonResponse.has("error")) {
                // there was an error
                String message = jsonResponse.getJSONObject("error").getString("message");
                Log.e(TAG, "handleMeResponse: ERROR: " + message);
                facebookError(aActivity, message);
            } else if(jsonResponse.has("id") == false) {
                // error in login
                Log.e(TAG, "handleMeResponse: no id: " + response);
                facebookError(aActivity, response);
            } else {

                // The email is only present if the "email" permission has been granted.
                String fbEmail = null;
                try {
                    fbEmail = jsonResponse.getString("email");
                }
                catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }

                String fbName = jsonResponse.getString("name");
                String fbGender = jsonResponse.getString("gender");
                
                AnalyticsUtils.logEvent("SignIn", "sign_up_fb_success_get_user_info", "Facebook", "Success");
                facebookPopulate(fbEmail, fbName, fbGender);
            }
        } catch(Exception ex) {
            
            AnalyticsUtils.logEvent("SignIn", "sign_up_fb_error", "Facebook", "Error: " + ex.getMessage());
            Log.e(TAG, "handleMeResponse: response json " + response, ex);
            facebookError(aActivity, "");
        }
    }
    
    protected void facebookError(final Activity aActivity, String aMessage) {
        // The detail goes after a newline; with an empty detail the dialog shows just the failure
        // text followed by that newline.
        String completeMessage = aActivity.getString(R.string.login_with_facebook_failed) + "\n" + aMessage;
        // Uses the UI-thread variant because the Facebook callback may arrive on another thread.
        Utils.ThemeAlertDialog.showErrorOnUiThread(aActivity, completeMessage);
    }
    
    /**
     * Methods marked with JavascriptInterface are callable from page scripts in a WebView, which
     * invokes them off the UI thread, so each one moves its logging and screen launch onto the UI
     * thread via runOnUiThread.
     */
    private class JsInterface {

        Activity activity;
        
        private JsInterface(Activity aActivity) {
            activity = aActivity;
        }

        @JavascriptInterface
        public void privacyPolicyPressed() {            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsUtils.logEventButton("SignIn", "sign_up_privacy", "Privacy Policy");
                    TermsOfUseUtils.showPrivacyPolicy(activity);
                }
            });
        }
        
        @JavascriptInterface
        public void termsOfServicePressed() {            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsUtils.logEventButton("SignIn", "sign_up_tos", "TOS");                    
                    TermsOfUseUtils.showTermsOfUse(activity);
                }
            });
        }
    }
}
