/*
 * List-screen counterpart of the plain base activity: it applies the current theme, refreshes HTTP
 * context parameters on start and resume, unbinds RootView drawables on destroy, and forwards
 * create, stop, restart, pause, resume, destroy and activity results to its own static delegate.
 * That delegate field is separate from the one in BabyBumpBaseActivity, so each must be assigned
 * on its own.
 */
package com.midevan.babybumpcore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midevan.community.activity.BaseListActivity;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

@SuppressLint("Registered")
public class BabyBumpBaseListActivity extends BaseListActivity {
	public static final int SETTINGS_MENU_ITEM = 50;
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

	/**
	 * Start is not forwarded to the delegate, and context params are refreshed after super.onStart
	 * rather than before it.
	 */
	@Override
	public void onStart() {
		super.onStart();

		CommunityHttpUtils.setContextParams(getApplicationContext(), false);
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
		super.onResume();

		// Refreshed before the delegate's onResume runs.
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
		// The delegate gets the result ahead of the parent class.
		if (activityDelegate != null) {
			activityDelegate.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
