package com.midevan.community.activity.my_messages;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midevan.community.R;
import com.midevan.community.util.InternetUtils;

/**
 * 
 * The fragment containing the shared logic for the my messages screen.
 * 
 */
public class MyMessagesFragment extends ListFragment {

	private MyMessages mMyMessages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.community_my_messages_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here because it needs both the host activity and this fragment's list.
		mMyMessages = new MyMessages(getActivity(), this);
		mMyMessages.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// As in MyMessagesActivity, the next page is requested on every resume while online.
		if (InternetUtils.isInternetAvailable(getActivity())) {
			mMyMessages.requestMyMessageNextPageToServer(getActivity());
		}
	}
}
