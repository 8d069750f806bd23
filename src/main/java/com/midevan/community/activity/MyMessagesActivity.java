/*
 * Shows the user's messages by handing nearly all work to a MyMessages helper that this activity
 * creates and owns. onCreate builds the helper and calls its onCreate; each onResume highlights
 * the matching entry in the left navigation and, when online, asks the helper for its next page of
 * messages. Context menu events, the static launch methods and a confirm-before-leaving back press
 * all go through the helper or ViewUtils.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.midevan.community.R;
import com.midevan.community.activity.my_messages.MyMessages;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class MyMessagesActivity extends BaseListActivity {

	// Messages helper
	private MyMessages mMyMessages;
	
	//
	// Public Static Methods
	//
	public static void callMyMessagesActivityForResult(Activity parentActivity, int requestCode) {
		MyMessages.callMyMessagesActivityForResult(parentActivity, requestCode);
	}
	public static void callMyMessagesActivityWithoutLeftNav(Activity parentActivity) {
		MyMessages.callMyMessagesActivityWithoutLeftNav(parentActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, online or not, so the navigation highlight survives returning from
		// other screens.
		setPressedLeftNav();
		if (InternetUtils.isInternetAvailable(this)) {
			// Asked again on every resume, including the first one after onCreate.
			mMyMessages.requestMyMessageNextPageToServer(this);
		}
	}	

	private void setPressedLeftNav() {
		// Only highlights when the navigation config reports a left nav for this layout and launch
		// intent.
		if (SlipConfig.isNavLeft(R.layout.community_my_messages_activity, getIntent())) {
			SlipConfig.getNavLeft(this).setPressedMyMessages(this);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));
		mMyMessages = new MyMessages(this);
		mMyMessages.onCreate(savedInstanceState);
		setTitle(R.string.my_messages);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == -1) {
			switch (requestCode) {
				case 100:
					// A successful result from request 100 is passed back to whatever started this
					// screen; other codes and cancelled results are ignored.
					setResult(resultCode);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// True only when the launch flags are exactly FLAG_ACTIVITY_CLEAR_TOP; any extra flag
		// makes it false.
		final boolean defaultReturnHome = (getIntent().getFlags() ==  Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ViewUtils.warnOnBack(defaultReturnHome, this, new ViewUtils.ConfirmedBack() {
            @Override
            public void onConfirmedBack() {
            	// The real back action runs only after ViewUtils confirms it.
            	MyMessagesActivity.super.onBackPressed();
            }
        });
	}

	// --------------------------------------------------
	//
	// MyMessage Context Menu Methods
	//
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	mMyMessages.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return mMyMessages.onContextItemSelected(item);
	}
}
