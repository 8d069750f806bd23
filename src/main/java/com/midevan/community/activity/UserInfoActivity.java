package com.midevan.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.midevan.community.R;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.activity.user_info.UserInfo;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class UserInfoActivity extends BaseActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = "UserInfoActivity";

    // an extra containing the user id to display
    public static final String INDENT_EXTRAS_KEY__USERID = "UserId";

    // the title for the activity
    public static final String INDENT_EXTRAS_KEY__TITLE = "Title";

    // an extra which should be set to one of INDENT_EXTRAS_VALUE__CALLER_ACTIVITY__* - see
    // below.  This identifies the calling activity.
    public static final String INDENT_EXTRAS_KEY__CALLER_ACTIVITY = "CallerActivity";

    public static final int INDENT_EXTRAS_VALUE__CALLER_ACTIVITY__GROUPS = 1;
    public static final int INDENT_EXTRAS_VALUE__CALLER_ACTIVITY__MY_MESSAGES = 2;

    // the userInfo for the activity
    private UserInfo mUserInfo;

    public static void callUserInfoActivity(Context context,
                                            int user_id,
                                            String title,
                                            int callerActivity)
    {
        UserInfo.callUserInfoActivity(context,
                                      user_id,
                                      title,
                                      callerActivity);
    }

    /**
     * Returns true for any http or https launch, even when it then finishes for login, so onCreate
     * never builds a default UserInfo in that case. Path segment 2 is a username or id, or "me";
     * for /a/b/jane it is "jane". A path with fewer than three segments finishes the activity.
     */
    protected boolean openedByRemoteUri(final Bundle savedInstanceState) {
        boolean opennedByUri = false;
        if ("http".equals(getIntent().getScheme()) ||
          "https".equals(getIntent().getScheme())
        ) {
            opennedByUri = true;
            final Uri intentUri = getIntent().getData();
            if (intentUri.getPathSegments().size() < 3) {
                finish();
                return opennedByUri;
            }
            final String uri = intentUri.getPathSegments().get(2);
            if (uri.equals("me") ) {
                // "me" only resolves for a signed-in user. Otherwise the welcome screen opens with
                // MineActivity as the destination and this activity finishes.
                if (!CommunitySharedPreferences.isLoggedIn(this)) {
                    // send user to log in screen
                    WelcomeActivity.startActivity(this, MineActivity.class, R.string.must_be_logged_in_to_view_your_account);
                    finish();
                } else {
                    final String userId = CommunitySharedPreferences.getUserId(this);
                    fetchUser(userId, savedInstanceState);
                }
            } else {
                fetchUser(uri, savedInstanceState);
            }
        }

        return opennedByUri;
    }

    /**
     * The user loads off the UI thread, so mUserInfo stays null until the request succeeds.
     */
    protected void fetchUser(final String usernameOrId, final Bundle savedInstanceState) {
        new ApiAsyncTask(this) {
            protected ApiResponse doInBackground(Void... unused) {
                return ApiProxy.RESTUser.getUser(usernameOrId);
            }
            protected void onPostSuccess(Object apiResponse) {
              handleFetchUserResponse((User)apiResponse, savedInstanceState);
            }
        }.execute();
    }

    /**
     * Runs after onResume may already have skipped its refresh because mUserInfo was null, so the
     * UI is updated directly here. The response becomes the title, replacing the empty title set
     * in onCreate.
     */
    protected void handleFetchUserResponse(final User user, final Bundle savedInstanceState) {
      setTitle(user.getUsername());
      mUserInfo = new UserInfo(this);
      mUserInfo.setUserId(user.getId());
      mUserInfo.setTitle(user.getUsername());
      mUserInfo.setUser(user);
      mUserInfo.onCreate(savedInstanceState);
      mUserInfo.updateUI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the theme
        setTheme(Utils.getCurrentTheme(this));

        // Show user if this is a remote launch, this might be an asynchronous result
        if (!openedByRemoteUri(savedInstanceState)) {
          // A launch without a URI builds UserInfo at once; a remote launch leaves it to
          // handleFetchUserResponse.
          mUserInfo = new UserInfo(this);
          mUserInfo.onCreate(savedInstanceState);
        }
        setTitle("");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This is null while a remote fetch is still pending.
        if (mUserInfo != null) {
          mUserInfo.requestUserInfoPage();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mUserInfo != null) {
            mUserInfo.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Exact equality means this is true only when CLEAR_TOP is the sole flag; any extra flag
        // makes it false.
        boolean isRootTask = getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP;
        ViewUtils.warnOnBack(isRootTask, this, new ViewUtils.ConfirmedBack() {
            @Override
            public void onConfirmedBack()
            {
                UserInfoActivity.super.onBackPressed();
            }
        });
    }
}
