/*
 * Loads in two chained requests: the user's notification preference first, then the configurable
 * notifications of the category in the intent. Only after both are loaded are the rows built and
 * the save button wired. Each row's boxes edit a NotificationSetting taken from the preference,
 * changing its method list in place and making sure the setting is listed in the preference.
 * Saving sends the whole preference back and closes the screen on success. Without internet, the
 * no-internet content is shown and nothing is fetched.
 */
package com.midevan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.ConfigurableNotification;
import com.midevan.community.model.NotificationPreference;
import com.midevan.community.model.NotificationSetting;
import com.midevan.community.model.response.ConfigurableNotificationsResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one notification category: each notification the server lets the user
 * configure in it, with a box for each way (rule) it can be delivered. The user's preference is
 * read from the server, changed here, and saved back with the save button.
 */
public class EditNotificationsActivity extends BaseActivity implements View.OnClickListener {

	private static final String INTENT_EXTRAS_KEY__CATEGORY = "Category";

	// Method keys of the delivery rules, each shown as a box when the notification has that rule
	public static final String METHOD_KEY_PUSH = "push";
	public static final String METHOD_KEY_EMAIL = "email";

	private String mCategory;
	private NotificationPreference mNotificationPreference;
	private List<ConfigurableNotification> mConfigurableNotifications;

	/**
	 * The category string serves both as the screen's title and as the key sent to the server for
	 * the category request.
	 */
	public static void callEditNotificationsActivityForCategory(NotificationsActivity aActivity, String aCategory) {
		Intent intent = new Intent(aActivity, EditNotificationsActivity.class);
		intent.putExtra(INTENT_EXTRAS_KEY__CATEGORY, aCategory);
		aActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));

		mCategory = getIntent().getStringExtra(INTENT_EXTRAS_KEY__CATEGORY);
		setTitle(mCategory);

		if (InternetUtils.isInternetAvailable(this)) {
			ViewUtils.setContentViewWithGCRetry(this, R.layout.community_edit_notifications_activity);
			// The preference is fetched first; its callback then fetches the category.
			fetchNotificationPreference();
		} else {
			ViewUtils.setContentViewNoInternet(this, EditNotificationsActivity.this.getClass());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the save button gets this listener, so any click here saves.
		requestSaveNotificationPreference();
	}

	private void fetchNotificationPreference() {
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... aParams) {
				return ApiProxy.RESTNotificationPreferences.get(EditNotificationsActivity.this);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The preference must be held before updateUI runs, because each row looks up its
				// setting in it.
				mNotificationPreference = (NotificationPreference) aObject;
				fetchConfigurableNotifications();
			}
		}.execute();
	}

	private void fetchConfigurableNotifications() {
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... aParams) {
				return ApiProxy.RESTNotificationPreferences.category(EditNotificationsActivity.this, mCategory);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The list replaces any previous one; updateUI then walks it to build one row per
				// notification.
				mConfigurableNotifications = ((ConfigurableNotificationsResponse) aObject).getConfigurableNotifications();
				updateUI();
			}
		}.execute();
	}

	private void updateUI() {
		LinearLayout notificationsLayout = (LinearLayout) findViewById(R.id.ll_notifications);
		// Old rows are removed first, so running updateUI again does not duplicate them.
		notificationsLayout.removeAllViews();
		for (ConfigurableNotification configurableNotification : mConfigurableNotifications) {
			notificationsLayout.addView(createNotificationView(configurableNotification, notificationsLayout));
		}
		// Saving is offered once there is a preference to save.
		findViewById(R.id.bn_save).setOnClickListener(this);
	}

	private View createNotificationView(ConfigurableNotification aConfigurableNotification, ViewGroup aParent) {
		View view = getLayoutInflater().inflate(R.layout.community_edit_notifications_item, aParent, false);
		((TextView) view.findViewById(R.id.tv_name)).setText(aConfigurableNotification.getName());

		// A notification the user has never set gets a new setting; it is added to the preference
		// only when one of its boxes is changed.
		final NotificationSetting setting = mNotificationPreference.getOrCreateNotificationSetting(
				aConfigurableNotification.getNotification(), aConfigurableNotification.getGroup());
		// Each box is bound to the same setting object, so the push and email boxes edit one
		// method list.
		setupMethodView((CheckBox) view.findViewById(R.id.cb_push), aConfigurableNotification, setting, METHOD_KEY_PUSH);
		setupMethodView((CheckBox) view.findViewById(R.id.cb_email), aConfigurableNotification, setting, METHOD_KEY_EMAIL);
		return view;
	}

	private void setupMethodView(CheckBox aCheckBox, ConfigurableNotification aConfigurableNotification,
			final NotificationSetting aSetting, final String aMethodKey) {
		// Only the ways this notification can be delivered are offered.
		if (aConfigurableNotification.getRuleForType(aMethodKey) == null) {
			aCheckBox.setVisibility(View.GONE);
			return;
		}
		// A null method list counts as no methods, so the box starts unchecked.
		aCheckBox.setChecked(aSetting.getMethods() != null && aSetting.getMethods().contains(aMethodKey));
		aCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The list is created on the first change. Removing the key before adding it keeps
				// each key in the list at most once. For example, with ["email","push"],
				// unchecking push leaves ["email"], and checking it again gives ["email","push"].
				if (aSetting.getMethods() == null) {
					aSetting.setMethods(new ArrayList<String>());
				}
				aSetting.getMethods().remove(aMethodKey);
				if (isChecked) {
					aSetting.getMethods().add(aMethodKey);
				}
				// The setting is registered in the preference on every change, not only the first.
				storeNotificationSetting(aSetting);
			}
		});
	}

	private void storeNotificationSetting(NotificationSetting aSetting) {
		if (mNotificationPreference.getNotifications() == null) {
			mNotificationPreference.setNotifications(new ArrayList<NotificationSetting>());
		}
		// This check keeps a setting from being added twice when more than one of its boxes
		// changes.
		if (!mNotificationPreference.getNotifications().contains(aSetting)) {
			mNotificationPreference.getNotifications().add(aSetting);
		}
	}

	private void requestSaveNotificationPreference() {
		new ApiAsyncTask(this, R.string.saving) {
			@Override
			protected ApiResponse doInBackground(Void... aParams) {
				// Sends the preference object as fetched, with the edits made on this screen
				// applied to it.
				return ApiProxy.RESTNotificationPreferences.update(EditNotificationsActivity.this, mNotificationPreference);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// finish is called only on success.
				finish();
			}
		}.execute();
	}
}
