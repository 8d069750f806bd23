/*
 * Tab-host base built directly on TabActivity, so it repeats the theme, delegate forwarding and
 * RootView cleanup of the other bases and adds its own setup. On create it registers itself as the
 * active activity in a static holder and sets app parameters; on start it opens an analytics
 * session, and on stop it closes it. On resume it refreshes the ad block and both sets of HTTP
 * parameters. Each analytics and app-parameter call is wrapped so that an exception is only logged
 * and the lifecycle continues.
 */
package com.midevan.babybumpcore;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

@SuppressLint("Registered")
public class BabyBumpBaseTabActivity extends TabActivity {
	public static final int SETTINGS_MENU_ITEM = 50;

	public static BabyBumpActivityDelegate activityDelegate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set theme
		setTheme(Utils.getCurrentTheme(this));

		//save 'this' to activity holder in static context
		ViewUtils.setActiveActivity(this);

		//set app params
		try {
			// A failure here is logged under this class name and does not stop the delegate's
			// onCreate below.
			CommunityHttpUtils.setAppParams(this);
		} catch (Exception e) {
			Log.e("BabyBumpBaseTabActivity", e.getMessage(), e);
		}

		if (activityDelegate != null) {
			activityDelegate.onCreate(this, savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		// Start is not forwarded to the delegate; it only opens the analytics session and sets app
		// and context params.
		super.onStart();

		try {
			// Paired with endSession in onStop, which runs after the delegate's onStop.
			AnalyticsUtils.startSession(this);
		} catch (Exception e) {
			Log.e("BabyBumpBaseTabActivity", e.getMessage(), e);
		}

		//set app params
		try {
			CommunityHttpUtils.setAppParams(this);
		} catch (Exception e) {
			Log.e("BabyBumpBaseTabActivity", e.getMessage(), e);
		}
		
		CommunityHttpUtils.setContextParams(getApplicationContext(), false);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (activityDelegate != null) {
			activityDelegate.onStop(this);
		}

		try {
			AnalyticsUtils.endSession(this);
		} catch (Exception e) {
			Log.e("BabyBumpBaseTabActivity", e.getMessage(), e);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (activityDelegate != null) {
			activityDelegate.onRestart(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (activityDelegate != null) {
			activityDelegate.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();		

		//set the contents of the advertport block
		ViewUtils.updateAdView(this);

		//set app params
		try {
			// App params are set again on every resume as well as on start, then context params,
			// and only then is the delegate notified.
			CommunityHttpUtils.setAppParams(this);
		} catch (Exception e) {
			Log.e("BabyBumpBaseTabActivity", e.getMessage(), e);
		}
		
		CommunityHttpUtils.setContextParams(getApplicationContext(), false);

		if (activityDelegate != null) {
			activityDelegate.onResume(this);
		}

  	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//unbind drawables of the root view
		View root = this.findViewById(R.id.RootView);
		ViewUtils.unbindDrawables(root, true);

		if (activityDelegate != null) {
			activityDelegate.onDestroy(this);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityDelegate != null) {
			activityDelegate.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
