/*
 * Shows a list of group categories fetched from the server, either in an activity's own layout or
 * in a CategorizedGroupsFragment's list. The host calls onCreate and then onResume; onResume
 * reuses the response cached in SlipCacheUtils when present, otherwise getCategorizedGroups
 * fetches it with the last known location, caches it and hands it to updateUI. updateUI fills only
 * the fragment's list, passing this object to the adapter so a search submission or group tap
 * opens GeneralFeedActivity. Without internet both lifecycle methods show a no-internet view
 * instead.
 */
package com.midevan.community.activity.categorized_groups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.CategorizedGroupsActivity;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.GeneralFeedActivity;
import com.midevan.community.adapters.CategorizedGroupsListAdapter;
import com.midevan.community.interfaces.CategorizedGroupsListener;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.response.CategorizedGroupsResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.LocationUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.SlipCacheUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class CategorizedGroups implements TextView.OnEditorActionListener, DialogInterface.OnCancelListener, View.OnClickListener
{
    protected static final String EVENTID = "Categorized Groups";
    private Activity activity;
    private CategorizedGroupsFragment fragment;
    private CategorizedGroupsListener mCategorizedGroupsListener;

    /**
     * Leaves fragment and listener null, so this form uses the activity's own layout and updateUI
     * never fills a list.
     */
    public CategorizedGroups(CategorizedGroupsActivity categorizedGroupsActivity) {
        activity = categorizedGroupsActivity;
    }

    public CategorizedGroups(Activity activity,
                             final CategorizedGroupsFragment fragment,
                             final CategorizedGroupsListener categorizedGroupsListener)
    {
        this.activity = activity;
        this.fragment = fragment;
        mCategorizedGroupsListener = categorizedGroupsListener;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        activity.setTheme(Utils.getCurrentTheme(activity));
        if (!SlipConfig.hasActionBar()) {
            Prefs.putBoolean(activity, "lastPickedMine", false);
        }
        // The layout is set only when there is no fragment, because a fragment supplies its own
        // view through onCreateView.
        if (InternetUtils.isInternetAvailable(activity)) {
            if (fragment == null) {
                ViewUtils.setContentView(activity, R.layout.community_categorized_groups_activity);
            }
        } else {
            ViewUtils.setContentViewNoInternet(activity, activity.getClass());
        }
    }


    public void onResume()
    {
        // The content view is set again on every resume, replacing what onCreate set, so a screen
        // shown without internet is rebuilt once the connection returns.
        if (InternetUtils.isInternetAvailable(activity)) {
            if (fragment == null) {
                ViewUtils.setContentView(activity, R.layout.community_categorized_groups_activity);
            }

            CategorizedGroupsResponse categorizedGroupsResponse = null;
            // A cached response skips the network request entirely, so the list appears without
            // waiting.
            if (SlipCacheUtils.getCachedCategorizedGroupsResponse() != null)
            {
            	categorizedGroupsResponse = SlipCacheUtils.getCachedCategorizedGroupsResponse();
            	updateUI(categorizedGroupsResponse);
            }
            else
            {
        		getCategorizedGroups();
            }

        } else {
            ViewUtils.setContentViewNoInternet(activity, activity.getClass());
        }
    }

	private void getCategorizedGroups()
	{
    	// The result is cast to CategorizedGroupsResponse in onPostSuccess, so
    	// ApiProxy.getCategorizedGroups must return that type.
    	new ApiAsyncTask(activity)
		{
		    protected ApiResponse doInBackground(Void... unused)
		    {
		    	return ApiProxy.getCategorizedGroups(LocationUtils.getLastKnownLocation(activity.getApplicationContext()));
		    }
		    protected void onPostSuccess(Object apiResponse)
		    {
				AnalyticsUtils.logEvent("Categorized Groups Loaded", "Type", "All");

		    	final CategorizedGroupsResponse categorizedGroupsResponse = (CategorizedGroupsResponse)apiResponse;
		    	// The response is cached before the list is built, so the next onResume takes the
		    	// cached branch instead of fetching again.
		    	SlipCacheUtils.setCachedCategorizedGroupsResponse(categorizedGroupsResponse);
		    	updateUI(categorizedGroupsResponse);
		    }
		}.execute();
	}

    private View findViewById(int id)
    {
        // With a fragment, views are looked up in its view, which is null until onCreateView has
        // returned; in that case this returns null rather than searching the activity.
        return (fragment == null ? activity.findViewById(id) : fragment.getView() != null ? fragment.getView().findViewById(id) : null);
    }

	
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean retval = false;
        
        // Only the search action is consumed; returning false for other actions leaves them to the
        // default editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            hideSoftInput(v);
            GeneralFeedActivity.callGeneralFeedActivityForSearchAll(activity,
            										                v.getEditableText().toString());
            retval = true;
        }

        return retval;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling the dialog closes the whole host activity.
        activity.finish();
    }

    @Override
    public void onClick(View view)
    {
        // The tapped view must carry a CommonLib.GroupFeedViewHolder as its tag, or this cast
        // throws.
        CommonLib.GroupFeedViewHolder groupFeedViewHolder = (CommonLib.GroupFeedViewHolder)view.getTag();
        GeneralFeedActivity.callGeneralFeedActivityForGroup(activity, groupFeedViewHolder.getGroup());
    }

    private void updateUI(final CategorizedGroupsResponse categorizedGroupsResponse)
	{
    	// The fetch can finish after the fragment is detached or before its list exists, so each
    	// condition is checked before touching the list.
    	if ((fragment != null) && fragment.isAdded() && (fragment.getListView() != null))
    	{
    		// A cache color hint of 0 is transparent, so the list does not paint a solid
    		// background while scrolling.
    		fragment.getListView().setCacheColorHint(0); // workaround to get rid of background when scrolled
    		fragment.getListView().setDivider(null);
    		fragment.getListView().setDividerHeight(0);
    		fragment.getListView().setAdapter(new CategorizedGroupsListAdapter(activity,
    																		 fragment.getListView(),
    																		 categorizedGroupsResponse, 
    																		 this,
    																		 this,
    																		 mCategorizedGroupsListener));
    	}
	}

    private void hideSoftInput(View v)
    {
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);        
    }

}
