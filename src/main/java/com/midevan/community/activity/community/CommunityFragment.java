/*
 * A Fragment-hosted version of the two-tab groups screen. Once the host activity exists, it clears
 * the stored last-picked flag. Given a connection, it then builds a SlidingTabLayout above a
 * ViewPager inside CommunityRootView, with a child-managed adapter serving a
 * CategorizedGroupsFragment and a MineFragment. PageChangeListener records the chosen page and
 * swaps list visibility. onResume reads the stored choice back and moves a logged-in user to the
 * Mine page. The fragment also adds a search action that opens a search-all feed for the submitted
 * query.
 */
package com.midevan.community.activity.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.midevan.community.R;
import com.midevan.community.activity.GeneralFeedActivity;
import com.midevan.community.activity.categorized_groups.CategorizedGroupsFragment;
import com.midevan.community.activity.mine.MineFragment;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.ui.SlidingTabLayout;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.ViewUtils;

public class CommunityFragment extends Fragment {
    protected CategorizedGroupsFragment mCategorizedGroupsFragment;
    protected MineFragment mMineFragment;
    protected ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Always default to being on Categorized Groups */
        Prefs.putBoolean(getActivity(), "lastPickedMine", false);

        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This mirrors initUI's connectivity condition, under which mViewPager is created.
        if (InternetUtils.isInternetAvailable(getActivity())) {
            // The Handler is created on the main thread, so the task runs there about 100 ms
            // later. It switches to page 1 only when the stored last-picked flag is true and the
            // user is logged in.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    boolean lastPickedMine = CommunitySharedPreferences.getLastPickedMine(getActivity());
                    if (lastPickedMine && CommunitySharedPreferences.isLoggedIn(getActivity())) {
                        switchToMineTab();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onDestroyView() {
        // CommunityRootView comes from the layout inflated in onCreateView, so it is found here
        // even when initUI built nothing inside it.
        ViewUtils.unbindDrawables(getView().findViewById(R.id.CommunityRootView), true);
        super.onDestroyView();
    }

    @SuppressWarnings("ConstantConditions")
    private void initUI() {
        if (InternetUtils.isInternetAvailable(getActivity())) {
            getActivity().setTitle(R.string.groups);

            // getView() returns the layout from onCreateView, which exists by onActivityCreated;
            // the tab strip and pager are appended to it below.
            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.CommunityRootView);

            mCategorizedGroupsFragment = new CategorizedGroupsFragment();
            mMineFragment = new MineFragment();

            mViewPager = new ViewPager(getActivity());
            mViewPager.setId(R.id.pager);
            // The child fragment manager nests the page fragments inside this fragment rather than
            // in the activity; FragmentPagerAdapter places them in the container whose id was set
            // just above.
            mViewPager.setAdapter(new CategorizedGroupsFragmentAdapter(getChildFragmentManager(), getActivity(), mCategorizedGroupsFragment, mMineFragment));

            SlidingTabLayout slidingTabLayout = new SlidingTabLayout(getActivity());
            slidingTabLayout.setId(R.id.sliding_tabs);
            // Indicator and tab text both use the theme's colorAccent, resolved again on each
            // call; dividers are opaque white, matching the strip's white background set below.
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                    return typedValue.data;
                }

                @Override
                public int getDividerColor(int position) {
                    return 0xFFFFFFFF;
                }

                @Override
                public int getTextColor() {
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                    return typedValue.data;
                }
            });
            slidingTabLayout.setViewPager(mViewPager);
            slidingTabLayout.setBackgroundColor(0xFFFFFFFF);
            slidingTabLayout.setOnPageChangeListener(new PageChangeListener());

            linearLayout.addView(slidingTabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Without a connection, the host activity's content is replaced by a no-internet view,
            // and the fragments, pager and tabs stay null.
            ViewUtils.setContentViewNoInternet(getActivity(), getClass());
        }
    }

    /**
     * A fixed two-page adapter: position 0 returns the categorized-groups instance titled
     * R.string.all, and any other position returns the Mine instance titled R.string.mine.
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
            // Invalidating rebuilds the menu, which calls onCreateOptionsMenu again and
            // re-inflates the search action and its listener.
            getActivity().supportInvalidateOptionsMenu();
            if (position == 0) {
                CommunitySharedPreferences.setLastPickedMine(getActivity(), false);

                // isAdded guards each getListView call, since the adapter creates page fragments
                // only when the pager needs them. Selecting page 1 hides the groups list, shows
                // the Mine list and refreshes it.
                if (mMineFragment.isAdded()) {
                    mMineFragment.getListView().setVisibility(View.INVISIBLE);
                }
                if (mCategorizedGroupsFragment.isAdded()) {
                    mCategorizedGroupsFragment.getListView().setVisibility(View.VISIBLE);
                }
            } else {
                CommunitySharedPreferences.setLastPickedMine(getActivity(), true);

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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On submit, the raw query goes to GeneralFeedActivity as a search across everything, and
        // returning true marks it handled. Text changes return false, leaving them to SearchView's
        // default behaviour.
        inflater.inflate(R.menu.categorized_groups_activity_actions, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getString(R.string.search_all));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                GeneralFeedActivity.callGeneralFeedActivityForSearchAll(getActivity(), query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void switchToMineTab() {
        // Index 1 is MineFragment per the adapter's getItem; mViewPager exists only if initUI
        // found a connection.
        mViewPager.setCurrentItem(1);
    }
}
