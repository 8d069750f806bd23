/*
 * Shows the welcome screen that offers register or sign in, in one of three forms chosen from the
 * launch intent and the launch count. shouldShowWelcomeActivity uses counters kept in Prefs to
 * decide whether a signed-out user should see the screen on this run. onCreate fills the shared
 * layout, logs which form was shown, and init wires the register, sign-in and close controls.
 * Register and sign-in forward any "LoginBundle" extra to the next screen and finish this one.
 * Post-gate users get no close control and must confirm before going back.
 */
package com.midevan.community.activity.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.StartupMessageUtils;
import com.midevan.community.util.UserHelper;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

/**
 * 
 * Displayed if log in is needed.
 * 
 */
public class WelcomeActivity extends BaseSigninActivity {
    /**
     * Key for the reason string extra; SigninActivity uses it both to start this screen and to
     * read the reason back.
     */
    public static final String EXTRA_LOGIN_REASON = "LoginReason";

    /**
     * Prefs keys: the current count rises by one on each eligible call, and the next count holds
     * the value at which the screen is next shown.
     */
    private static final String CURRENT_NAG_RUN_COUNT = "CurrentNagRunCount";
    private static final String NEXT_NAG_APPEARS_ON_COUNT = "NextNagAppearsOnCount";

    /**
     * Each call made for a signed-out, non-post-gate user advances the counter, so calling it more
     * than once per run shifts the schedule. Starting from 1 and 1, it returns true on calls 1, 5,
     * 10, 20, 40 and so on.
     */
    public static boolean shouldShowWelcomeActivity(Context aApplicationContext) {
        boolean zShowNag = !CommunitySharedPreferences.isLoggedIn(aApplicationContext); 

        // Logged in and post gate users are never nagged
        if (!zShowNag || UserHelper.postGateAccountType(aApplicationContext)) {
            zShowNag = false;
        } else {
            // Update nag counters
            int zNextNagRunCount = Prefs.getInt(aApplicationContext,
                    NEXT_NAG_APPEARS_ON_COUNT, 1);
            int zCurrentNagRunCount = Prefs.getInt(aApplicationContext,
                    CURRENT_NAG_RUN_COUNT, 1);
            Prefs.putInt(aApplicationContext, CURRENT_NAG_RUN_COUNT,
                    zCurrentNagRunCount + 1);

            // Example: on the first call both counts are 1, so it shows and next becomes 5. Calls
            // with current at 2 to 4 return false; at 5 it shows and next becomes 10.
            if (zCurrentNagRunCount == zNextNagRunCount) {
                // Show nag this time
                zNextNagRunCount = (zNextNagRunCount == 1) ? 5
                        : zNextNagRunCount * 2;
                Prefs.putInt(aApplicationContext, NEXT_NAG_APPEARS_ON_COUNT,
                        zNextNagRunCount);
            } else {
                // Nag not scheduled for this time
                zShowNag = false;
            }
        }
        
        return (zShowNag);
    }

    public static void startActivityForResult(Activity parentActivity,
            String aLoginReason, int requestCode) {
        final Intent zIntent = new Intent(parentActivity,
                WelcomeActivity.class);

        // A null reason leaves the extra out, so getReason returns null here and the first-launch
        // or nag form is chosen instead.
        if (aLoginReason != null) {
            zIntent.putExtra(EXTRA_LOGIN_REASON, aLoginReason);
        }

        parentActivity.startActivityForResult(zIntent, requestCode);
    }

    public static void startActivity(Activity parentActivity, String aLoginReason) {
        final Intent zIntent = new Intent(parentActivity,
                WelcomeActivity.class);

        if (aLoginReason != null) {
            zIntent.putExtra(EXTRA_LOGIN_REASON, aLoginReason);
        }

        parentActivity.startActivity(zIntent);
    }

    /**
     * 
     * @param aParentActivity
     * @param aOnLoginCompleteClass
     *            OPTIONAL if set then activity that this class represents will
     *            run on login complete and if the class is the main class of
     *            the the and we should do any required updates before
     *            launching. If not main then will assume activity was launched
     *            for something and will just finish activity after log in
     *            complete.
     * @param aLoginMessageResId
     */
    public static void startActivity(Activity aParentActivity,
			Class<?> aOnLoginCompleteClass, int aLoginMessageResId) {
		final Intent zIntent = new Intent(aParentActivity, WelcomeActivity.class);
		
		// The bundle carries the target class and message id; getReason resolves the message id
		// into the join text.
		final Bundle zBundle = getBundle(aOnLoginCompleteClass, aLoginMessageResId);

		zIntent.putExtra("LoginBundle", zBundle);

		aParentActivity.startActivity(zIntent);
	}

    @Override
    public void setupActionBar() {
        // No action bar setup on this screen
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No title bar on this screen
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        int theme = Utils.getCurrentTheme(this);
		setTheme(theme);

        // A reason wins over everything; otherwise a launch count up to 2 gives the first form,
        // and any other count gives the nag form. The chosen name is logged as "Type".
        String zLoginScreenType;
        final String zReason = getReason();
        if (zReason != null) {
            zLoginScreenType = "Community";
            setContentViewJoin(zReason);
        } else if (isFirstLaunch(this)) {
            zLoginScreenType = "Welcome";
            setContentViewFirst();
        } else {
            zLoginScreenType = "Nag";
            setContentViewNag();
        }

        AnalyticsUtils.logEvent("NewLogin-SignInOrRegister",
                "sign_in_or_sign_up", "Type", zLoginScreenType);

        init(this);
    }

	@Override
	public void onBackPressed() {
		// Handle back pressed.
		// Here I am only really talking about the back button which is 
		//   at the bottom of the device.
		if (isaPostGateUser()) {
			ViewUtils.warnOnBack(true, this, true, new ViewUtils.ConfirmedBack() {
				@Override
				public void onConfirmedBack() {
					WelcomeActivity.super.onBackPressed();
					AnalyticsUtils.logEvent("post_gate_user_exits");
				}	
			});
		} else if ( isTaskRoot() ) {
			ViewUtils.warnOnBack( true, this, new ViewUtils.ConfirmedBack(){
				@Override
				public void onConfirmedBack() {
					WelcomeActivity.super.onBackPressed();
				} }, R.string.short_back_pressed_confirmation_message );
		} else {
			super.onBackPressed();
		} 
	}

    /**
     * A "LoginBundle" extra takes precedence: its LoginMessageResId is resolved through getString.
     * Only without a bundle is the plain reason string extra used.
     */
    private String getReason() {
        String zReason = null;

        final Intent zIntent = getIntent();
        if (zIntent != null) {
			final Bundle zBundle = zIntent.getBundleExtra("LoginBundle");

			if (zBundle != null) {
				// Get reason from bundle (if I am called from community button)
				int zResId = zBundle.getInt("LoginMessageResId", -1);
				zReason = getString(zResId);
			} else {
				// Get reason from intent if not in bundle (if I am called from
				// login widget - I would send the string I want and that is it)
				zReason = zIntent.getStringExtra(EXTRA_LOGIN_REASON);
			}
		}

        return (zReason);
    }

    /**
     * The two overloads differ only in the description, which is either a string resource id or a
     * literal string; the join form passes the reason text.
     */
    protected void setContentView(final int aTitle, final int aImage,
            final int aDescription) {
        setContentView(R.layout.welcome);

        final TextView zTitle = (TextView) findViewById(R.id.welcomeTitle);
        zTitle.setText(aTitle);

        final ImageView zImage = (ImageView) findViewById(R.id.welcomeImage);
        zImage.setImageResource(aImage);

        final TextView zDescription = (TextView) findViewById(R.id.welcomeDescription);
        zDescription.setText(aDescription);
    }

    protected void setContentView(final int aTitle, final int aImage,
            final String aDescription) {
        setContentView(R.layout.welcome);

        final TextView zTitle = (TextView) findViewById(R.id.welcomeTitle);
        zTitle.setText(aTitle);

        final ImageView zImage = (ImageView) findViewById(R.id.welcomeImage);
        zImage.setImageResource(aImage);

        final TextView zDescription = (TextView) findViewById(R.id.welcomeDescription);
        zDescription.setText(aDescription);
    }

    protected void setContentViewFirst() {
        // Rows of SlipConfig's table are 0 for first launch, 1 for nag and 2 for join; columns are
        // title, image and description, and the join form replaces the description with the
        // reason.
        final int[][] zResId = SlipConfig.getWelcomeResId();
        // First
        setContentView(zResId[0][0], zResId[0][1], zResId[0][2]);
    }

    protected void setContentViewNag() {
        final int[][] zResId = SlipConfig.getWelcomeResId();
        // Nag
        setContentView(zResId[1][0], zResId[1][1], zResId[1][2]);
    }

    protected void setContentViewJoin(final String aReason) {
        final int[][] zResId = SlipConfig.getWelcomeResId();
        // Join
        setContentView(zResId[2][0], zResId[2][1], aReason);
    }

    private void init(final Activity aActivity) {
        View zButton = findViewById(R.id.welcomeFirstRegisterButton);
        zButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                onClickRegister(aActivity);
            }
        });

        zButton = findViewById(R.id.welcomeFirstSigninButton);
        zButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                onClickSignin(aActivity);
            }
        });

        View zCloseView = findViewById(R.id.welcomeClose);
        zCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                onClickClose(aActivity);
            }
        });

        // Width in dp is pixels divided by density; for example, 1080 px at density 3.0 gives 360
        // dp, which applies a title size of 31 and a description size of 16. Any other width keeps
        // the layout's sizes.
        final DisplayMetrics zMetrics = getResources().getDisplayMetrics();
        float zScreenWidthDp = zMetrics.widthPixels / zMetrics.density;
        if (zScreenWidthDp == 360.0) {
            TextView zText = (TextView) findViewById(R.id.welcomeTitle);
            zText.setTextSize(31);
            zText = (TextView) findViewById(R.id.welcomeDescription);
            zText.setTextSize(16);
        }
        
		// Post Gate users should not do anything other than login here, so the close button is hidden
        if (isaPostGateUser()) {
			// INVISIBLE hides both the image and the tap target but keeps their space in the
			// layout.
			ImageView postGateCloseButtonImage = (ImageView) findViewById(R.id.welcomeCloseImage);
			postGateCloseButtonImage.setVisibility(View.INVISIBLE);
			zCloseView.setVisibility(View.INVISIBLE);
		}
    }

    protected void onClickRegister(final Activity aActivity) {
        final Bundle zBundle = aActivity.getIntent().getBundleExtra(
                "LoginBundle");
        // Without a bundle, the register screen gets the main class and -1 as the message id; this
        // screen is then finished either way.
        if (zBundle != null) {
            RegisterActivity.startActivity(aActivity, zBundle);
        } else {
            RegisterActivity.startActivity(aActivity,
                    SlipConfig.getMainClass(), -1);
        }
        finish();
    }

    protected void onClickSignin(final Activity aActivity) {
        final Bundle zBundle = aActivity.getIntent().getBundleExtra(
                "LoginBundle");
        if (zBundle != null) {
            SigninActivity.startActivity(aActivity, zBundle);
        } else {
            SigninActivity.startActivity(aActivity,
                    SlipConfig.getMainClass(), -1);
        }
        finish();
    }

    protected void onClickClose(final Activity aActivity) {
        // Track that Cancel is happening
        AnalyticsUtils.logEvent("NewLogin-SignInOrRegister-CancelPressed",
                "sign_in_or_sign_up_cancel");

        // As the task root, it opens the main class with CLEAR_TOP and a "fromLogin" flag, then
        // finishes. Otherwise it behaves like back and returns to the previous activity.
        if (isTaskRoot()) {
            final Intent zIntent = new Intent(aActivity,
                    SlipConfig.getMainClass());
            zIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            zIntent.putExtra("fromLogin", true);

            startActivity(zIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isaPostGateUser() {
        return super.isPostGateUser();
    }

    private boolean isFirstLaunch(Activity aActivity) {
        // Launch counts of 1 or 2 both count as a first launch, so the first-launch form appears
        // on up to two launches.
        return (StartupMessageUtils.getLaunchCount(aActivity) <= 2);
    }
}
