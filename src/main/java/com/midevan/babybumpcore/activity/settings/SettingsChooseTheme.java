/*
 * Lets the user page through themes in a ViewPager backed by a FragmentPagerAdapter. The adapter
 * creates one ChooseThemeFragment per theme index and takes the page count from ThemeUtils. The
 * adapter records the fragment the pager treats as primary in setPrimaryItem. The page-change
 * listener hands the newly selected position to that recorded fragment. Settings starts this
 * screen for result with request code 900.
 */
package com.midevan.babybumpcore.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.fragment.ChooseThemeFragment;
import com.midevan.babybumpcore.util.ThemeUtils;

public class SettingsChooseTheme extends BabyBumpBaseActivity {

	
	private ViewPager mViewPager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_choose_theme);
		setTitle(R.string.choose_theme);
		
		initControls();
	}
	
	
	protected void initControls() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new ChooseThemeAdapter(getSupportFragmentManager(), this));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	    	 
            @Override
            public void onPageSelected(int position) {
            	// The new position goes to whichever fragment setPrimaryItem last recorded; the
            	// fragment is not looked up by position.
            	ChooseThemeAdapter chooseThemeAdapter = (ChooseThemeAdapter) mViewPager.getAdapter();
            	ChooseThemeFragment currentChooseThemeFragment = chooseThemeAdapter.getCurrentFragment();
            	currentChooseThemeFragment.updateUIForThemePosition(position);
            }
            
        });
	}
	
	
	
	
	/**
	 * Supplies one theme fragment per page and keeps a reference to the current primary page.
	 */
	private class ChooseThemeAdapter extends FragmentPagerAdapter {

		private int[] mThemeNames = { R.string.theme_pink, R.string.theme_blue, R.string.theme_spring,
			R.string.theme_winter, R.string.theme_fall, R.string.theme_purple, R.string.theme_grey, R.string.theme_summer };
		
		private ChooseThemeFragment mCurrentFragment;
		private Context mContext;
		
		
		public ChooseThemeAdapter(FragmentManager fragmentManager, Context aContext) {
			super(fragmentManager);
			
			mContext = aContext;
		}
		
		
		@Override
		public Fragment getItem(int position) {
			ChooseThemeFragment chooseThemeFragment = null;
			
			// Each fragment receives its page index and the name ThemeUtils gives for that index.
			// FragmentPagerAdapter calls getItem only when it holds no fragment for the position
			// yet.
			chooseThemeFragment = ChooseThemeFragment.newInstance(position, ThemeUtils.getThemeName(mContext, position));
			
			return chooseThemeFragment;
		} 
		
		
		
		@Override
		public int getCount() {
			// The number of pages comes from ThemeUtils.getNumThemes.
			return ThemeUtils.getNumThemes();
		}
		
		
		public void setPrimaryItem(ViewGroup container, int position, Object object) {

			// remember the fragment that is currently shown
		  if (getCurrentFragment() != object) {
			  mCurrentFragment = (ChooseThemeFragment)object;
		  }
		  super.setPrimaryItem(container, position, object);
		}
		
		public ChooseThemeFragment getCurrentFragment(){
		  return mCurrentFragment;
		}
		
	}
}
