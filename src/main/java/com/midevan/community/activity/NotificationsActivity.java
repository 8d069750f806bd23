/*
 * Lists notification setting categories and opens the editor for the one the user taps. When
 * online, onCreate reads an optional custom row title and calls fetchCategories, whose background
 * call loads the category names; on success the custom title, if any, goes at the end and
 * updateUIWithCategories sets a styled ArrayAdapter and click listener on the list. Offline, a
 * no-internet layout is shown and nothing is fetched.
 */
package com.midevan.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.List;

public class NotificationsActivity extends BaseListActivity {

	// Description:  User facing access to edit notification settings
	private String mCustomCategoryName;
	private List<String> mCategoriesList;

	public static void callNotificationsActivity(Context context) {
		context.startActivity(new Intent(context, NotificationsActivity.class));
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));

		if (InternetUtils.isInternetAvailable(this)) {
			ViewUtils.setContentViewWithGCRetry(this, R.layout.community_notifications_activity);

			setTitle(R.string.notificationStr);
			// May be null; only a non-null title adds the extra last row.
			mCustomCategoryName =  SlipConfig.customNotificationRowTitle(this);
			fetchCategories();
		} else {
			ViewUtils.setContentViewNoInternet(this, NotificationsActivity.this.getClass());
		}
	}


	protected void fetchCategories() {
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... aParams) {
				return ApiProxy.RESTNotificationPreferences.categories(NotificationsActivity.this);
			}
			@Override
			protected void onPostSuccess(Object aObject) {
				// The custom title is added to the list returned by the call, after every server
				// category, so it is always the last row.
				mCategoriesList = (List<String>) aObject;
				
				// add custom row category if provided one
				if(mCustomCategoryName != null) {
					mCategoriesList.add(mCustomCategoryName);
				}
				
				updateUIWithCategories();
			}
		}.execute();
	}

	
	private void updateUIWithCategories() {
		// The adapter shares mCategoriesList rather than copying it.
		final ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCategoriesList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// Each row, new or recycled, gets the same text style and white background.
				tv.setTextAppearance(NotificationsActivity.this, R.style.slipNeutralMediumText);
				tv.setBackgroundColor(Color.WHITE);
				return tv;
			}
		};

		getListView().setAdapter(categoriesAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				
				// If our list row was clicked at last row then fire intent from here
				// Last row will always be custom category name
				if(mCustomCategoryName != null && position == mCategoriesList.size()-1) {
					SlipConfig.didPressCustomNotificationRow(NotificationsActivity.this);
				}else {
    				// Every other row opens the editor with that row's category name.
    				EditNotificationsActivity.callEditNotificationsActivityForCategory(NotificationsActivity.this, categoriesAdapter.getItem(position));
				}
			}
		});
	}
}
