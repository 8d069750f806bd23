/*
 * Holds the Mine screen logic that both an activity and MineFragment delegate to. onCreate applies
 * the theme, sends a logged-out activity user to the welcome screen, and sets either the normal or
 * the no-internet layout. Pages of the mine feed are fetched one at a time by requestMine, which
 * is triggered by scrolling to the list end, by refresh, or by the reload flag checked in
 * onActivityResult. Each successful page advances mCurrentPage, is folded into the kept response,
 * and the list adapter is rebuilt from it without losing the scroll position.
 */
package com.midevan.community.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.midevan.community.R;
import com.midevan.community.activity.GeneralFeedActivity;
import com.midevan.community.activity.MineActivity;
import com.midevan.community.activity.MyMessagesActivity;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.adapters.MineListAdapter;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.response.DatasMineResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

/**
 * 
 * Shared logic for the activity and fragment UIs of the Mine screen
 *
 */
public class Mine  implements DialogInterface.OnCancelListener {
    private static final String TAG = Mine.class.getSimpleName();

    private Activity mActivity;
    private MineFragment mFragment;
    /**
     * Number of pages loaded so far; it is 0 before the first page, so the page requested next is
     * always mCurrentPage + 1.
     */
    private int mCurrentPage;
    /**
     * Page count from the last response; it starts at 1 so the first page can be requested before
     * any response has arrived.
     */
    private int mTotalPages;
    /**
     * Combined data of every page loaded so far, passed into each new response's constructor; null
     * means nothing is kept yet.
     */
    private DatasMineResponse mPreviousDatasMineResponse;
    private MineListAdapter mMineListAdapter;
    /**
     * Page number of the request last sent, used to drop repeat requests for a page that is
     * already pending.
     */
    private int mLastRequestedMinePage;
    
    public Mine(MineActivity activity) {
        mActivity = activity;
        mCurrentPage = 0;
        mTotalPages = 1;
    }

    public Mine(Activity activity, MineFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        mCurrentPage = 0;
        mTotalPages = 1;
    }

	public void onCreate(Bundle savedInstanceState) {
		mActivity.setTheme(Utils.getCurrentTheme(mActivity));
		
		// If no user information present, redirect them to the welcome screen.
		if (mFragment == null && !CommunitySharedPreferences.isLoggedIn(mActivity)) {
			WelcomeActivity.startActivity(mActivity, MineActivity.class, R.string.must_be_logged_in_to_use_mine_screen);
			mActivity.finish();
		}

		// Without an action bar, lastPickedMine records that this screen was the last one chosen.
		if (!SlipConfig.hasActionBar()) {
			Prefs.putBoolean(mActivity, "lastPickedMine", true);
		}

		// If no network in available, then display no network screen.
		if (InternetUtils.isInternetAvailable(mActivity)) {
			// A fragment inflates its own layout, so only the activity case sets the content view
			// here.
			if (mFragment == null) {
				ViewUtils.setContentView(mActivity, R.layout.community_mine_activity);
			}
		} else {
			ViewUtils.setContentViewNoInternet(mActivity, mActivity.getClass());
		}
	}

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On a successful result, open the screen matching the request code.
		if (resultCode == Activity.RESULT_OK) {
			// Only a RESULT_OK result opens a screen, and request codes 21 to 26 each map to one
			// of the user's own screens; for example, code 23 opens the general feed for the
			// user's replies.
			switch (requestCode) {
				case 21:
					MyMessagesActivity.callMyMessagesActivityForResult(mActivity, 100);
					break;
				case 22:
					GeneralFeedActivity.callGeneralFeedActivityForMyPosts(mActivity);
					break;
				case 23:
					GeneralFeedActivity.callGeneralFeedActivityForMyReplies(mActivity);
					break;
				case 24:
					GeneralFeedActivity.callGeneralFeedActivityForMyPolls(mActivity);
					break;
				case 25:
					GeneralFeedActivity.callGeneralFeedActivityForMyPhotoPost(mActivity);
					break;
				case 26:
					GeneralFeedActivity.callGeneralFeedActivityForMyFavorites(mActivity);
					break;
				default:
					;
			}
		}

		// This runs for every result, whatever its code, and the flag is cleared before the
		// request so that a stored reload happens once.
		if (CommunitySharedPreferences.getReloadMine(mActivity)) {
			CommunitySharedPreferences.setReloadMine(mActivity, false);
			requestMine(mActivity);
		}	

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mActivity.finish();
	}
	
	public void initListView() {
		if(mFragment.isAdded() && mFragment.getListView() != null) {
			ListView listView = mFragment.getListView();
			listView.setVisibility(View.VISIBLE);
		    listView.setCacheColorHint(0);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			// The footer carries no data and is added as not selectable.
			listView.addFooterView(mFragment.getActivity().getLayoutInflater().inflate(R.layout.community_mine_activity_footer_view, listView, false), null, false);
	
			listView.setOnScrollListener(new MineOnScrollListener());
		}
	}
    
    /**
     * Listener for when scrolling for paging
     */
    private class MineOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // True when the last row, footer included, is in view and the list is not empty; for
            // example, first 8 plus 5 visible reaches a total of 13.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != 0) {
                if (mCurrentPage < mTotalPages) {
                    requestMine(mActivity);

                }
            }
        }

    }

    /**
     * Request the latest mine page.
     */
    private void requestMine(final Activity aActivity) {
        // onScroll fires many times while the end is in view. With mCurrentPage 0, the first call
        // records page 1 and sends it, and later calls see page 1 already requested and do nothing
        // until a success moves mCurrentPage to 1.
        if (mLastRequestedMinePage != mCurrentPage + 1) {
            mLastRequestedMinePage = mCurrentPage + 1;
            new ApiAsyncTask(aActivity) {

                @Override
                protected ApiResponse doInBackground(Void... params) {
                    return ApiProxy.getMine(mCurrentPage + 1);
                }

                @Override
                protected void onPostSuccess(Object aObject) {
                    // The counter moves only on success, so the next request asks for the
                    // following page.
                    ++mCurrentPage;
                    handleMineResponse(aActivity, (DatasMineResponse) aObject);
                }
            }.execute();
        }
    }
    
    /**
     * Handle the mine feed information returned from the server
     * 
     * @param aMineResponse
     *            The mine feed response
     */
    private void handleMineResponse(Activity aActivity, DatasMineResponse aMineResponse) {
        mTotalPages = aMineResponse.getNumPages();
        // The new page is combined with everything kept so far, and a fresh adapter is built over
        // the combined data.
        mPreviousDatasMineResponse = new DatasMineResponse(aMineResponse, mPreviousDatasMineResponse);
        mMineListAdapter = new MineListAdapter(aActivity, mPreviousDatasMineResponse);

        ListView listView = mFragment.getListView();
        // The first visible row and its pixel offset below the list padding are read before the
        // adapter is swapped, then restored. For example, row 5 with its top at -30 and no padding
        // goes back to -30, so loading more does not jump to the top.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int i = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
        listView.setAdapter(mMineListAdapter);
        listView.setSelectionFromTop(index,i);
    }

	public void refresh() {
		// Resetting the counters makes the next request ask for page 1, and dropping the kept
		// response shows that page alone.
		mCurrentPage = 0;
		mLastRequestedMinePage = 0;
		mPreviousDatasMineResponse = null;
		requestMine(mActivity);
	}


}
