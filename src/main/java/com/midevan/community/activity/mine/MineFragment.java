/*
 * Hosts the Mine screen inside another activity and hands its list work to a Mine object, which it
 * creates once the host activity exists.
 */
package com.midevan.community.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midevan.community.R;
import com.midevan.community.util.CommunityHttpUtils;

/**
 * 
 * The fragment containing the shared logic for the mine screen.
 * 
 */
public class MineFragment extends Fragment {

    private static final String TAG = MineFragment.class.getName();
   
	private Mine mine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.community_mine_fragment, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		// initListView runs after onCreate has made its login and network checks, and it needs
		// this fragment to be added.
		mine = new Mine(getActivity(), this);
		mine.onCreate(savedInstanceState);
		mine.initListView();
		
	}
	
    public ListView getListView() {
    	// Finds the list in the host activity's views rather than in this fragment's own view, and
    	// returns null once the fragment is detached.
    	return isAdded() ? (ListView)getActivity().findViewById(R.id.mineList) : null;
    }
	
	public void refresh() {
		mine.refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// A failure to set the request parameters is logged and does not stop the fragment
			// from starting.
			CommunityHttpUtils.setAppParams(getActivity());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			CommunityHttpUtils.setAppParams(getActivity());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		mine.onResume();
	}
}
