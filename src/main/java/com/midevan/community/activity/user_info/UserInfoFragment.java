package com.midevan.community.activity.user_info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midevan.community.R;

/**
 * 
 * The fragment containing the shared logic for the user info screen. The user comes from the
 * arguments, under the same keys UserInfoActivity's intent uses ("UserId" and "Title").
 * 
 */
public class UserInfoFragment extends Fragment {

	private UserInfo mUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.community_user_info_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here because it needs both the host activity and this fragment's view.
		mUserInfo = new UserInfo(getActivity(), this);
		mUserInfo.setUserId(getArguments().getInt("UserId"));
		mUserInfo.setTitle(getArguments().getString("Title"));
		mUserInfo.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mUserInfo.requestUserInfoPage();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUserInfo.onActivityResult(requestCode, resultCode, data);
	}
}
