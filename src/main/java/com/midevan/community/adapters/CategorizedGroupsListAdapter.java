/*
 * Flattens a categorized-groups response into one list: each category name becomes a header row
 * followed by the groups whose category name equals it, and a footer row is appended while the
 * bottom margin is positive. getItem walks categories and groups on every call to map a position
 * to a header String, a Group or the footer, and getCount, getItemId, getItemViewType, isEnabled
 * and getView all rely on that mapping. Group rows open the group feed and the editor's search
 * action opens a search-all feed, unless other listeners are supplied. A "Find Groups" button on
 * the first header or the second row reports to the CategorizedGroupsListener.
 */
package com.midevan.community.adapters;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.BaseListActivity;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.GeneralFeedActivity;
import com.midevan.community.interfaces.CategorizedGroupsListener;
import com.midevan.community.model.Group;
import com.midevan.community.model.response.CategorizedGroupsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click and editor-action listener whenever a constructor receives null for
 * either one.
 */
public class CategorizedGroupsListAdapter implements
	ListAdapter, View.OnClickListener, TextView.OnEditorActionListener {
	
	private static final int VIEW_TYPE_GROUP = 0;
	private static final int VIEW_TYPE_CATEGORY_HEADER = 1;
	/**
	 * Counted by getViewTypeCount only while the bottom margin is positive, so the ids in use
	 * always stay below the reported count.
	 */
	private static final int VIEW_TYPE_FOOTER = 2;
	
	private Activity mActivity;
	/**
	 * Set only by the first constructor; getListView falls back to it when the activity is neither
	 * a ListActivity nor a BaseListActivity.
	 */
	private ListView mListView;
	private List<Group> mGroups;
	private List<String> mGroupCategories;
	private View.OnClickListener mOnClickListener;
	private TextView.OnEditorActionListener mOnEditorActionListener;
	private CategorizedGroupsListener mCategorizedGroupsListener;
	
	/*
	 * Bottom margin of the list; a footer row is added while this is positive
	 */
	private int mBottomMarginHeight = 80;
	
	public CategorizedGroupsListAdapter(Activity aActivity,
										ListView aListView,
										CategorizedGroupsResponse aCategorizedGroupsResponse,
										View.OnClickListener aOnClickListener,
										TextView.OnEditorActionListener aOnEditorActionListener,
										CategorizedGroupsListener categorizedGroupsListener) {
		mActivity = aActivity;
		mListView = aListView;
		// Both lists are copied into new ArrayLists, so later changes to the response do not alter
		// the rows; each stays null when the response or that list is null, which leaves getCount
		// with only the footer and makes isEmpty true.
		mGroupCategories = (aCategorizedGroupsResponse != null && aCategorizedGroupsResponse.getGroupCategoriesPopulated() != null) ? 
							new ArrayList<String>(aCategorizedGroupsResponse.getGroupCategoriesPopulated()) : null;
		mGroups = (aCategorizedGroupsResponse != null && aCategorizedGroupsResponse.getGroups() != null) ? 
				new ArrayList<Group>(aCategorizedGroupsResponse.getGroups()) : null;
		mOnClickListener = (aOnClickListener == null) ? this : aOnClickListener;
		mOnEditorActionListener = (aOnEditorActionListener == null) ? this : aOnEditorActionListener;
		mCategorizedGroupsListener = categorizedGroupsListener;
	}
	
	/**
	 * Leaves mListView null, so getListView must get the list view from the activity.
	 */
	public CategorizedGroupsListAdapter(BaseListActivity aActivity,
										CategorizedGroupsResponse aCategorizedGroupsResponse,
										View.OnClickListener aOnClickListener,
										TextView.OnEditorActionListener aOnEditorActionListener,
										CategorizedGroupsListener categorizedGroupsListener) {
		mActivity = aActivity;
		mGroupCategories = (aCategorizedGroupsResponse != null && aCategorizedGroupsResponse.getGroupCategoriesPopulated() != null) ? 
							new ArrayList<String>(aCategorizedGroupsResponse.getGroupCategoriesPopulated()) : null;
		mGroups = (aCategorizedGroupsResponse != null && aCategorizedGroupsResponse.getGroups() != null) ? 
				new ArrayList<Group>(aCategorizedGroupsResponse.getGroups()) : null;
		mOnClickListener = (aOnClickListener == null) ? this : aOnClickListener;
		mOnEditorActionListener = (aOnEditorActionListener == null) ? this : aOnEditorActionListener;
		mCategorizedGroupsListener = categorizedGroupsListener;
	}

	public CategorizedGroupsListAdapter(BaseListActivity aActivity,
			CategorizedGroupsResponse aCategorizedGroupsResponse) {
			// Passing null listeners makes the adapter handle clicks and searches itself, and no
			// listener is told about "Find Groups" presses.
			this(aActivity, aCategorizedGroupsResponse, null, null, null);
	}
	
	private ListView getListView() {
		ListView lv =
				(mActivity instanceof android.app.ListActivity) ?
				((android.app.ListActivity)mActivity).getListView() :
				((mActivity instanceof BaseListActivity) ? ((BaseListActivity)mActivity).getListView() : mListView);
		return lv;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bHandled = false;
		// Only the search action is consumed; returning false for any other action lets the editor
		// apply its default behaviour.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// The keyboard is dismissed before the search feed is started, using the editor's
			// window token.
			hideSoftInput(v);
			GeneralFeedActivity.callGeneralFeedActivityForSearchAll(mActivity, v.getEditableText().toString()); 
			
			bHandled = true;
		}
		return bHandled;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// Only views tagged with a GroupFeedViewHolder react, so taps on headers and the footer do
		// nothing here.
		if (tag instanceof CommonLib.GroupFeedViewHolder) {
			CommonLib.GroupFeedViewHolder viewHolder = (CommonLib.GroupFeedViewHolder)view.getTag();
			// On click of the group, go to the group feed
			GeneralFeedActivity.callGeneralFeedActivityForGroup(mActivity, viewHolder.getGroup());
		}
	}

	private void hideSoftInput(View view) {
		InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Return false so category header items are not clickable
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Headers, the footer (both Strings) and unmapped positions (null) are disabled; only
		// group rows can be selected.
		return getItem(position) instanceof Group;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = 0;
		// The footer row is counted first and getItem places it at the last position, getCount() -
		// 1.
		if (mBottomMarginHeight > 0) { // Extra row for the bottom margin
			count++;
		}

		if (mGroupCategories != null && mGroups != null) {
			// This sum matches the rows getItem yields when each group's category name appears
			// once in the category list; for example 2 categories and 3 groups give 2 + 3 + 1
			// footer = 6 rows.
			count += (mGroupCategories.size() + mGroups.size());
		}
		
		return count;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// The footer check comes first so the walk below never has to account for it.
		if (mBottomMarginHeight > 0 && position == getCount() - 1) {
			return "Bottom Footer";
		} else {	
			int pos = 0;
			// Positions are assigned in order: for categories ["A","B"] and groups g1(A), g2(B),
			// g3(A) this gives 0 "A", 1 g1, 2 g3, 3 "B", 4 g2, 5 footer; each call costs
			// categories times groups comparisons.
			for (int group = 0; group < mGroupCategories.size(); group++) {
				String categoryName = mGroupCategories.get(group);
				if (pos == position) {
					return categoryName;
				}
				pos++;
				
				for (Group g : mGroups) {
					// Groups of this category follow its header
					if (g.getCategoryName().equals(categoryName)) {
						if (pos == position) {
							return g;
						}
						pos++;
					}
				}
			}
			// Positions beyond every header and matching group return null.
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		if (mBottomMarginHeight > 0 && position == getCount() - 1) {
			return -2; // The footer is -2
		}
		
		Object obj = getItem(position);
		
		if (obj instanceof Group) {
			return ((Group)obj).getId();
		} else {
			// Header ids are the category's index in the list, so the first header has id 0; a
			// null item yields -1 from indexOf.
			return mGroupCategories.indexOf(obj);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		if (mBottomMarginHeight > 0 && position == getCount() - 1) {
			return VIEW_TYPE_FOOTER;
		}
		
		Object obj = getItem(position);
		
		if (obj instanceof Group) {
			return VIEW_TYPE_GROUP;
		} else {
			// Anything that is not a Group, including null, is treated as a header.
			return VIEW_TYPE_CATEGORY_HEADER;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		
		if (mBottomMarginHeight > 0 && position == getCount() - 1) {
			// The footer view is inflated anew on every call; convertView is not reused for it.
			view = createBottomMarginView(parent);
		} else {
			Object obj = getItem(position);
			
			if (obj instanceof Group) {
				Group group = (Group)obj;
				view = createGroupView(group, convertView, parent, position);
			
				// Category headers look wrong if there's a list item with visible bottom
				// border above the category header!
				int nextPos = position + 1;
				// The next row being a header or the footer hides this group's bottom border, so
				// the last group of each category and the last group before the footer show no
				// border.
				if (nextPos <= getCount() && !(getItem(nextPos) instanceof Group)) {
					view.findViewById(R.id.bottom_border).setVisibility(View.GONE);
				}
			} else {
				String categoryName = (String)obj;
				// convertView can be reused here because getItemViewType keeps header views
				// separate from group views.
				view = createCategoryHeaderView(categoryName, convertView, parent, position);
			}
		}
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return (mBottomMarginHeight > 0) ? 3 : 2; // Group, Category Header, and Footer
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// True only when a list is null; non-null but empty lists still report not empty.
		return mGroups == null || mGroupCategories == null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Not yet implemented
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Not yet implemented
	}

	private View createCategoryHeaderView(String categoryName, View convertView, ViewGroup parent, int position) {
		// A recycled header view is reused as is; otherwise the header layout is inflated without
		// attaching it to the parent.
		View v = (convertView != null) ? convertView : mActivity.getLayoutInflater().inflate(R.layout.community_category_name, parent, false);
		TextView categoryTitle = (TextView)v.findViewById(R.id.title);
		categoryTitle.setText(categoryName);
		
		final Button findGroupsButton = (Button)v.findViewById(R.id.find_groups_button);
		// Position 0 is always the first header, so the button appears only there; recycled
		// headers at other positions get it hidden again.
		if (position == 0) {
			findGroupsButton.setVisibility(View.VISIBLE);
			findGroupsButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (mCategorizedGroupsListener != null) {
						mCategorizedGroupsListener.findGroupsPressed();
					}
				}
			});
		} else {
			findGroupsButton.setVisibility(View.GONE);
		}
	
		return v;
	}
	
	private View createGroupView(Group group, View convertView, ViewGroup parent, int position) {
		View v = CommonLib.createGroupFeedItemView(mActivity.getLayoutInflater(),
													group,
													parent,
													mActivity,
													mOnClickListener,
													3,
													convertView);
		
		// Show the "Find Groups" button only on the second row
		final Button findGroupsButton = (Button)v.findViewById(R.id.find_groups_button);
		// Position 1 is the first group under the first header; the null check lets the shared
		// group layout come without this button.
		if (findGroupsButton != null && position == 1) {
			findGroupsButton.setVisibility(View.VISIBLE);
			findGroupsButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (mCategorizedGroupsListener != null) {
						mCategorizedGroupsListener.findGroupsPressed();
					}
				}
			});
		} else if (findGroupsButton != null) {
			findGroupsButton.setVisibility(View.GONE);
		}
		
		return v;
	}

	private View createBottomMarginView(ViewGroup parent) {
		return mActivity.getLayoutInflater().inflate(R.layout.community_empty_footer, parent, false);
	}
}
