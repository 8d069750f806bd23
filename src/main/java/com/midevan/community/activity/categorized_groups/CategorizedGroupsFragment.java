/*
 * Hosts the categorized group list as a fragment: it inflates its own layout and, once the
 * activity exists, makes a CategorizedGroups bound to itself as both fragment and listener.
 * onStart and onResume refresh app parameters through CommunityHttpUtils, logging any failure
 * rather than rethrowing it, and onResume then lets CategorizedGroups load or reuse the list.
 */
package com.midevan.community.activity.categorized_groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midevan.community.R;
import com.midevan.community.activity.MoreGroupsActivity;
import com.midevan.community.interfaces.CategorizedGroupsListener;
import com.midevan.community.util.CommunityHttpUtils;

public class CategorizedGroupsFragment extends Fragment implements CategorizedGroupsListener
{
    private static final String TAG = CategorizedGroupsFragment.class.getName();
    private CategorizedGroups categorizedGroups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_categorized_groups_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Built in onActivityCreated so getActivity() is available; onResume dereferences
        // categorizedGroups and relies on this running first.
        categorizedGroups = new CategorizedGroups(getActivity(), this, this);
        categorizedGroups.onCreate(savedInstanceState);
    }

    public ListView getListView()
    {
        // Searches the activity's whole view hierarchy for groupsList rather than getView(), and
        // returns null when not added so updateUI skips the list.
        return (isAdded() ? (ListView) getActivity().findViewById(R.id.groupsList) : null);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try {
            CommunityHttpUtils.setAppParams(getActivity());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {
            // A failure here is only logged, so list loading below still runs even if app
            // parameters could not be set.
            CommunityHttpUtils.setAppParams(getActivity());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        categorizedGroups.onResume();
    }

    @Override
    public void findGroupsPressed()
    {
        startActivity(new Intent(getActivity(), MoreGroupsActivity.class));
    }

}
