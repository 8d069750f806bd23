/*
 * Shows a blocking screen in one of two modes chosen by boolean intent extras: a forced update
 * with a button that opens the app's store listing, or an under-18 notice with that button hidden.
 * onCreate reads the extras and fills the icon and description, and onStart logs which screen was
 * shown each time it becomes visible. onClick opens the store and logs the press with the
 * installed version. Back sends the whole task to the background instead of closing this screen.
 */
package com.midevan.community.activity.force;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.BaseActivity;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.HashMap;

public class GeneralForceActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_FORCED_UPDATE = "forceUpdate";
    public static final String EXTRA_FORCED_AGE_GATE = "forceAgeGate";
    /**
     * Both default to false when the extra is missing; with forceUpdate false the screen shows the
     * under-18 text.
     */
    private boolean forceUpdate;
    private boolean forceAgeGate;

    private String descriptionString;

    private Button mOpenApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable notification bar so user can't scroll down
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The theme is set before the content view so the layout inflates with it.
        this.setTheme(Utils.getCurrentTheme(this));
        ViewUtils.setContentView(this, R.layout.general_force_view);

        Intent intent = getIntent();

        this.forceUpdate = intent.getBooleanExtra(EXTRA_FORCED_UPDATE, false);
        this.forceAgeGate = intent.getBooleanExtra(EXTRA_FORCED_AGE_GATE, false);

        this.initUI();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen logs the event again.
        this.triggerShownEvents();

    }


    private void initUI() {

        mOpenApp = (Button)findViewById(R.id.update_btn);

        if (forceUpdate) {
            mOpenApp.setOnClickListener(this);
            descriptionString = getResources().getString(R.string.general_force_activity_app_description, SlipConfig.getApplicationName());
        } else {
            // INVISIBLE keeps the button's space so the layout does not shift, and no listener is
            // attached in this branch.
            mOpenApp.setVisibility(View.INVISIBLE);
            descriptionString = getResources().getString(R.string.general_force_activity_under_18_description);
        }

        ImageView forcedAppImage = (ImageView)findViewById(R.id.forceAppImage);
        forcedAppImage.setImageResource(SlipConfig.getAppIconResourceId());

        TextView forceDescription = (TextView)findViewById(R.id.forceDescription);
        forceDescription.setText(descriptionString);
    }


    private void triggerShownEvents() {

        // Track which force was shown to the user.
        String eventName = "triggerShownEvents() action ";
        // The age gate is checked first, so with both extras true the event is "age_gate_shown";
        // with neither, the intent action is appended, and a null action gives
        // "triggerShownEvents() action null".
        if (forceAgeGate) {
            eventName = "age_gate_shown";
        } else if (forceUpdate) {
            eventName = "forced_update_shown";
        } else {
            Intent intent = getIntent();
            eventName += intent.getAction();
        }

        AnalyticsUtils.logEvent(eventName);
    }


    @Override
    public void onClick(View v) {

        if (v == mOpenApp) {
          final String appName = getPackageName();//your application package name
            // Reported as the from_version if the package lookup below fails.
            String version = "0.0.0";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {

            }

            String uri;
            try {
                // Tries the store app's market scheme first; if no activity can handle it, the
                // catch opens the store's web page over https instead.
                uri = "market://details?id=" + appName;
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri)));

            } catch (ActivityNotFoundException anfe) {
                //If play store app is not installed on device
                uri =  "https://play.google.com/store/apps/details?id=" + appName;
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri)));
            }

                // uri holds whichever address was actually launched, so the log shows which route
                // was taken.
                HashMap<String,String> params = new HashMap<String,String>();
                params.put("appName", appName);
                params.put("uri", uri);
                params.put("from_version", version);

                AnalyticsUtils.logEvent("forced_update_store_link_pressed", params);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app but keeps this screen, so it can't be passed by going back.
        moveTaskToBack(true);
    }

}
