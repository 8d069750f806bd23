/*
 * Base activity that opens an analytics session on every start and closes it on every stop, for
 * each screen extending it.
 */
package com.midevan.babybump;

import android.app.Activity;

import com.midevan.community.util.AnalyticsUtils;

public class BaseActivity extends Activity {
	public static final int SETTINGS_MENU_ITEM = 50;

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtils.startSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsUtils.endSession(this);
	}
}
