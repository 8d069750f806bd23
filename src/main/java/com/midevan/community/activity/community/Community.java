/*
 * Builds a two-page tabbed groups screen on a host FragmentActivity. onCreate applies the theme
 * and clears the stored last-picked flag. Then, if a connection is available, initUI lays out a
 * SlidingTabLayout above a ViewPager whose adapter serves a CategorizedGroupsFragment at page 0
 * and a MineFragment at page 1. Without a connection, the activity shows a no-internet view
 * instead. PageChangeListener handles page changes: it records the chosen page, rebuilds the
 * options menu and swaps which page's list is visible.
 */
package com.midevan.community.activity.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.midevan.community.R;
import com.midevan.community.activity.categorized_groups.CategorizedGroupsFragment;
import com.midevan.community.activity.mine.MineFragment;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.ui.SlidingTabLayout;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class Community {
    protected FragmentActivity mActivity;
    protected Fragment mFragment;
    protected CategorizedGroupsFragment mCategorizedGroupsFragment;
    protected MineFragment mMineFragment;
    protected ViewPager mViewPager;

    public Community(FragmentActivity activity) {
        mActivity = activity;
    }

    public Community(FragmentActivity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before initUI inflates any layout, so the views use its attributes,
        // such as the actionBarBackground read for the tab strip below.
        mActivity.setTheme(Utils.getCurrentTheme(mActivity));

        /* Always default to being on Categorized Groups */
        Prefs.putBoolean(mActivity, "lastPickedMine", false);

        initUI();
    }

    private void initUI() {
        // The fragments, pager and tabs are built only with a connection; otherwise
        // mCategorizedGroupsFragment, mMineFragment and mViewPager stay null.
        if (InternetUtils.isInternetAvailable(mActivity)) {
            ViewUtils.setContentView(mActivity, R.layout.community_categorized_groups_activity);
            mActivity.setTitle(R.string.groups);

            LinearLayout linearLayout;

            // RootView is looked up only after setContentView, since it exists only once that
            // layout is inflated.
            linearLayout = (LinearLayout) mActivity.findViewById(R.id.RootView);

            mCategorizedGroupsFragment = new CategorizedGroupsFragment();
            mMineFragment = new MineFragment();

            mViewPager = new ViewPager(mActivity);
            // FragmentPagerAdapter adds each page fragment into the container that has the pager's
            // id, so the id must be set before the adapter creates pages.
            mViewPager.setId(R.id.pager);
            mViewPager.setAdapter(new CategorizedGroupsFragmentAdapter(mActivity.getSupportFragmentManager(), mActivity, mCategorizedGroupsFragment, mMineFragment));

            SlidingTabLayout slidingTabLayout = new SlidingTabLayout(mActivity);
            slidingTabLayout.setId(R.id.sliding_tabs);
            slidingTabLayout.setViewPager(mViewPager);
            slidingTabLayout.setBackgroundColor(ViewUtils.colorFromThemeAttribute(mActivity, R.attr.actionBarBackground));
            slidingTabLayout.setOnPageChangeListener(new PageChangeListener());

            // The tab strip is added first, so it comes before the pager in the LinearLayout; it
            // takes its content height while the pager gets MATCH_PARENT.
            linearLayout.addView(slidingTabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            ViewUtils.setContentViewNoInternet(mActivity, getClass());
        }
    }

    /**
     * A fixed two-page adapter that returns the two instances it was given rather than creating
     * new ones; FragmentPagerAdapter calls getItem only when the manager holds no fragment for
     * that position yet.
     */
    private static class CategorizedGroupsFragmentAdapter extends FragmentPagerAdapter {
        private Context mContext;
        private CategorizedGroupsFragment mCategorizedGroupsFragment;
        private MineFragment mMineFragment;

        public CategorizedGroupsFragmentAdapter(FragmentManager fm, Context context, CategorizedGroupsFragment categorizedGroupsFragment, MineFragment mineFragment) {
            super(fm);
            mContext = context;
            mCategorizedGroupsFragment = categorizedGroupsFragment;
            mMineFragment = mineFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return (position == 0) ? mCategorizedGroupsFragment : mMineFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled R.string.all; any other position, here only 1, is titled
            // R.string.mine.
            return (position == 0) ? mContext.getString(R.string.all) : mContext.getString(R.string.mine);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            // Invalidating makes the activity rebuild its options menu for the newly shown page.
            mActivity.supportInvalidateOptionsMenu();
            if (position == 0) {
                CommunitySharedPreferences.setLastPickedMine(mActivity, false);

                // A page fragment is added only once the adapter has created it, so isAdded guards
                // each getListView call. Selecting page 1 also refreshes MineFragment every time.
                if (mMineFragment.isAdded()) {
                    mMineFragment.getListView().setVisibility(View.INVISIBLE);
                }
                if (mCategorizedGroupsFragment.isAdded()) {
                    mCategorizedGroupsFragment.getListView().setVisibility(View.VISIBLE);
                }
            } else {
                CommunitySharedPreferences.setLastPickedMine(mActivity, true);

                if (mCategorizedGroupsFragment.isAdded()) {
                    mCategorizedGroupsFragment.getListView().setVisibility(View.INVISIBLE);
                }
                if (mMineFragment.isAdded()) {
                    mMineFragment.getListView().setVisibility(View.VISIBLE);
                    mMineFragment.refresh();
                }
            }
        }
    }
}
