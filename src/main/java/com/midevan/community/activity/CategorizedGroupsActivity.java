/*
 * Shows groups in two swipeable tabs, ALL (CategorizedGroupsFragment) and MINE (MineFragment),
 * using a ViewPager and a SlidingTabLayout added to the layout's RootView. Without internet it
 * shows a no-connection view and builds no pager. The page-change listener saves which tab was
 * picked last and switches which list is visible. onResume reads that choice back and, after 100
 * ms, moves logged-in users to MINE. Static helpers start the screen plainly, with CLEAR_TOP, or
 * with an extra for the left navigation, and the options menu adds a search box.
 */
package com.midevan.community.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.midevan.community.R;
import com.midevan.community.activity.categorized_groups.CategorizedGroupsFragment;
import com.midevan.community.activity.mine.MineFragment;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.ui.SlidingTabLayout;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class CategorizedGroupsActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener {
	
	protected static final String EVENTID = "Categorized Groups";
	
	protected ViewPager mViewPager;
	protected MineFragment mMineFragment;
	protected CategorizedGroupsFragment mCategorizedGroupsFragment;

	public static void callCategorizedGroupsActivity(Context context) {
		Intent intent = new Intent(context, CategorizedGroupsActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, BaseActivity hides the up arrow and home opens the left
	 * slider. onBackPressed treats this launch as a push notification because the flags equal
	 * exactly this value.
	 */
	public static void callCategorizedGroupsActivityClearTop(Context context) {
		Intent intent = new Intent(context, CategorizedGroupsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * The boolean extra travels in the intent that setPressedLeftNav passes to
	 * SlipConfig.isNavLeft.
	 */
	public static void callCategorizedGroupsActivityWithoutLeftNav(Context context) {
		Intent intent = new Intent(context, CategorizedGroupsActivity.class);
		intent.putExtra("NavBaseIntentDoNotShowLeftNav", true);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Apply theme
		setTheme(Utils.getCurrentTheme(this));
		
		// Every creation writes false under "lastPickedMine" through Prefs before the UI is built.
		Prefs.putBoolean(this, "lastPickedMine", false);
		
		initUI();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		setPressedLeftNav();
		
		if (InternetUtils.isInternetAvailable(this)) {
			
            Handler pause = new Handler();
            
            // The check is posted with a 100 ms delay, so it runs on the main thread after
            // onResume returns. It is scheduled only when internet is available, the same
            // condition under which initUI builds the mViewPager that switchToMineTab uses.
            pause.postDelayed(new Runnable() {
    
                public void run() {	
                	
                	// After a short delay, switch to the MINE tab if it was last picked and the user is logged in
            		boolean lastPickedMine = CommunitySharedPreferences.getLastPickedMine(CategorizedGroupsActivity.this);
            				
            		if (lastPickedMine && CommunitySharedPreferences.isLoggedIn(CategorizedGroupsActivity.this)) {
            			// Switch tab
            	    	switchToMineTab();
            		}	
                	  
                }
    
            }, 100L);
            
		}
		
	}
	
	private void initUI() {
		
		if (InternetUtils.isInternetAvailable(this)) {

			ViewUtils.setContentView(this, R.layout.community_categorized_groups_activity);
			
			setTitle(R.string.groups);;
			
			LinearLayout rootLayout = (LinearLayout) findViewById(R.id.RootView);
			
			// Create fragments
			
			// Reuse fragments restored by the fragment manager, if any
			Fragment restoredAll = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
			// FragmentPagerAdapter tags each fragment it adds as "android:switcher:" plus the
			// container id and the position, here positions 0 and 1. After recreation the fragment
			// manager restores those fragments, and the adapter reuses them without calling
			// getItem. Taking them here keeps both fields pointing at the attached fragments
			// rather than at new ones that were never added, whose isAdded checks would fail.
			Fragment restoredMine = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
			mCategorizedGroupsFragment = restoredAll instanceof CategorizedGroupsFragment ? (CategorizedGroupsFragment) restoredAll : new CategorizedGroupsFragment();
			mMineFragment = restoredMine instanceof MineFragment ? (MineFragment) restoredMine : new MineFragment();
			
			// Create view pager for the fragments
			
	        mViewPager = new ViewPager(this);
	        // The pager needs the R.id.pager id before the adapter is set, because the adapter
	        // attaches fragments into its container by id and the restore tags above embed that
	        // id.
	        mViewPager.setId(R.id.pager);
	        
	        CategorizedGroupsFragmentAdapter adapter = new CategorizedGroupsFragmentAdapter(getSupportFragmentManager(), this, mCategorizedGroupsFragment, mMineFragment);
	        
	        mViewPager.setAdapter(adapter);

	        SlidingTabLayout slidingTabLayout = new SlidingTabLayout(this);
	        slidingTabLayout.setId(R.id.sliding_tabs);
	        slidingTabLayout.setViewPager(mViewPager);
	        slidingTabLayout.setBackgroundColor(ViewUtils.colorFromThemeAttribute(this, R.attr.actionBarBackground));
	        
	        // Set the pagechange listener
	        
	        slidingTabLayout.setOnPageChangeListener(new PageChangeListener());
	        
	        rootLayout.addView(slidingTabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        rootLayout.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        
		} else {
			
			// Root View
			ViewUtils.setContentViewNoInternet(this, this.getClass());
			
		}
		
	}
	
	private void setPressedLeftNav() {
		
		// Marks the groups item of the left navigation as pressed only when SlipConfig.isNavLeft
		// accepts this layout together with the launch intent.
		if (SlipConfig.isNavLeft(R.layout.community_categorized_groups_activity, getIntent())) {
			SlipConfig.getNavLeft(this).setPressedGroups(this);
		}
		
	}
	
	@Override
	protected void onDestroy() {	
		
		super.onDestroy();
		
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
		
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  
		// Handles only a successful result with request code 27, by opening EditProfileActivity;
		// any other result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 27:
	
					// Go edit profile
					startActivity(new Intent(this, EditProfileActivity.class));
					
					break;
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		// This is an equality test, not a bit test, so it is true only when the launch flags are
		// exactly FLAG_ACTIVITY_CLEAR_TOP. ViewUtils.warnOnBack decides whether onConfirmedBack
		// runs, and only that callback performs the real back navigation.
		boolean isPushNotification = getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP;
		
		ViewUtils.warnOnBack(isPushNotification, this, new ViewUtils.ConfirmedBack() {
			public void onConfirmedBack() {
				CategorizedGroupsActivity.super.onBackPressed();
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.categorized_groups_activity_actions, menu);
		
	    MenuItem searchItem = menu.findItem(R.id.search);
	    
	    SearchView searchView = (SearchView) searchItem.getActionView();
        
	    searchView.setQueryHint(getString(R.string.search_all));
	    
	    // Submitting opens GeneralFeedActivity for a search across everything and returns true to
	    // mark the query handled. Text changes return false, so SearchView keeps its default
	    // handling.
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
            	
            	GeneralFeedActivity.callGeneralFeedActivityForSearchAll(CategorizedGroupsActivity.this, query);

                return true;
            }

            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
		
		return super.onCreateOptionsMenu(menu);
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog that reports to this listener closes the screen.
		finish();
	}
	
	/**
	 * The clicked view's tag must be a CommonLib.GroupFeedViewHolder, whose group decides which
	 * feed opens.
	 */
	@Override
	public void onClick(View view) {
		
		// Get the tag
		CommonLib.GroupFeedViewHolder groupFeedViewHolder = ((CommonLib.GroupFeedViewHolder) view.getTag());
		
		// Open the group's feed
		GeneralFeedActivity.callGeneralFeedActivityForGroup(this, groupFeedViewHolder.group);
		
	}

	// Updates the fragments' list visibility when the tab changes
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Position 0 is ALL and any other position is MINE, matching the adapter. A list is
		 * touched only when its fragment isAdded, because getListView needs the fragment's view.
		 * Invalidating the menu makes onCreateOptionsMenu build it again.
		 */
		@Override
		public void onPageSelected(int position) {
			
			// Invalidate the options menu
			supportInvalidateOptionsMenu();
			
			if (position == 0) {
		    	
		    	// Remember that the ALL tab was picked last
		    	CommunitySharedPreferences.setLastPickedMine(CategorizedGroupsActivity.this, false);
		    	
		    	// Hide the MINE list and show the ALL list
		    	if (mMineFragment.isAdded()) {
		    		mMineFragment.getListView().setVisibility(View.INVISIBLE);
		    	}
	
		    	if (mCategorizedGroupsFragment.isAdded()) {

			    	mCategorizedGroupsFragment.getListView().setVisibility(View.VISIBLE);

		    	}
	
		    } else {
		    	
		    	// Remember that the MINE tab was picked last
		    	CommunitySharedPreferences.setLastPickedMine(CategorizedGroupsActivity.this, true);
		    	
		    	// Hide the ALL list and show the MINE list
		    	if (mCategorizedGroupsFragment.isAdded()) {
		    		
			    	mCategorizedGroupsFragment.getListView().setVisibility(View.INVISIBLE);
			    	
		    	}
	
		    	if (mMineFragment.isAdded()) {
		    		
			    	mMineFragment.getListView().setVisibility(View.VISIBLE);
			    	
		    		// Refresh to ensure latest changes
		    		mMineFragment.refresh();
		    		
		    	}
	
		    }
			
		}
		
	}

	// Fragment pager adapter
	private static class CategorizedGroupsFragmentAdapter extends FragmentPagerAdapter {
		
		private CategorizedGroupsFragment mCategorizedGroupsFragment;
		private MineFragment mMineFragment;
		private Context mContext;

		/**
		 * Holds the two fragment instances chosen in initUI and returns them by position, so the
		 * adapter never creates a fragment; mContext supplies the tab titles.
		 */
		public CategorizedGroupsFragmentAdapter(FragmentManager fm, Context context, CategorizedGroupsFragment categorizedGroupsFragment, MineFragment mineFragment) {
			super(fm);
			
			mContext = context;
			mCategorizedGroupsFragment = categorizedGroupsFragment;
			mMineFragment = mineFragment;
			
		}

		@Override
		public int getCount() {
			// Two pages, positions 0 and 1: the same positions used in the restore tags in initUI
			// and by switchToMineTab.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment listFragment;
			
			// Any position other than 0 returns the MINE fragment.
			if (position == 0) {
				listFragment = mCategorizedGroupsFragment;
			} else {
				listFragment = mMineFragment;
			}
			
			return listFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			
			if (position == 0) {
				title = mContext.getString(R.string.all);
			} else {
				title = mContext.getString(R.string.mine);
			}	
			
			return title;
		}

	}
	
	/**
	 * Moves the pager to page 1, which the adapter maps to MINE. mViewPager is set only when
	 * initUI took the internet branch.
	 */
	private void switchToMineTab() {

		// Switch tab
		mViewPager.setCurrentItem(1);

	}

}
