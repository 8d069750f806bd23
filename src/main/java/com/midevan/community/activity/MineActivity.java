/*
 * Shows the signed-in user's "mine" list, fetched from the server; a signed-out user is sent to
 * the welcome screen instead. Each resume with internet available clears the reload flag and
 * requests page 1. Each response builds a new adapter, which is installed on a list that gets a
 * single footer. Returning from a child screen with RESULT_OK may open a feed or the messages
 * screen, depending on the request code. A reload flag set elsewhere, such as by MessageActivity
 * after marking a message read, triggers another fetch.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midevan.community.R;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.adapters.MineListAdapter;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.response.DatasMineResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class MineActivity extends BaseListActivity implements DialogInterface.OnCancelListener {
	private static final String TAG = MineActivity.class.getSimpleName();
    private MineListAdapter mMineListAdapter;
    /**
     * This preference key is set to true each time a signed-in user opens this screen.
     */
    public static final String LAST_PICKED_MINE = "lastPickedMine";
    /**
     * Request code for the messages screen. Its OK result does nothing beyond the reload check.
     */
    public static final int INTENT__REQUEST_CODE__MY_MESSAGE_READ = 100;
    
	public static void callMineActivity(Context aContext) {
		Intent zIntent = new Intent(aContext, MineActivity.class);
		aContext.startActivity(zIntent);
	}	

	public static void callMineActivityClearTop(Context aContext) {
		Intent zIntent = new Intent(aContext, MineActivity.class);
		// Only this flag is set, so onBackPressed's equality test treats the screen as top.
		zIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aContext.startActivity(zIntent);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Utils.getCurrentTheme(this));

        // finish only schedules closing, so the rest of onCreate still runs for a signed-out user.
        if (!CommunitySharedPreferences.isLoggedIn(MineActivity.this)) {
            //show welcome activity and then redirect when logged in.
            WelcomeActivity.startActivity(MineActivity.this, MineActivity.class, R.string.must_be_logged_in_to_use_mine_screen);
            finish();
        } else {
            Prefs.putBoolean(this, LAST_PICKED_MINE, true);
        }

		// Without internet, a placeholder view for this class is shown, and onResume skips the
		// request.
		if (InternetUtils.isInternetAvailable(this)){
			ViewUtils.setContentView(this, R.layout.community_mine_activity);
		} else {
			ViewUtils.setContentViewNoInternet(this, getClass());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (InternetUtils.isInternetAvailable(this)){
			// The flag is cleared before the fetch, because this fetch already covers any pending
			// reload.
			CommunitySharedPreferences.setReloadMine(this, false);
			requestMine(this);
		}
	}	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
    }
    
    @Override
    public void onBackPressed() {
        final boolean zIsTop = (getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ViewUtils.warnOnBack(zIsTop, MineActivity.this, new ViewUtils.ConfirmedBack() {
            @Override
            public void onConfirmedBack() {
                MineActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request codes 21 to 26 each open a screen. Code 21 opens the messages list with code
    	// 100, whose own result is ignored here.
    	if (resultCode == Activity.RESULT_OK) {
    		switch (requestCode) {
    			case 22: GeneralFeedActivity.callGeneralFeedActivityForMyPosts(this); break;
    			case 23: GeneralFeedActivity.callGeneralFeedActivityForMyReplies(this); break;
    			case 24: GeneralFeedActivity.callGeneralFeedActivityForMyPolls(this); break;
    			case 25: GeneralFeedActivity.callGeneralFeedActivityForMyPhotoPost(this); break;
    			case 26: GeneralFeedActivity.callGeneralFeedActivityForMyFavorites(this); break;
    			case 21: MyMessagesActivity.callMyMessagesActivityForResult(this, INTENT__REQUEST_CODE__MY_MESSAGE_READ); break;
    			case INTENT__REQUEST_CODE__MY_MESSAGE_READ: break;
    		}
    	}
    	// This check runs whatever the result code, so a cancelled child screen still causes a
    	// refresh when the flag is set.
    	if (CommunitySharedPreferences.getReloadMine(this)) {
			CommunitySharedPreferences.setReloadMine(this, false);
            requestMine(this);    		
    	}
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	finish();
    }
	
    private void updateUI(final MineListAdapter aMineListAdapter) {
        getListView().setVisibility(View.VISIBLE);
        // Sets a transparent cache hint and no dividers between rows.
        getListView().setCacheColorHint(0);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        // updateUI runs after every fetch, so the footer is added only once. It is added as a
        // non-selectable view.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(this.getLayoutInflater().inflate(R.layout.community_mine_activity_footer_view, getListView(), false), null, false);
        }

        setListAdapter(aMineListAdapter);
    }    
    
    private void requestMine (final Activity aActivity) {
    	new ApiAsyncTask(aActivity) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Only page 1 is requested.
                return ApiProxy.getMine(1);
            }

			@Override
			protected void onPostSuccess(Object aObject) {
				handleMineResponse(aActivity, (DatasMineResponse) aObject);
			}
        }.execute();
    }

	private void handleMineResponse(Activity aActivity, DatasMineResponse aMineResponse) {
		// Each response replaces the adapter instead of updating the existing one.
		mMineListAdapter = new MineListAdapter(aActivity,
				new DatasMineResponse(aMineResponse, null));	
		updateUI(mMineListAdapter);
	}		    
}
