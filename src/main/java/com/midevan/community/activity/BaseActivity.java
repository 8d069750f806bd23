/*
 * Shared lifecycle base for the community screens. On create it either sets up the support action
 * bar or removes the title. On create, start and resume it re-registers itself as the active
 * activity and refreshes the app parameters used for HTTP calls. Resume, pause and stop bracket
 * the analytics sessions and record the exited activity, so that a password can be required on
 * return. The drawer layout, drawer toggle and left navigation come in only through setters, and
 * the toggle is synced only when one has been supplied.
 */
package com.midevan.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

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

@SuppressLint("Registered")
public class BaseActivity extends ActionBarActivity {

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavLeft mNavLeft;
	
	/**
	 * Home finishes the screen only when the action bar shows the up arrow and the activity was
	 * not launched with FLAG_ACTIVITY_CLEAR_TOP. setupActionBar enables the arrow under the same
	 * condition, so a screen opened through callCategorizedGroupsActivityClearTop opens the left
	 * slider instead. Every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				
				// When home is pressed, finish the activity unless it was a ClearTop
				
				ActionBar actionBar = getSupportActionBar();
				
				if (actionBar != null) {
					
					int displayOptions = actionBar.getDisplayOptions();
					
					boolean hasBackButton = (displayOptions & ActionBar.DISPLAY_HOME_AS_UP) == ActionBar.DISPLAY_HOME_AS_UP;
					
					Intent thisActivity = getIntent();
					boolean isClearTop = (thisActivity.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
					
					if (hasBackButton && !isClearTop) {
						finish();
					} else {
						
						// Open the left slider instead
						SliderRelativeLayout.onClickLeft(this);
						
					}
					
				} else {
					
					// Open the left slider instead
					SliderRelativeLayout.onClickLeft(this);
					
				}									
				
				break;
				
			default:
				
				result = super.onOptionsItemSelected(item);
				
				break;
		}
		
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if (SlipConfig.hasActionBar()) {
			setupActionBar();
		} else {
			// The no-title feature has to be requested before any content view is set, so it is
			// done here in onCreate.
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// Register as the active activity
		ViewUtils.setActiveActivity(this);
		
		// Clear the image loading queue when an activity is loaded
		CommonLib.ImageViewUtils.Queue.clear();
		
		// A failure while setting app parameters is only logged so the activity still comes up;
		// the same guarded call runs again in onStart and onResume.
		try { 
			
			CommunityHttpUtils.setAppParams(this);
		
		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		}
		
	}
	
	public boolean hasActionBar() {
		
		return true;
		
	}
	
	/**
	 * Runs from onCreate and again from both setTitle overrides, so each title change reapplies
	 * the display options and the title font. When there is no action bar it still colors the
	 * status bar.
	 */
	public void setupActionBar() {
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			
			Intent thisActivity = getIntent();
			boolean isClearTop = (thisActivity.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			
			if (!isClearTop) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			
			actionBar.setHomeButtonEnabled(true);
				
			if (SlipConfig.getActionbarTitleFontName() != null) {
				
				ViewUtils.setupActionBarTitleFont(this, getSupportActionBar()); 
				
			}
			
		}
		
		// Window.setStatusBarColor exists only from API 21, hence the version check; the color
		// comes from the theme's statusBarBackground attribute.
		if (Build.VERSION.SDK_INT >= 21) {
			if (getWindow() != null) {
				getWindow().setStatusBarColor(ViewUtils.colorFromThemeAttribute(this, R.attr.statusBarBackground));
			}
		}
		
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        
		// syncState runs only after some caller has supplied a toggle through setDrawerToggle, so
		// its indicator matches the drawer state restored during creation.
		if (SlipConfig.hasActionBar()) {
			if (mDrawerToggle != null) {
				mDrawerToggle.syncState();
			}
		}
		
        super.onPostCreate(savedInstanceState);
        
    }
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		// This gets done here AND in on create
		ViewUtils.setActiveActivity(this);
		
		// Start analytics session
		try { 
			
			AnalyticsUtils.startSession(this);
		
		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		}
		
		try { 
			
			CommunityHttpUtils.setAppParams(this);
		
		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		}
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		AnalyticsUtils.onResume(this);
		
		// This is being done here AND on start
		ViewUtils.setActiveActivity(this);
		
		// Show / hide ad
		ViewUtils.updateAdView(this);
		
		ViewUtils.fixBackgroundTile(this);
		
		try { 
			
			CommunityHttpUtils.setAppParams(this);
		
		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		}
		
		// Activate Facebook app events
		try {
			
			// Catches Throwable rather than Exception, so errors thrown by the Facebook SDK are
			// logged instead of ending onResume.
			AppEventsLogger.activateApp(getApplicationContext(), SlipConfig.getFacebookApiKey());
			
		} catch (Throwable t) { 
			
			Log.e("BaseActivity", t.getMessage(), t);
			
		}
		
		// Ask for the password if necessary
		PasswordRestartUtils.requirePasswordIfNecessary(getApplicationContext(), this);
		
	}
	
	/**
	 * The exited activity is also stored in onPause, which runs before this, so it is recorded on
	 * every pause even when the activity never stops.
	 */
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Save state
		PasswordRestartUtils.storeExitedActivity(getApplicationContext(), this);
		
		// End analytics session
		try { 
			
			AnalyticsUtils.endSession(this);

		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		}
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		AnalyticsUtils.onPause(this);
		
		// Save state
		PasswordRestartUtils.storeExitedActivity(getApplicationContext(), this);
		
	}

	@Override
	protected void onDestroy() {
		
		// Dismiss any open progress dialog
		Utils.ThemeProgressDialog.dismiss();
		
		super.onDestroy();
		
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
		
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        
		super.onConfigurationChanged(newConfig);
        
		if (SlipConfig.hasActionBar()) {
	        // Pass any configuration change to the drawer toggles
	        if (mDrawerToggle != null) { 
	        	mDrawerToggle.onConfigurationChanged(newConfig);
	        } 
		}
        
    }
	
	public DrawerLayout getDrawerLayout() {	
		return mDrawerLayout;
	}

	public void setDrawerLayout(DrawerLayout mDrawerLayout) {	
		this.mDrawerLayout = mDrawerLayout;
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}

	public void setDrawerToggle(ActionBarDrawerToggle mDrawerToggle) {	
		this.mDrawerToggle = mDrawerToggle;
	}
	
	public NavLeft getNavLeft() {	
		return mNavLeft;
	}

	public void setNavLeft(NavLeft aNavLeft) {
		this.mNavLeft = aNavLeft;
	}
	
	/**
	 * Both setTitle overloads rerun setupActionBar after setting the title, whatever SlipConfig
	 * reports about the action bar.
	 */
	@Override
	public void setTitle(CharSequence aTitle) {
		
		super.setTitle(aTitle);
		
		setupActionBar();
		
	}
	
	@Override
	public void setTitle(int aTitle) {
		
		super.setTitle(aTitle);
		
		setupActionBar();
		
	}

}
