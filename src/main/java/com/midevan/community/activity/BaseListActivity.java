/*
 * Gives list screens the lifecycle the other community screens share, while extending
 * ActionBarActivity rather than ListActivity. onCreate either sets up the action bar or drops the
 * title bar. onStart, onResume, onPause and onStop drive the analytics session, Facebook app
 * activation and the password lock, and onDestroy releases the root view's drawables. The list
 * field is filled only in onContentChanged, so a subclass must set its content view before it
 * calls setListAdapter or getListView. The title setters re-run the action bar setup each time.
 */
package com.midevan.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.midevan.community.R;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.PasswordRestartUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.widget.NavLeft;
import com.midevan.community.widget.SliderRelativeLayout;
import com.facebook.AppEventsLogger;

/**
 * Base for community screens built around a list: BaseActivity's lifecycle (active activity,
 * analytics sessions, app params, the password lock) plus the list with the id android.R.id.list
 * in the screen's layout, as a ListActivity has it.
 */
@SuppressLint("Registered")
public class BaseListActivity extends ActionBarActivity {

	private ListView mListView;
	private NavLeft mNavLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SlipConfig.hasActionBar()) {
			setupActionBar();
		} else {
			// A window feature can only be requested before content is set. That is why this is
			// done here in onCreate, ahead of any subclass's setContentView.
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		ViewUtils.setActiveActivity(this);

		CommonLib.ImageViewUtils.Queue.clear();

		// App params are set again in onStart and onResume. Each failure is only logged, so the
		// screen still opens.
		try {
			CommunityHttpUtils.setAppParams(this);
		} catch (Exception e) {
			Log.e("BaseListActivity", e.getMessage(), e);
		}
	}

	/**
	 * Home goes back, unless the screen was brought up with CLEAR_TOP (from the navigation panel)
	 * or shows no up arrow: then it opens the left panel, as in BaseActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ActionBar actionBar = getSupportActionBar();
			// The up arrow counts as shown only when the DISPLAY_HOME_AS_UP bit is among the
			// display options. A missing action bar counts as no arrow.
			boolean hasBackButton = actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == ActionBar.DISPLAY_HOME_AS_UP;
			boolean isClearTop = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			if (hasBackButton && !isClearTop) {
				finish();
			} else {
				SliderRelativeLayout.onClickLeft(this);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean hasActionBar() {
		return true;
	}

	public void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

			boolean isClearTop = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			// A screen brought up with CLEAR_TOP gets no up arrow, which makes
			// onOptionsItemSelected open the left panel instead of finishing.
			if (!isClearTop) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			// Home stays clickable even without the arrow, so the panel can still be opened from
			// it.
			actionBar.setHomeButtonEnabled(true);

			if (SlipConfig.getActionbarTitleFontName() != null) {
				ViewUtils.setupActionBarTitleFont(this, actionBar);
			}
		}

		// setStatusBarColor exists from API 21 on. Older devices keep the status bar the theme
		// gives them.
		if (Build.VERSION.SDK_INT >= 21) {
			if (getWindow() != null) {
				getWindow().setStatusBarColor(ViewUtils.colorFromThemeAttribute(this, R.attr.statusBarBackground));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ViewUtils.setActiveActivity(this);

		try {
			AnalyticsUtils.startSession(this);
		} catch (Exception e) {
			Log.e("BaseListActivity", e.getMessage(), e);
		}

		try {
			CommunityHttpUtils.setAppParams(this);
		} catch (Exception e) {
			Log.e("BaseListActivity", e.getMessage(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsUtils.onResume(this);

		ViewUtils.setActiveActivity(this);

		ViewUtils.fixBackgroundTile(this);

		try {
			CommunityHttpUtils.setAppParams(this);
		} catch (Exception e) {
			Log.e("BaseListActivity", e.getMessage(), e);
		}

		try {
			// Throwable is caught here rather than Exception, so errors as well as exceptions from
			// the Facebook call are only logged.
			AppEventsLogger.activateApp(getApplicationContext(), SlipConfig.getFacebookApiKey());
		} catch (Throwable t) {
			Log.e("BaseListActivity", t.getMessage(), t);
		}

		// Runs on every resume. It is paired with the storeExitedActivity calls made in onPause
		// and onStop.
		PasswordRestartUtils.requirePasswordIfNecessary(getApplicationContext(), this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AnalyticsUtils.onPause(this);

		PasswordRestartUtils.storeExitedActivity(getApplicationContext(), this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The exit is stored again here as well as in onPause.
		PasswordRestartUtils.storeExitedActivity(getApplicationContext(), this);

		try {
			AnalyticsUtils.endSession(this);
		} catch (Exception e) {
			Log.e("BaseListActivity", e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before super.onDestroy, while the window still exists.
		Utils.ThemeProgressDialog.dismiss();

		super.onDestroy();

		// Drawables under R.id.RootView are unbound after the destroy.
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

	/**
	 * Picks up the layout's list each time the content is set; a press on an item goes to
	 * onListItemClick.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// The list is null when the layout has no android.R.id.list. getListView then returns
		// null, and setListAdapter needs a layout that has the list.
		mListView = (ListView) findViewById(android.R.id.list);
		if (mListView != null) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The parent is cast back to ListView to fit the ListActivity-style callback.
					onListItemClick((ListView) parent, view, position, id);
				}
			});
		}
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListAdapter(ListAdapter aAdapter) {
		getListView().setAdapter(aAdapter);
	}

	/**
	 * Does nothing by default; subclasses override it to act on item presses.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	public NavLeft getNavLeft() {
		return mNavLeft;
	}

	public void setNavLeft(NavLeft aNavLeft) {
		mNavLeft = aNavLeft;
	}

	@Override
	public void setTitle(CharSequence aTitle) {
		super.setTitle(aTitle);
		// Each title change re-applies the action bar setup, including the title font when
		// SlipConfig names one.
		setupActionBar();
	}

	@Override
	public void setTitle(int aTitle) {
		super.setTitle(aTitle);
		setupActionBar();
	}
}
