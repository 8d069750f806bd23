/*
 * Opens with the title from the intent, or a default when there is none. If online, it fetches the
 * group by id, and updateUI fills the screen and retitles it with the group name. Optional texts
 * are hidden when empty. Each moderator becomes a row, and tapping a row opens that user's info
 * screen through onClick. Without internet, the no-internet content is shown instead.
 */
package com.midevan.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.Group;
import com.midevan.community.model.User;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

/**
 * Shows a group's details: its photo, name, type, counts, description, welcome text and
 * moderators. The group is fetched by the id in the intent.
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

	// an extra containing the id of the group to display
	public static final String INTENT_EXTRAS_KEY__GROUPID = "groupId";

	// the title for the activity, shown until the group has loaded
	public static final String INTENT_EXTRAS_KEY__TITLE = "Title";

	private int mGroupId;
	private Group mGroup;

	public static void callGroupInfoActivity(Context aContext, int aGroupId) {
		// A null title makes onCreate fall back to the group_info string.
		callGroupInfoActivity(aContext, aGroupId, null);
	}

	public static void callGroupInfoActivity(Context aContext, int aGroupId, String aTitle) {
		Intent intent = new Intent(aContext, GroupInfoActivity.class);
		intent.putExtra(INTENT_EXTRAS_KEY__GROUPID, aGroupId);
		intent.putExtra(INTENT_EXTRAS_KEY__TITLE, aTitle);
		aContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));

		// A missing extra gives 0, and that id is still used for the request.
		mGroupId = getIntent().getIntExtra(INTENT_EXTRAS_KEY__GROUPID, 0);
		String title = getIntent().getStringExtra(INTENT_EXTRAS_KEY__TITLE);
		setTitle(title != null ? title : getString(R.string.group_info));

		if (InternetUtils.isInternetAvailable(this)) {
			ViewUtils.setContentViewWithGCRetry(this, R.layout.community_group_info_activity);
			requestGroupInfo();
		} else {
			ViewUtils.setContentViewNoInternet(this, GroupInfoActivity.this.getClass());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

	@Override
	public void onClick(View v) {
		// The moderator rows carry their user as the tag.
		User user = (User) v.getTag();
		// The user screen is told it was opened from groups.
		UserInfoActivity.callUserInfoActivity(this, user.getId(), user.getUsername(), UserInfoActivity.INDENT_EXTRAS_VALUE__CALLER_ACTIVITY__GROUPS);
	}

	private void requestGroupInfo() {
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.getGroupInfo(mGroupId);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				mGroup = (Group) aObject;
				updateUI();
			}
		}.execute();
	}

	private void updateUI() {
		// The group name replaces the title from the intent.
		setTitle(mGroup.getName());

		CommonLib.ImageViewUtils.setViewImage(this, (ImageView) findViewById(R.id.iv_photo),
				mGroup.getGroupPhotoUrl(), R.drawable.iv_community_group_photo_default, 666);
		((TextView) findViewById(R.id.tv_group_name)).setText(mGroup.getName());

		// membership type: 2 = secret, 1 = private, otherwise public
		TextView groupType = (TextView) findViewById(R.id.tv_group_type);
		// Secret is checked first, so a group reported as both secret and private shows as secret.
		if (mGroup.isSecretGroup()) {
			groupType.setText(R.string.secret);
		} else if (mGroup.isPrivateGroup()) {
			groupType.setText(R.string.grouptype_private);
		} else {
			groupType.setText(R.string.grouptype_public);
		}

		((TextView) findViewById(R.id.tv_group_counts)).setText(getString(R.string.group_info_counts_format,
				mGroup.getMembershipsCount(), mGroup.getPostsCount(), mGroup.getPollsCount()));
		// Description and welcome texts each show only when non-empty.
		setTextOrHide(R.id.tv_group_description, mGroup.getDescription());
		setTextOrHide(R.id.tv_welcome_header, mGroup.getWelcomeHeader());
		setTextOrHide(R.id.tv_welcome_message, mGroup.getWelcomeMessage());

		LinearLayout moderators = (LinearLayout) findViewById(R.id.ll_moderators);
		// Old rows are removed first, so a repeated updateUI does not duplicate moderators.
		moderators.removeAllViews();
		if (mGroup.getModerators() != null) {
			for (User moderator : mGroup.getModerators()) {
				// This activity is passed in as the listener, so each row's tap reaches onClick.
				CommonLib.addUserInfoView(getLayoutInflater(), moderator, moderators, this, null, this);
			}
		}
		// The heading is shown only when there is a moderator under it.
		findViewById(R.id.tv_moderators).setVisibility(moderators.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	private void setTextOrHide(int aViewId, String aText) {
		TextView textView = (TextView) findViewById(aViewId);
		// Both null and "" hide the view, while a text of only spaces still shows.
		if (aText != null && aText.length() > 0) {
			textView.setText(aText);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
