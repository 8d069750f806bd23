/*
 * Shows a list of friendships, either for the logged-in user or, when started with a user id
 * extra, for that user. The list is held in a static field, so a caller can hand data over with
 * callMyFriendsActivity or setFriendship before the screen opens, and then no request is made.
 * Otherwise onCreate starts from an empty list and requestUserFriendships fetches it. Each fetched
 * list goes through updateUI, which hands it to the adapter and sends change notifications sized
 * by the old and new counts.
 */
package com.midevan.community.activity.my_friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.BaseActivity;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.adapters.MyFriendsRecyclerAdapter;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Friendship;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Activity class for viewing a list of a user's friendships.
 * 
 */
public class MyFriendsActivity extends BaseActivity {
	private static final String USER_ID_EXTRA = "user_id";

	/**
	 * Static, so it outlives the activity and is shared by every instance; null means a fetch is
	 * needed.
	 */
	private static List<Friendship> mFriendships;
	
	/**
	 * Also static; onResume compares it with the stored user id to notice that a different user
	 * has signed in.
	 */
	private static int mLoggedInUserId;
	/**
	 * It is 0 when showing the logged-in user's own friends.
	 */
	private int mUserId;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private MyFriendsRecyclerAdapter adapter;

	private TextView noFriendsTextView;

	/**
	 * Call the My Friends Activity to display the given list of friendships.
	 * 
	 * @param parentActivity
	 *            The activity that is calling this activity.
	 * @param aFriendships
	 *            The list of the friendships to display.
	 */
	public static void callMyFriendsActivity(Activity parentActivity, List<Friendship> aFriendships) {
		mFriendships = aFriendships;

		parentActivity.startActivity(new Intent(parentActivity, MyFriendsActivity.class));
	}

	public static void callMyFriendsActivityForUserId(Activity activity, int userId) {
		final Intent intent = new Intent(activity, MyFriendsActivity.class);
		intent.putExtra(USER_ID_EXTRA, userId);
		intent.putExtra("NavBaseIntentDoNotShowLeftNav", true);
		activity.startActivity(intent);
	}

	public static void setFriendship(List<Friendship> aFriendships) {
		mFriendships = aFriendships;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra(USER_ID_EXTRA)) {
			mUserId = getIntent().getIntExtra(USER_ID_EXTRA, 0);
			// Dropping any handed-in list makes onCreate fetch this user's friendships.
			mFriendships = null;
			setTitle(R.string.friends);
		} else {
			setTitle(R.string.my_friends);
		}
		
		setTheme(Utils.getCurrentTheme(this));
		ViewUtils.setContentView(this, R.layout.community_my_friends_activity);

		initUI();
		
		if (!CommunitySharedPreferences.isLoggedIn(this)) {
			// A logged-out user is sent to sign in, and the list stays empty for now.
			SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_view_your_friends), -1);
		} else {
			mLoggedInUserId = Integer.parseInt(CommunitySharedPreferences.getUserId(this));
			adapter.setLoggedInUserId(mLoggedInUserId);

			if (mFriendships == null) {
				mFriendships = new ArrayList<Friendship>();
				requestUserFriendships();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mUserId == 0) {
			setPressedLeftNav();
		}
		
		if (!CommunitySharedPreferences.isLoggedIn(this)) {
			return;
		}
		final int userId = Integer.parseInt(CommunitySharedPreferences.getUserId(this));
		// Right after onCreate the ids match and nothing is fetched; they differ when a different
		// user has signed in since then.
		if (userId != mLoggedInUserId) {
			mLoggedInUserId = userId;
			requestUserFriendships();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The flag test compares the intent's whole flag set with FLAG_ACTIVITY_CLEAR_TOP, so it
		// holds only when that is the only flag set.
		ViewUtils.warnOnBack((getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP), this, new ViewUtils.ConfirmedBack() {
			
			@Override
			public void onConfirmedBack() {
				MyFriendsActivity.super.onBackPressed();
			}
		});
	}

	public void setPressedLeftNav() {
		if (SlipConfig.isNavLeft(R.layout.community_my_friends_activity, getIntent())) {
			SlipConfig.getNavLeft(this).setPressedMyFriends(this);
		}
	}
	
	private void initUI() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setVisibility(View.VISIBLE);

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);

		// specify an adapter
		adapter = new MyFriendsRecyclerAdapter(this, mLoggedInUserId, mFriendships != null ? new ArrayList<Friendship>(mFriendships) : new ArrayList<Friendship>());
		recyclerView.setAdapter(adapter);

		noFriendsTextView = (TextView) findViewById(R.id.tv_no_friends);
	}

	private void updateUI(final List<Friendship> newFriendships) {
		// A null or empty result only switches to the no-friends text, and the kept list and the
		// adapter are left as they were.
		if (newFriendships == null || newFriendships.size() == 0) {
			noFriendsTextView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			noFriendsTextView.setVisibility(View.GONE);
			adapter.setLoggedInUserId(mLoggedInUserId);

			// For example, old 3 and new 5 give a change on rows 0 to 3 plus 2 inserted at 3; old
			// 0 and new 4 give 4 inserted at 0; old 5 and new 2 give a change on rows 0 to 2 plus
			// 3 removed at 2.
			final int oldCount = mFriendships != null ? mFriendships.size() : 0;
			final int newCount = newFriendships.size();

			// The received list itself becomes the kept list and is passed to the adapter.
			mFriendships = newFriendships;
			adapter.setFriendships(mFriendships);

			if (newCount > oldCount) {
				if (oldCount > 0) {
					adapter.notifyItemRangeChanged(0, oldCount);
					adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
				} else {
					adapter.notifyItemRangeInserted(0, newCount);
				}
			} else {
				adapter.notifyItemRangeChanged(0, newCount);
				if (oldCount - newCount > 0) {
					adapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
				}
			}
		}
	}

	/**
	 * Request the friendships of the viewed user, or of the logged-in user.
	 */
	private void requestUserFriendships() {
		// A viewed user's id takes priority; otherwise the stored id of the logged-in user is
		// used.
		final String userId = (mUserId > 0) ? mUserId + "" : CommunitySharedPreferences.getUserId(this);

		new ApiAsyncTask(this) {

			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.getFriendships(userId);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				handleReceivedFriendship((List<Friendship>) aObject);
			}

		}.execute();
	}

	/**
	 * Protected, so a subclass can override how a received list is handled.
	 */
	protected void handleReceivedFriendship(List<Friendship> aFriendships) {
		updateUI(aFriendships);
	}

}
