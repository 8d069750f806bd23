package com.midevan.community.activity.user_info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.GeneralFeedActivity;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.activity.SendMessageActivity;
import com.midevan.community.activity.UserInfoActivity;
import com.midevan.community.activity.my_friends.MyFriendsActivity;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.task.GenericRESTStatusAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityViewUtils;
import com.midevan.community.util.Resources;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.widget.UsernameView;

import java.util.Date;

public class UserInfo
	implements View.OnClickListener, DialogInterface.OnCancelListener {

	private static final String TAG = UserInfo.class.getName();

	private static final String FRIENDSHIP_STATE_REQUESTED = "requested";
	private static final int HANDLER_WHAT_MSG_REVOKE_FRIENDSHIP_REQUEST = 2;
	private static final int HANDLER_WHAT_MSG_ACCEPT_FRIENDSHIP = 3;
	private static final int HANDLER_WHAT_MSG_REMOVE_FROM_FRIENDS = 4;
	private static final int HANDLER_WHAT_MSG_ADD_TO_FRIENDS = 5;
	private static final int HANDLER_WHAT_MSG_DECLINE_FRIENDSHIP = 6;

	private Activity mActivity;
	private UserInfoFragment mFragment;
	private int mUserId;
	private String mTitle;
	private User mUser;
	private int mCallerActivity = 1;

	private Button mBnFriendshipAction;
	private Button mBnFriendshipAction2;
	private Button mBnSendMessage;

	public UserInfo(Activity aActivity, UserInfoFragment aFragment) {
		mActivity = aActivity;
		mFragment = aFragment;
	}

	public UserInfo(UserInfoActivity aActivity) {
		mActivity = aActivity;
	}

	/**
	 * The extra keys must match the ones read in processIntentData.
	 */
	public static void callUserInfoActivity(Context aContext, int aSelectedUserId, String aSelectedUserName, int aCallerActivity) {
		Intent userInfoIntent = new Intent(aContext, UserInfoActivity.class);
		userInfoIntent.putExtra("UserId", aSelectedUserId);
		userInfoIntent.putExtra("Title", aSelectedUserName);
		userInfoIntent.putExtra("CallerActivity", aCallerActivity);
		aContext.startActivity(userInfoIntent);
	}

	public void setUserId(int aUserId) {
		mUserId = aUserId;
	}

	public void setTitle(String aTitle) {
		mTitle = aTitle;
	}

	public void setUser(User aUser) {
		mUser = aUser;
	}

	/**
	 * In activity mode the intent is read only while neither the id nor the title has been set.
	 * The layout must be set before the views are looked up below. In fragment mode the fragment's
	 * view must already exist, because getView() is dereferenced.
	 */
	public void onCreate(Bundle aSavedInstanceState) {
		if (mFragment == null) {
			if (mUserId == 0 && mTitle == null) {
				processIntentData();
			}
			ViewUtils.setContentViewWithGCRetry(mActivity, R.layout.community_user_info_activity);
		}

		fetchReferenceToViews();
		setListeners();
		initViews();
	}

	/**
	 * Only request code 10 is handled: after a login started from Send Message, the message screen
	 * opens if the login succeeded.
	 */
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		switch (aRequestCode) {
			case 10: {
				if (aResultCode == Activity.RESULT_OK) {
					SendMessageActivity.callSendMessageActivity(mActivity, mTitle, mUserId, null);
				}
				break;
			}
		}
	}

	@Override
	public void onCancel(DialogInterface aDialog) {
		mActivity.finish();
	}

	@Override
	public void onClick(View aV) {
		try {
			if (aV.getId() == R.id.bn_friendship_action) {
				if (CommunitySharedPreferences.isLoggedIn(mActivity)) {
					String buttonTitle = mBnFriendshipAction.getText().toString();
					if (buttonTitle.equals(mActivity.getString(R.string.revoke_friendship_request))) {
						Utils.ThemeProgressDialog.show(mActivity, R.string.saving);
						// The button label picks the action: onClick compares the current text
						// with the strings that updateButtonsUI assigns, so changing those strings
						// or that label logic changes which request is sent. The first task
						// argument selects the operation and the second is the friendship id.
						GenericRESTStatusAsyncTask task = new GenericRESTStatusAsyncTask(mActivity, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_REVOKE_FRIENDSHIP_REQUEST);
						task.execute(Integer.valueOf(13), Integer.valueOf(mUser.getFriendship().getId()));
					} else if (buttonTitle.equals(mActivity.getString(R.string.accept_friendship))) {
						Utils.ThemeProgressDialog.show(mActivity, R.string.saving);
						GenericRESTStatusAsyncTask task = new GenericRESTStatusAsyncTask(mActivity, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_ACCEPT_FRIENDSHIP);
						task.execute(Integer.valueOf(14), Integer.valueOf(mUser.getFriendship().getId()));
					} else if (buttonTitle.equals(mActivity.getString(R.string.remove_from_friends))) {
						Utils.ThemeProgressDialog.show(mActivity, R.string.saving);
						GenericRESTStatusAsyncTask task = new GenericRESTStatusAsyncTask(mActivity, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_REMOVE_FROM_FRIENDS);
						task.execute(Integer.valueOf(15), Integer.valueOf(mUser.getFriendship().getId()));
					} else if (buttonTitle.equals(mActivity.getString(R.string.add_to_friends))) {
						Utils.ThemeProgressDialog.show(mActivity, R.string.saving);
						GenericRESTStatusAsyncTask task = new GenericRESTStatusAsyncTask(mActivity, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_ADD_TO_FRIENDS);
						// Adding sends two ids, the logged-in user's stored id and the viewed
						// user's id, rather than a friendship id. A stored id that is not numeric
						// throws here and is logged by the catch below.
						task.execute(Integer.valueOf(16), Integer.valueOf(Integer.parseInt(CommunitySharedPreferences.getUserId(mActivity))), Integer.valueOf(mUser.getId()));
					}
				} else {
					// Request code 8 has no case in onActivityResult, so after logging in the user
					// must tap the button again.
					SigninActivity.callLoginActivityForResult(mActivity, mActivity.getString(R.string.must_be_logged_in_to_add_friends), 8);
				}
			} else if (aV.getId() == R.id.bn_friendship_action2) {
				if (CommunitySharedPreferences.isLoggedIn(mActivity)) {
					Utils.ThemeProgressDialog.show(mActivity, R.string.saving);
					GenericRESTStatusAsyncTask task = new GenericRESTStatusAsyncTask(mActivity, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_DECLINE_FRIENDSHIP);
					task.execute(Integer.valueOf(17), Integer.valueOf(mUser.getFriendship().getId()));
				} else {
					SigninActivity.callLoginActivityForResult(mActivity, mActivity.getString(R.string.must_be_logged_in_to_add_friends), 8);
				}
			} else if (aV.getId() == R.id.bn_send_message) {
				if (CommunitySharedPreferences.isLoggedIn(mActivity)) {
					SendMessageActivity.callSendMessageActivity(mActivity, mTitle, mUserId, null);
				} else {
					// Request code 10 is handled in onActivityResult, which opens the message
					// screen once login returns RESULT_OK.
					SigninActivity.callLoginActivityForResult(mActivity, mActivity.getString(R.string.must_be_logged_in_to_create_message), 10);
				}
			} else if (aV.getId() == R.id.user_posts_and_polls) {
				GeneralFeedActivity.callGeneralFeedActivityForUserPostsAndPolls(mActivity, mUserId);
			} else if (aV.getId() == R.id.user_comments) {
				GeneralFeedActivity.callGeneralFeedActivityForUserReplies(mActivity, mUserId);
			} else if (aV.getId() == R.id.user_friends) {
				MyFriendsActivity.callMyFriendsActivityForUserId(mActivity, mUserId);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * This Handler binds to the Looper of the thread that constructs UserInfo, so results are
	 * delivered there. The "what" values must match the constants given to each task.
	 */
	private Handler mAsyncTaskEventHandler = new Handler() {

		@Override
		public void handleMessage(Message aMsg) {
			super.handleMessage(aMsg);
			switch (aMsg.what) {
                case HANDLER_WHAT_MSG_REVOKE_FRIENDSHIP_REQUEST: {
                    // Revoking a request is logged under the same event name as removing a friend.
                    AnalyticsUtils.logEvent("remove_friendship");
                    Utils.ThemeProgressDialog.dismiss();
                    ApiResponse status = (ApiResponse) aMsg.obj;
                    if (status.isStatusSuccess()) {
                        showFriendRemovedDialog();
                        // The dialog methods swallow every Throwable, so the refetch still runs
                        // even if the dialog cannot be shown.
                        requestUserInfoPage();
                    } else {
                        CommonLib.showRESTStatusErrorDialog(mActivity, status);
                    }
                    break;
                }
                case HANDLER_WHAT_MSG_ACCEPT_FRIENDSHIP: {
                    AnalyticsUtils.logEvent("accept_friendship");
                    Utils.ThemeProgressDialog.dismiss();
                    ApiResponse status = (ApiResponse) aMsg.obj;
                    if (status.isStatusSuccess()) {
                        showFriendshipAcceptedDialog();
                        requestUserInfoPage();
                    } else {
                        CommonLib.showRESTStatusErrorDialog(mActivity, status);
                    }
                    break;
                }
                case HANDLER_WHAT_MSG_REMOVE_FROM_FRIENDS: {
                    AnalyticsUtils.logEvent("remove_friendship");
                    Utils.ThemeProgressDialog.dismiss();
                    ApiResponse status = (ApiResponse) aMsg.obj;
                    if (status.isStatusSuccess()) {
                        showFriendRemovedDialog();
                        requestUserInfoPage();
                    } else {
                        CommonLib.showRESTStatusErrorDialog(mActivity, status);
                    }
                    break;
                }
                case HANDLER_WHAT_MSG_ADD_TO_FRIENDS: {
                    AnalyticsUtils.logEvent("add_friendship");
                    Utils.ThemeProgressDialog.dismiss();
                    ApiResponse status = (ApiResponse) aMsg.obj;
                    if (status.isStatusSuccess()) {
                        showFriendAddedDialog();
                        requestUserInfoPage();
                    } else {
                        CommonLib.showRESTStatusErrorDialog(mActivity, status);
                    }
                    break;
                }
                case HANDLER_WHAT_MSG_DECLINE_FRIENDSHIP: {
                    AnalyticsUtils.logEvent("decline_friendship");
                    Utils.ThemeProgressDialog.dismiss();
                    ApiResponse status = (ApiResponse) aMsg.obj;
                    if (status.isStatusSuccess()) {
                        showFriendshipDeclinedDialog();
                        requestUserInfoPage();
                    } else {
                        CommonLib.showRESTStatusErrorDialog(mActivity, status);
                    }
                    break;
                }
                }
		}
	};

	private void fetchReferenceToViews() {
		if (mFragment == null) {
			mBnFriendshipAction = (Button) mActivity.findViewById(R.id.bn_friendship_action);
			mBnFriendshipAction2 = (Button) mActivity.findViewById(R.id.bn_friendship_action2);
			mBnSendMessage = (Button) mActivity.findViewById(R.id.bn_send_message);
		} else {
			mBnFriendshipAction = (Button) mFragment.getView().findViewById(R.id.bn_friendship_action);
			mBnFriendshipAction2 = (Button) mFragment.getView().findViewById(R.id.bn_friendship_action2);
			mBnSendMessage = (Button) mFragment.getView().findViewById(R.id.bn_send_message);
		}
	}

	/**
	 * The send-message button is looked up again by the same id, so this is the same view as
	 * mBnSendMessage.
	 */
	private void setListeners() {
		mBnFriendshipAction.setOnClickListener(this);
		mBnFriendshipAction2.setOnClickListener(this);
		Button bnSendMessage;
		if (mFragment == null) {
			bnSendMessage = (Button) mActivity.findViewById(R.id.bn_send_message);
		} else {
			bnSendMessage = (Button) mFragment.getView().findViewById(R.id.bn_send_message);
		}
		bnSendMessage.setOnClickListener(this);
	}

	/**
	 * The action bar title is set only when the config enables it and the host is an
	 * ActionBarActivity.
	 */
	private void initViews() {
		if (SlipConfig.hasActionBar() && mActivity instanceof ActionBarActivity) {
			ActionBar actionBar = ((ActionBarActivity) mActivity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(mTitle);
			}
		}

		switch (mCallerActivity) {
			default: {
				String userName = CommunitySharedPreferences.getUsername(mActivity);
				// When a username is stored, mTitle must be non-null here.
				if (userName != null && mTitle.equalsIgnoreCase(userName)) {
					mBnFriendshipAction.setVisibility(View.GONE);
					mBnFriendshipAction2.setVisibility(View.GONE);
					mBnSendMessage.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * getExtras() must be non-null. A missing UserId reads as 0, and a missing CallerActivity
	 * falls back to 1, the same as the field's default.
	 */
	private void processIntentData() {
		Intent intent = mActivity.getIntent();
		mUserId = intent.getExtras().getInt("UserId");
		mTitle = intent.getExtras().getString("Title");
		mCallerActivity = intent.getExtras().getInt("CallerActivity", 1);
	}

	/**
	 * A null user is taken to mean the fetch failed, and a no-internet alert is shown instead of
	 * the profile.
	 */
	public void updateUI() {
		if (mUser == null) {
			CommunityViewUtils.showNoInternetAlert(mActivity);
		} else {
			if (mFragment == null) {
				mActivity.findViewById(R.id.ll_user_info_scrollview_content).setVisibility(View.VISIBLE);
			} else {
				mFragment.getView().findViewById(R.id.ll_user_info_scrollview_content).setVisibility(View.VISIBLE);
			}

			ImageView iv;
			if (mFragment == null) {
				iv = (ImageView) mActivity.findViewById(R.id.iv_photo);
				CommonLib.ImageViewUtils.setViewImage(mActivity, iv, mUser.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
			} else {
				iv = (ImageView) mFragment.getView().findViewById(R.id.iv_photo);
				CommonLib.ImageViewUtils.setViewImage(mActivity, iv, mUser.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
			}

			UsernameView userNameView;
			if (mFragment == null) {
				userNameView = ((UsernameView) mActivity.findViewById(R.id.tv_username));
			} else {
				userNameView = ((UsernameView) mFragment.getView().findViewById(R.id.tv_username));
			}
			userNameView.setUsername(mUser.getUsername());
			userNameView.setIcons(mUser.getIcons());

			TextView textUserInfo;
			if (mFragment == null) {
				textUserInfo = ((TextView) mActivity.findViewById(R.id.tv_userinfo));
			} else {
				textUserInfo = ((TextView) mFragment.getView().findViewById(R.id.tv_userinfo));
			}
			textUserInfo.setText(formUserInfoString());

			TextView textPostsAndPollsCount;
			TextView textCommentsCount;
			TextView textFriendsCount;
			LinearLayout llUserPostsAndPolls;
			LinearLayout llUserComments;
			LinearLayout llUserFriends;
			if (mFragment == null) {
				textPostsAndPollsCount = ((TextView) mActivity.findViewById(R.id.tv_posts_and_posts_count));
				textCommentsCount = ((TextView) mActivity.findViewById(R.id.tv_comments_count));
				textFriendsCount = ((TextView) mActivity.findViewById(R.id.tv_friends_count));
				llUserPostsAndPolls = (LinearLayout) mActivity.findViewById(R.id.user_posts_and_polls);
				llUserComments = (LinearLayout) mActivity.findViewById(R.id.user_comments);
				llUserFriends = (LinearLayout) mActivity.findViewById(R.id.user_friends);
			} else {
				textPostsAndPollsCount = ((TextView) mFragment.getView().findViewById(R.id.tv_posts_and_posts_count));
				textCommentsCount = ((TextView) mFragment.getView().findViewById(R.id.tv_comments_count));
				textFriendsCount = ((TextView) mFragment.getView().findViewById(R.id.tv_friends_count));
				llUserPostsAndPolls = (LinearLayout) mFragment.getView().findViewById(R.id.user_posts_and_polls);
				llUserComments = (LinearLayout) mFragment.getView().findViewById(R.id.user_comments);
				llUserFriends = (LinearLayout) mFragment.getView().findViewById(R.id.user_friends);
			}
			// The numbers are added before the empty string is concatenated. For example, 3 posts
			// and 2 polls show "5", not "32".
			textPostsAndPollsCount.setText(mUser.getNumPosts() + mUser.getNumPolls() + "");
			textCommentsCount.setText(mUser.getNumReplies() + "");
			textFriendsCount.setText(mUser.getNumFriendships() + "");
			// These rows are dispatched by view id in onClick, which opens the user's posts,
			// replies or friends.
			llUserPostsAndPolls.setOnClickListener(this);
			llUserComments.setOnClickListener(this);
			llUserFriends.setOnClickListener(this);

			updateButtonsUI();
		}
	}

	private void updateButtonsUI() {
		try {
			// On one's own profile the friendship and message buttons are hidden. This check
			// compares the username exactly, while initViews ignores case.
			if (CommunitySharedPreferences.isLoggedIn(mActivity) && CommunitySharedPreferences.getUsername(mActivity) != null &&
					CommunitySharedPreferences.getUsername(mActivity).equals(mUser.getUsername())) {
				mBnFriendshipAction.setVisibility(View.GONE);
				mBnSendMessage.setVisibility(View.GONE);
            } else {
                String title1 = null;
                String title2 = null;
                if (mUser.getFriendship() != null) {
                    String state = mUser.getFriendship().getState();
                    // The viewer sent the request when the viewed user is the friendship's friend,
                    // so the viewer may only revoke it. The viewed user sent it when they are the
                    // friendship's user, so the viewer may accept or decline.
                    if (state.equals(FRIENDSHIP_STATE_REQUESTED) && mUser.getFriendship().getFriendId() == mUser.getId()) {
                        title1 = mActivity.getString(R.string.revoke_friendship_request);
                    } else if (state.equals(FRIENDSHIP_STATE_REQUESTED) && mUser.getFriendship().getUserId() == mUser.getId()) {
                        title1 = mActivity.getString(R.string.accept_friendship);
                        title2 = mActivity.getString(R.string.decline_friendship);
                    } else {
                        title1 = mActivity.getString(R.string.remove_from_friends);
                    }
                } else {
                    title1 = mActivity.getString(R.string.add_to_friends);
                }
                if (title1 != null) {
                    mBnFriendshipAction.setText(title1);
                } else {
                    mBnFriendshipAction.setVisibility(View.GONE);
                }
                if (title2 != null) {
                    mBnFriendshipAction2.setText(title2);
                } else {
                    // The second button is only used for declining, so it stays hidden in every
                    // other case.
                    mBnFriendshipAction2.setVisibility(View.GONE);
                }
                mBnSendMessage.setText(R.string.send_message);
                mBnSendMessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
	}

	/**
	 * getUserProfile() must be non-null, because it is dereferenced before the null check on the
	 * slogan. Each part ends with a newline, so the result ends with "\n" when any part is present
	 * and is empty when none is.
	 */
	private String formUserInfoString() {
		StringBuffer infoStr = new StringBuffer();

		boolean isFullNameDefined;
		if(mUser.getUserProfile().getFullName() != null && mUser.getUserProfile().getFullName().length() > 0){
			isFullNameDefined = true;
		}else{
			isFullNameDefined = false;
		}

		boolean isFirstNameDefined;
		if(mUser.getUserProfile().getFirstName() != null && mUser.getUserProfile().getFirstName().length() > 0){
			isFirstNameDefined = true;
		}else{
			isFirstNameDefined = false;
		}

		boolean isLastNameDefined;
		if(mUser.getUserProfile().getLastName() != null && mUser.getUserProfile().getLastName().length() > 0){
			isLastNameDefined = true;
		}else{
			isLastNameDefined = false;
		}

		// The full name wins. Otherwise first and last names are joined with a space, for example
		// "Ann" and "Lee" give "Ann Lee". Otherwise whichever of the two is present is used.
		if (isFullNameDefined) {
			infoStr.append(mUser.getUserProfile().getFullName());
			infoStr.append("\n");
		} else if (isFirstNameDefined &&	isLastNameDefined) {
			infoStr.append(mUser.getUserProfile().getFirstName());
			infoStr.append(" ");
			infoStr.append(mUser.getUserProfile().getLastName());
			infoStr.append("\n");
		} else if (isFirstNameDefined) {
			infoStr.append(mUser.getUserProfile().getFirstName());
			infoStr.append("\n");
		} else if (isLastNameDefined) {
			infoStr.append(mUser.getUserProfile().getLastName());
			infoStr.append("\n");
		}

        UserProfile userProfile = mUser.getUserProfile();
        if (userProfile != null) {
            String slogan = userProfile.getSlogan();
            // Only null is skipped, so an empty slogan still adds a line of two quotes.
            if (slogan != null) {
                infoStr.append("\"" + slogan + "\"\n");
            }
        }

		// A due date of 0 or less counts as unset. A set value is converted from UTC before it is
		// formatted.
		if(mUser.getUserProfile().getDueDate() > 0){
			Date date = new Date(SlipDateUtils.fromUtc(mActivity, mUser.getUserProfile().getDueDate()));
			String dueDate = String.format(mActivity.getString(R.string.edd_format), SlipDateUtils.shortDateString(date));
			infoStr.append(dueDate);
			infoStr.append("\n");
		}

		if(mUser.getUserProfile().getLocationDescription() != null && mUser.getUserProfile().getLocationDescription().length() > 0){
			infoStr.append(mUser.getUserProfile().getLocationDescription());
			infoStr.append("\n");
		}

		return infoStr.toString();
	}

	/**
	 * The user is refetched in the background. Only success replaces mUser and redraws the screen,
	 * so on failure the old data stays on screen.
	 */
	public void requestUserInfoPage() {
        new ApiAsyncTask() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.RESTUser.getInfo(mUserId);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                mUser = (User) aObject;
                updateUI();
            }
        }.execute();
    }

    /**
     * Every failure while building or showing the dialog is ignored.
     */
    public void showFriendAddedDialog() {
        try {
            Utils.getAlertDialogBuilder(mActivity)
                    .setTitle(R.string.friend_added)
                    .setMessage(String.format(mActivity.getString(R.string.friend_added_description_format), mUser.getUsername()))
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        } catch (Throwable throwable) {
            //ignore
        }
    }

    public void showFriendRemovedDialog() {
        try {
            Utils.getAlertDialogBuilder(mActivity)
                    .setTitle(R.string.friend_removed)
                    .setMessage(String.format(mActivity.getString(R.string.friend_removed_description_format), mUser.getUsername()))
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        } catch (Throwable throwable) {
            //ignore
        }
    }

    public void showFriendshipAcceptedDialog() {
        try {
            Utils.getAlertDialogBuilder(mActivity)
                    .setTitle(R.string.friendship_accepted)
                    .setMessage(String.format(mActivity.getString(R.string.friendship_accepted_description_format), mUser.getUsername()))
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        } catch (Throwable throwable) {
            //ignore
        }
    }

    public void showFriendshipDeclinedDialog() {
        try {
            Utils.getAlertDialogBuilder(mActivity)
                    .setTitle(R.string.friendship_declined)
                    .setMessage(String.format(mActivity.getString(R.string.friendship_declined_description_format), mUser.getUsername()))
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        } catch (Throwable throwable) {
            //ignore
        }
    }
}
