/*
 * Lets the user browse and search community groups, filtered by public or private membership and
 * ordered by popularity or alphabetically, with results loaded one page at a time. A filter
 * toggle, a submitted search or the first resume calls resetGroupSearchPage, which clears the
 * list, bumps a generation counter and sends an ApiAsyncTask search for page 1. A successful
 * response goes through handleGroupSearchResponseFromServer to updateUI, which merges new groups
 * by id, advances mCurrentPage and rebuilds the adapter. The adapter adds a trailing load-more row
 * while pages remain, and building that row clicks it itself, so scrolling to the end fetches the
 * next page.
 */
package com.midevan.community.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.midevan.community.R;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.response.GroupsSearchResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.PrefsManager;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the filter toggles, the load-more button and every group row, and
 * as the cancel listener that closes the screen.
 */
public class MoreGroupsActivity extends BaseListActivity implements DialogInterface.OnCancelListener, View.OnClickListener {

	// Saved Preferences
	private static final String LAST_PICKED_MEMBERSHIP_TYPE = "lastPickedMembershipType";
	/**
	 * Preference keys that keep the last chosen filter and order between visits;
	 * initGroupSearchPage reads them back.
	 */
	private static final String LAST_PICKED_GROUP_ORDER_TYPE = "lastPickedGroupOrderType";

	/**
	 * Filter values passed to the search call; group rows read a separate membership field in
	 * which 2 also occurs.
	 */
	private static final int GROUP_MEMBERSHIP_TYPE_PUBLIC = 0;
	private static final int GROUP_MEMBERSHIP_TYPE_PRIVATE = 1;

	/**
	 * Chooses which string resource becomes the lowercase order parameter of the search request.
	 */
	private static final int GROUP_ORDER_TYPE_POPULAR = 0;
	private static final int GROUP_ORDER_TYPE_ALPHA = 1;

	// UI State
	private ToggleButton mBnPublic;
	private ToggleButton mBnPrivate;
	private ToggleButton mBnPopular;
	private ToggleButton mBnAlpha;
	/**
	 * Reassigned every time the adapter inflates a load-more row, so it refers to the newest one.
	 */
	private Button mBnLoadMore;

	// State
	private int mCurrentPage;
	private int mMembershipType;
	private int mGroupOrderType;
	/**
	 * Null until a query is submitted; null or empty both mean an unfiltered search and no
	 * empty-result dialog.
	 */
	private String searchTerm;
	// Bumped on every restart, so responses from an earlier search can be told apart.
	private int mSearchGeneration;
	// The page most recently requested from the server.
	private int mPendingPage;
	/**
	 * Static, so it holds the latest response for every instance of this screen; the adapter's
	 * getCount reads its page count.
	 */
	private static GroupsSearchResponse mGroupsSearchResponse = null;
	/**
	 * Groups from all loaded pages in arrival order, with no id repeated; a reset swaps in a new
	 * list.
	 */
	private List<Group> mGroups = new ArrayList<Group>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));
		setTitle(R.string.more_groups);

		// Offline, no toggles are looked up, so they stay null; setMembershipType and
		// setGroupOrderType check for that.
		if (InternetUtils.isInternetAvailable(this)) {
			ViewUtils.setContentViewWithGCRetry(this, R.layout.community_more_groups_activity);

			fetchReferenceToViews();
			setListeners();
		} else {
			ViewUtils.setContentViewNoInternet(this,  MoreGroupsActivity.this.getClass());
		}
		// Makes the next onResume run initGroupSearchPage, which loads saved filters and fetches
		// page 1.
		CommunitySharedPreferences.setReloadMoreGroups(this, true);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more_groups_activity_actions, menu);

		// Configure the SearchView
		MenuItem searchItem = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(getString(R.string.search_for_groups));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String arg0) {
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				//
				// Submitting a query restarts the search with that term
				//
				searchTerm = query;
				
				// Force close keyboard
	            InputMethodManager inputManager =  (InputMethodManager)  MoreGroupsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

				// Starts again from page 1 with the new term and the current filters.
				resetGroupSearchPage();
				return true;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.create) {
			if(CommunitySharedPreferences.isLoggedIn(this)) {
				// Request code 500 is the create-group result; code 2 below is sign-in, which
				// onActivityResult follows with group creation.
				startActivityForResult(new Intent(this, CreateGroupActivity.class), 500);
			}else {
				SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_create_group), 2);
			}
			
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (InternetUtils.isInternetAvailable(this)) {
			// The flag is cleared before the search starts, so later resumes only rebuild the list
			// from groups already loaded.
			if (CommunitySharedPreferences.getReloadMoreGroups(this)) {
				CommunitySharedPreferences.setReloadMoreGroups(this, false);
				initGroupSearchPage();
			}else {
				// irrespectively make sure the UI has some initial state
				setMembershipType(mMembershipType);
				setGroupOrderType(mGroupOrderType);
				initializeListView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressBar();
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled sign-in or creation does nothing.
		if(resultCode == -1) {
			if (requestCode == 2) {
				startActivityForResult(new Intent(this, CreateGroupActivity.class), 500);
			}else if (requestCode == 500) {
				// A missing extra gives 0, which is read as no group created, so no info screen
				// opens.
				int groupId = data.getIntExtra("groupId", 0);
				if(groupId != 0) {
					// after successful creation we bring the user right to the group info screen
					GroupInfoActivity.callGroupInfoActivity(this, groupId);
				}
			}
		}
	}

	// --------------------------------------------------
	//
	// DialogInterface.OnCancelListener Implementation
	//
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog that uses this listener closes the whole screen.
		finish();
	}

	//
	// View.onClickListener Implementation
	//
	public void onClick(View view) {
		if (view.getId() == R.id.bn_public) {
			// Clicking the active option does nothing, which stops a second reset and request;
			// choosing the other option saves it and restarts the search.
			if (mMembershipType != GROUP_MEMBERSHIP_TYPE_PUBLIC) {
				mBnPublic.setChecked(true);
				mBnPrivate.setChecked(false);
				mMembershipType = GROUP_MEMBERSHIP_TYPE_PUBLIC;
				PrefsManager.put(getApplicationContext(), LAST_PICKED_MEMBERSHIP_TYPE, mMembershipType);
				resetGroupSearchPage();
			}

		}else if (view.getId() == R.id.bn_private) {
			if (mMembershipType != GROUP_MEMBERSHIP_TYPE_PRIVATE) {
				mBnPrivate.setChecked(true);
				mBnPublic.setChecked(false);
				mMembershipType = GROUP_MEMBERSHIP_TYPE_PRIVATE;
				PrefsManager.put(getApplicationContext(), LAST_PICKED_MEMBERSHIP_TYPE, mMembershipType);
				resetGroupSearchPage();
			}

		}else if (view.getId() == R.id.bn_popular) {
			if (mGroupOrderType != GROUP_ORDER_TYPE_POPULAR) {
				mBnPopular.setChecked(true);
				mBnAlpha.setChecked(false);
				mGroupOrderType = GROUP_ORDER_TYPE_POPULAR;
				PrefsManager.put(getApplicationContext(), LAST_PICKED_GROUP_ORDER_TYPE, mGroupOrderType);
				resetGroupSearchPage();
			}

		}else if (view.getId() == R.id.bn_alpha) {
			if (mGroupOrderType != GROUP_ORDER_TYPE_ALPHA) {
				mBnAlpha.setChecked(true);
				mBnPopular.setChecked(false);
				mGroupOrderType = GROUP_ORDER_TYPE_ALPHA;
				PrefsManager.put(getApplicationContext(), LAST_PICKED_GROUP_ORDER_TYPE, mGroupOrderType);
				resetGroupSearchPage();
			}

		}else if (view.getId() == R.id.bn_load_more) {
			// Asks for page mCurrentPage + 1 without clearing the list; the result is appended.
			makeGroupSearchRequestToServer(this);
		}else {
			// Any other click comes from a group row, whose tag is the view holder filled in
			// getGroupView.
			CommonLib.GroupFeedViewHolder holder = (CommonLib.GroupFeedViewHolder) view.getTag();
			Group group = holder.getGroup(); 
			if(group.isAccessible()) {
				GeneralFeedActivity.callGeneralFeedActivityForGroup(this, holder.getGroup());
			}else {
				GroupInfoActivity.callGroupInfoActivity(this, group.getId());
			}
		}
	}


	//
	// Initializers
	//		

	private void fetchReferenceToViews() {
		mBnPublic = (ToggleButton) findViewById(R.id.bn_public);
		mBnPrivate = (ToggleButton) findViewById(R.id.bn_private);
		mBnPopular = (ToggleButton) findViewById(R.id.bn_popular);
		mBnAlpha = (ToggleButton) findViewById(R.id.bn_alpha);
		// Defaults for a fresh layout; setMembershipType and setGroupOrderType overwrite them with
		// the saved choices.
		mBnPublic.setChecked(true);
		mBnPopular.setChecked(true);

		// Aesthetics
		getListView().setCacheColorHint(0);
		getListView().setDividerHeight(1);
		getListView().setDivider(null);
	}

	private void setListeners() {
		mBnPublic.setOnClickListener(this);
		mBnPrivate.setOnClickListener(this);
		mBnPopular.setOnClickListener(this);
		mBnAlpha.setOnClickListener(this);
	}

	//
	// Backend Requests & Initialize List View
	//		

	private void addNewGroups(List<Group> newGroups) {
		// Keeps the first copy of each id, so a group that moves between pages while paging is not
		// shown twice; each check scans the whole list.
		boolean addFlag;
		for (Group newGroup : newGroups) {
			addFlag = true;
			for (Group group : mGroups) {
				if (group.getId() == newGroup.getId()) {
					addFlag = false;
					break;
				}
			}
			if (addFlag) {
				mGroups.add(newGroup);
			}
		}
	}

	private void updateUI() {

		List<Group> newGroups;
		newGroups = mGroupsSearchResponse.getGroups();
		
		// The dialog shows only for a real search term; the page counter still advances below.
		if(searchTerm != null && searchTerm.length() > 0 && newGroups.size() <= 0) {
			showNoGroupsDialog();
		}
		
		addNewGroups(newGroups);
		// Counts pages received, including empty ones; after page 1 arrives it is 1, and the
		// adapter and auto-load compare against it.
		mCurrentPage++;

		setMembershipType(mMembershipType);
		setGroupOrderType(mGroupOrderType);
		initializeListView();
	}

	/**
	 * Rebuilds the adapter from mGroups and, once two or more pages are loaded, puts the list back
	 * at its old scroll offset.
	 */
	protected void initializeListView() {
		int viewPos = 0;
		int viewPosOff = 0;

		// Remember where we are on the list
		if (mCurrentPage > 1) {
			// Records the first visible row and its pixel offset, e.g. row 14 at -30, so that
			// after the new adapter is set the list is scrolled back there and does not jump to
			// the top.
			viewPos = getListView().getFirstVisiblePosition();
			View initView = getListView().getChildAt(0);
			viewPosOff = (initView == null) ? 0 : initView.getTop();
		}

		// Set Adapter
		setListAdapter(new MoreGroupsListAdapter(mGroups));

		if (mCurrentPage > 1) {
			getListView().setSelectionFromTop(viewPos, viewPosOff);
		}
	}

	private void initGroupSearchPage() {
		// Order defaults to popular and membership to public when nothing has been saved.
		mGroupOrderType = PrefsManager.getInt(getApplicationContext(), LAST_PICKED_GROUP_ORDER_TYPE, GROUP_ORDER_TYPE_POPULAR);
		mMembershipType = PrefsManager.getInt(getApplicationContext(), LAST_PICKED_MEMBERSHIP_TYPE, GROUP_MEMBERSHIP_TYPE_PUBLIC);
		resetGroupSearchPage();
	}

	private void resetGroupSearchPage() {
		// Counter and list must be cleared before the request, because the request asks for page
		// mCurrentPage + 1 and the response is merged into mGroups.
		mCurrentPage = 0;
		mGroups = new ArrayList<Group>();
		setMembershipType(mMembershipType);
		setGroupOrderType(mGroupOrderType);
		// Any request still in flight now has an older generation, and its response is dropped.
		mSearchGeneration++;
		makeGroupSearchRequestToServer(this);
	}

	private void setMembershipType(int aMembershipType) {
		if (mBnPublic != null && mBnPrivate != null) {
			boolean on = (aMembershipType == GROUP_MEMBERSHIP_TYPE_PUBLIC);
			mBnPublic.setChecked(on);
			mBnPrivate.setChecked(!on);
		}
	}

	private void setGroupOrderType(int aGroupOrderType) {
		if (mBnPopular != null && mBnAlpha != null) {
			boolean on = (aGroupOrderType == GROUP_ORDER_TYPE_POPULAR);
			mBnPopular.setChecked(on);
			mBnAlpha.setChecked(!on);
		}
	}

	// requests the next page of group search results
	@SuppressLint("DefaultLocale")
	private void makeGroupSearchRequestToServer(Context aContext) {

		final String searchQuery = (searchTerm == null)?"":searchTerm;
		// Captured by the task, so the callback can compare it with the live counter once the
		// response arrives.
		final int generation = mSearchGeneration;
		// Marks this page as in flight; e.g. with mCurrentPage 2 it becomes 3, and until updateUI
		// raises mCurrentPage to 3 the load-more row will not click again.
		mPendingPage = mCurrentPage + 1;
		final String order = getString((mGroupOrderType == GROUP_ORDER_TYPE_POPULAR)?R.string.popular:R.string.alpha).toLowerCase(Locale.ENGLISH);

		new ApiAsyncTask(aContext) {
			@Override
			protected ApiResponse doInBackground(Void... aParams) {
				// Runs in the background and reads the fields at that moment, not values captured
				// when the request was built.
				return ApiProxy.RESTGroup.search(order, mCurrentPage + 1, mMembershipType, searchQuery);
			}
			@Override
			protected void onPostSuccess(Object aObject) {
				// Example: a reset raises the generation from 1 to 2 while page 3 of the old
				// search is loading; that response carries 1 and is ignored.
				if (generation == mSearchGeneration) {
					handleGroupSearchResponseFromServer((GroupsSearchResponse) aObject);
				}
			}
		}.execute();
	}
	/**
	 * Saves the response where the adapter can read its page count, then merges it into the list.
	 */
	private void handleGroupSearchResponseFromServer(GroupsSearchResponse aGroupsSearchResponse) {
		mGroupsSearchResponse = aGroupsSearchResponse;
		updateUI();
	}
	
	//
	// Adapter - Handling Groups and Load More separately 
	//		
	private class MoreGroupsListAdapter extends BaseAdapter {

		/**
		 * Copies the list, so later changes to mGroups do not alter rows until a new adapter is
		 * set.
		 */
		private List<Group> shallowCopyGroups = new ArrayList<Group>();

		public MoreGroupsListAdapter(List<Group> aGroups) {
			shallowCopyGroups = new ArrayList<Group>(aGroups);
		}

		@Override
		public int getCount() {
			// With no groups there is no load-more row either, so an empty first page leaves the
			// list blank.
			if(shallowCopyGroups.size() == 0) {
				return 0;
			}

			// One extra row while pages remain: with 20 groups, mCurrentPage 1 and 3 pages, the
			// count is 21.
			return (mCurrentPage < mGroupsSearchResponse.getNumPages()) ?
					shallowCopyGroups.size() + 1 :
						shallowCopyGroups.size();
		}

		@Override
		public Object getItem(int position) {
			// The extra last position is the load-more row, which has no group and id 0.
			if (position == shallowCopyGroups.size()) {
				return null;
			}
			return shallowCopyGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			if (position == shallowCopyGroups.size()) {
				return 0;
			}
			return shallowCopyGroups.get(position).getId();
		}

		// builds and returns the moreRow or Group Row
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The size check keeps position 0 of an empty list from being taken as the load-more
			// row.
			return (position == shallowCopyGroups.size() && shallowCopyGroups.size() > 0) ?
					getMoreView(parent) : getGroupView(position, convertView, parent);
		}

		// Returns the MoreRowView
		private View getMoreView(ViewGroup parent) {
			ViewGroup moreRow = (ViewGroup) getLayoutInflater().inflate(R.layout.community_more_row_clear, parent, false);
			mBnLoadMore = (Button) moreRow.findViewById(R.id.bn_load_more);
			mBnLoadMore.setOnClickListener(MoreGroupsActivity.this);

			// The click is posted rather than run at once, so the request starts after the row is
			// built.
			runOnUiThread(new Runnable() {
				// queue up a touch automatically to load more data     
				@Override
				public void run() {
					// True only when the last request has already been answered, so showing this
					// row repeatedly sends one request per page.
					if (mPendingPage != mCurrentPage + 1) {
						mBnLoadMore.performClick();
					}
				}
			});

			return moreRow;
		}

		// Returns the Group View
		private View getGroupView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.community_group_feed_item_flat_rect, parent, false);
				convertView.setOnClickListener(MoreGroupsActivity.this);
			}

			// The holder is built once for each inflated view and kept as its tag, so recycled
			// rows skip the findViewById calls.
			CommonLib.GroupFeedViewHolder viewHolder = (CommonLib.GroupFeedViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new CommonLib.GroupFeedViewHolder();
				viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
				viewHolder.tvPostCount = (TextView) convertView.findViewById(R.id.tv_group_post_count);
				viewHolder.tvMemberCount = (TextView) convertView.findViewById(R.id.tv_group_member_count);
				viewHolder.tvGroupType = (TextView) convertView.findViewById(R.id.tv_group_type);
			}

			Group group = null;
			// Guards against positions past the copy; the view is then returned unbound but still
			// tagged.
			if (shallowCopyGroups != null && position < shallowCopyGroups.size()) {
				group = shallowCopyGroups.get(position);
				if (group != null && viewHolder.tvGroupName != null) {
					viewHolder.group = group;
					viewHolder.tvGroupName.setText(group.getName());
					viewHolder.tvPostCount.setText("" + group.getPostsCount());
					viewHolder.tvMemberCount.setText("" + group.getMembershipsCount());
					// Server membership types: 2 shows as secret, 1 as private and any other value
					// as public.
					if (group.getMembershipType() == 2) {
						viewHolder.tvGroupType.setText(R.string.secret);
					}else if (group.getMembershipType() == 1) {
						viewHolder.tvGroupType.setText(R.string.grouptype_private);
					}else {
						viewHolder.tvGroupType.setText(R.string.grouptype_public);
					}
				}
			}
			// Tagging every row is what lets onClick read the group from the clicked view.
			convertView.setTag(viewHolder);

			// then load photo view using a helper
			if (group != null) {
				// The default drawable stands in while the thumbnail URL loads or when it has
				// none.
				CommonLib.ImageViewUtils.setViewImage(MoreGroupsActivity.this, (ImageView) convertView.findViewById(R.id.iv_thumbnail), group.getGroupPhotoThumbnailUrl(), R.drawable.group_photo_default, 666);
			}

			return convertView;
		}
	}
	
	
	// Dismiss any progress dialog still showing
	private void dismissProgressBar() {
		// Called from onDestroy before the superclass, so a progress dialog still showing when the
		// screen is destroyed is dismissed.
		Utils.ThemeProgressDialog.dismiss();
	}
	
	/**
	 * Plain alert with an OK button that only dismisses it; the list behind it still updates.
	 */
	private void showNoGroupsDialog() {
		Utils.getAlertDialogBuilder(MoreGroupsActivity.this).setTitle(R.string.no_groups_found)
				.setMessage(R.string.no_groups_found_description).setPositiveButton(R.string.ok, null).create().show();
	}
}
