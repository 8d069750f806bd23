/*
 * Applies the user's current theme, refreshes HTTP context parameters on start and resume, and
 * forwards every lifecycle callback and activity result to an optional static delegate. The
 * delegate is a single static field, so whatever is assigned there receives callbacks from every
 * instance of this class and its subclasses. On destroy, drawables under the view with id RootView
 * are unbound, and content views are set through ViewUtils.
 */
package com.midevan.babybumpcore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midevan.community.activity.BaseActivity;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

@SuppressLint("Registered")
public class BabyBumpBaseActivity extends BaseActivity {

	protected static final String TAG = "BaseActivity";

	public static final int SETTINGS_MENU_ITEM = 50;

	/**
	 * Null means no delegate; every callback checks for null before forwarding.
	 */
	public static BabyBumpActivityDelegate activityDelegate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set theme
		setTheme(Utils.getCurrentTheme(this));

		if (activityDelegate != null) {
			activityDelegate.onCreate(this, savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		// Context params are refreshed before super.onStart, so the parent and the delegate both
		// run with them already set.
		CommunityHttpUtils.setContextParams(getApplicationContext(), false);
		
		super.onStart();

		if (activityDelegate != null) {
			activityDelegate.onStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (activityDelegate != null) {
			activityDelegate.onStop(this);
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
		CommunityHttpUtils.setContextParams(getApplicationContext(), false);
		
		super.onResume();
		
		if (activityDelegate != null) {
			activityDelegate.onResume(this);
		}
		
		// Runs last, after the delegate has had its onResume.
		ViewUtils.fixBackgroundTile(this);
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
		// The delegate sees the result before the parent class handles it.
		if (activityDelegate != null) {
			activityDelegate.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The platform setContentView is not called here; ViewUtils does the work for this
		// activity.
		ViewUtils.setContentView(this, layoutResID);
	}

}
