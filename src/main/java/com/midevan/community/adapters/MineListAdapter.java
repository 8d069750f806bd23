/*
 * Backs the "mine" screen list: row 0 is the user's profile, rows 1 to 5 are fixed items showing
 * counts from a DatasMineResponse, and then come a header plus rows for favorite groups when any
 * exist and a header plus rows for joined groups. Positions are derived from fixed constants plus
 * the sizes of the favorites and joined lists, and getItem, isEnabled, getItemViewType, getView
 * and createGroupView each repeat that arithmetic, so a change in one needs the same change in the
 * rest. onClick opens the group feed for group rows, and for fixed items either starts the
 * matching feed or shows a "nothing here" dialog when the count is zero.
 */
package com.midevan.community.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.EditProfileActivity;
import com.midevan.community.activity.GeneralFeedActivity;
import com.midevan.community.activity.MyMessagesActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.response.DatasMineResponse;
import com.midevan.community.util.Resources;
import com.midevan.community.util.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener when the constructor receives null for one.
 */
public class MineListAdapter implements ListAdapter, View.OnClickListener {

	private static final String TAG = MineListAdapter.class.getSimpleName();
	
	private static final int VIEW_TYPE_GROUP_NAME = 0;
	private static final int VIEW_TYPE_MINE_ITEM = 1;
	/**
	 * Profile, header and group rows share these ids with the fixed items; getViewTypeCount
	 * reports 2 or 3 of them.
	 */
	private static final int VIEW_TYPE_GROUP_ITEM = 2;

	// For indicating the position of each mine item
	public static final int POSITION_MINE_USER_PROFILE = 0;
	public static final int POSITION_MINE_ITEM_PRIVATE_MESSAGE = 1;
	public static final int POSITION_MINE_ITEM_POSTS = 2;
	public static final int POSITION_MINE_ITEM_REPLIES = 3;
	public static final int POSITION_MINE_ITEM_POLLS = 4;
	public static final int POSITION_MINE_ITEM_FAVORITES = 5;
	/**
	 * Positions 1 to 5 are the fixed items that getItem maps to title strings and getView builds
	 * with counts.
	 */
	public static final int POSITION_MINE_ITEMS_START = POSITION_MINE_ITEM_PRIVATE_MESSAGE;
	public static final int POSITION_MINE_ITEMS_END = POSITION_MINE_ITEM_FAVORITES;
	
	// For indicating the position of group name in the list.
	public static final int POSITION_GROUP_NAME_START = 6;
	/**
	 * With f favorites: 6 is the favorites header, 7 to 6+f are favorites, 7+f is the joined
	 * header and 8+f to 7+f+j are joined groups; for f=2 and j=3 that is 6, 7-8, 9 and 10-12.
	 * Without favorites: 6 is the joined header and 7 to 6+j the joined groups.
	 */
	public static final int POSITION_GROUP_ITEMS_START = 7;
		
	private Activity mActivity;
	private View.OnClickListener mOnClickListener;

	/**
	 * May be null; getCount, isEnabled, the counts in getView and getViewTypeCount check for that.
	 */
	private DatasMineResponse mMineResponse = null;

	public MineListAdapter(Activity aActivity,
							DatasMineResponse aMineResponse,
							View.OnClickListener aOnClickListener) {
		mActivity = aActivity;
		mMineResponse = aMineResponse;
		mOnClickListener = (aOnClickListener == null) ? this : aOnClickListener;
	}

	public MineListAdapter(Activity aActivity, DatasMineResponse aMineResponse) {
		this(aActivity, aMineResponse, null);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean bEnabled = true;
		
		// Fixed items 1 to 5 stay enabled; the profile row and everything after the fixed items
		// start disabled and only group rows are re-enabled.
		if ((position < POSITION_MINE_ITEM_PRIVATE_MESSAGE) || (position > POSITION_MINE_ITEM_FAVORITES)) {
			bEnabled = false;

			if (mMineResponse != null) {
				List<Group> favGroups = mMineResponse.getFavoriteGroups();
				List<Group> joinedGroups = mMineResponse.getJoinedGroups();

				if  ( (favGroups != null) && (favGroups.size() > 0) ) {
					// For f=2 and j=3 this enables 7, 8 and 10 to 12, leaving the headers at 6 and
					// 9 disabled.
					if ( ((position >= POSITION_GROUP_ITEMS_START)
						   && (position <= (POSITION_GROUP_ITEMS_START + favGroups.size() - 1)))
						  ||
						 ((joinedGroups != null) && (joinedGroups.size() > 0)
							&& (position >= (POSITION_GROUP_ITEMS_START + favGroups.size() + 1)
							    && (position <= (POSITION_GROUP_ITEMS_START + favGroups.size() + joinedGroups.size()))))
						) 
					{
						bEnabled = true;
					}
				} else {
					if ((position >= POSITION_GROUP_ITEMS_START)
					    && (position <= (POSITION_GROUP_ITEMS_START + joinedGroups.size() - 1))) {
						bEnabled = true;
					}
				}
			}
		}
		return bEnabled;
	}

	@Override
	public int getCount() {
		// Start with 6 rows for the profile row and the 5 mine items
		int count = 6;

		// The 6 fixed rows are always counted. A non-null joined list, and a favorites list with
		// groups (as getItem has it), add their own rows plus one header row. For example, f=2 and
		// j=3 give 6+3+4 = 13.
		if (mMineResponse != null) {
			List<Group> favGroups = mMineResponse.getFavoriteGroups();
			List<Group> joinedGroups = mMineResponse.getJoinedGroups();
			
			if ((favGroups != null) && (favGroups.size() > 0)) {
				count += favGroups.size() + 1;  // + 1 for the row "My Favorite Groups"
			} 
			if (joinedGroups != null) {
				count += joinedGroups.size() + 1; // + 1 for the row "My Other Joined Groups"
			} 
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (position >= POSITION_MINE_ITEMS_START && position <= POSITION_MINE_ITEMS_END) {
			switch (position) {
			case POSITION_MINE_ITEM_PRIVATE_MESSAGE:
				return mActivity.getString(R.string.private_messages);
			case POSITION_MINE_ITEM_POSTS:
				return mActivity.getString(R.string.posts_capitalized);
			case POSITION_MINE_ITEM_REPLIES:
				return mActivity.getString(R.string.replies_capitalized);
			case POSITION_MINE_ITEM_POLLS:
				return mActivity.getString(R.string.polls_capitalized);
			case POSITION_MINE_ITEM_FAVORITES:
				return mActivity.getString(R.string.favorites_capitalized);
			}
		} else {
			// Position 0 also lands in this branch; with favorites it matches nothing and returns
			// null.
			List<Group> favGroups = mMineResponse.getFavoriteGroups();
			List<Group> joinedGroups = mMineResponse.getJoinedGroups();

			if ((favGroups != null) && (favGroups.size() > 0)) { // There are Favorites Groups
				if (position == POSITION_GROUP_NAME_START) {
					return mActivity.getString(R.string.favorite_groups);
				} else if ((position >= POSITION_GROUP_ITEMS_START)
						   && (position <= (POSITION_GROUP_ITEMS_START + favGroups.size() - 1))) {
					return favGroups.get(position - POSITION_GROUP_ITEMS_START);    
				} else if (position == POSITION_GROUP_ITEMS_START + favGroups.size()) {
					return mActivity.getString(R.string.other_joined_groups);
				} else if ((position >= (POSITION_GROUP_ITEMS_START + favGroups.size() + 1)
							    && (position <= (POSITION_GROUP_ITEMS_START + favGroups.size() + joinedGroups.size())))) {
					return joinedGroups.get(position - (POSITION_GROUP_ITEMS_START + favGroups.size() + 1));
				} 
			} else { // no Favorites Groups
				if (position == POSITION_GROUP_NAME_START) {
					return mActivity.getString(R.string.other_joined_groups);
				} else if ((position >= POSITION_GROUP_ITEMS_START)
						   && (position <= (POSITION_GROUP_ITEMS_START + joinedGroups.size() - 1))) {
					return joinedGroups.get(position - POSITION_GROUP_ITEMS_START);    
				} 
			}
		}
		return null;

	}

	@Override
	public long getItemId(int position) {
		Object obj = getItem(position);
		// Non-group rows get negative ids from their position, e.g. position 3 gives -4, so each
		// such row has its own id.
		return (obj instanceof Group) ? ((Group)obj).getId() : (-1-position);
	}

	@Override
	public int getItemViewType(int position) {
	    int iType = VIEW_TYPE_GROUP_ITEM;
		Object obj = getItem(position);
		
		// The profile row at 0 has a null item and so reports the header type.
		if ((position < POSITION_MINE_ITEM_PRIVATE_MESSAGE) || (position > POSITION_MINE_ITEM_FAVORITES)) {
			iType =  (obj instanceof Group) ? VIEW_TYPE_GROUP_ITEM : VIEW_TYPE_GROUP_NAME;
		} else {
			iType =  VIEW_TYPE_MINE_ITEM;
		}
		return iType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The profile row is always inflated fresh; convertView is ignored for it.
		if (position == 0) {
			view = createUserProfileRow(parent);
		} else if ((position < POSITION_MINE_ITEM_PRIVATE_MESSAGE) || (position > POSITION_MINE_ITEM_FAVORITES)) {
			if (position == POSITION_GROUP_NAME_START) {
				// The header at 6 is favorites or joined depending on what getItem returns there.
				view = createGroupNameView(convertView, parent, mActivity.getString(R.string.favorite_groups).equals(getItem(position)) ? R.string.favorite_groups : R.string.other_joined_groups, null);
			} else {
				Object obj = getItem(position);
				if (obj instanceof Group) {
					Group group = (Group)obj;
					view = createGroupView(group, convertView, parent, position);
				} else {
					// The remaining non-group row after the fixed items is the joined header at
					// 7+f.
					view = createGroupNameView(convertView, parent, R.string.other_joined_groups, null);
				}
			}
		} else { // It's one of the 5 mine items
			switch (position) {
			case POSITION_MINE_ITEM_PRIVATE_MESSAGE:
				view = createMineItemView(convertView, parent, R.string.private_messages,
											 (mMineResponse != null) ? mMineResponse.getMyMessagesCount() : 0,
											 R.string.unread, position);
				break;		
			case POSITION_MINE_ITEM_POSTS:
				view = createMineItemView(convertView, parent, R.string.posts_capitalized,
											 (mMineResponse != null) ? mMineResponse.getMyPostsCount() : 0,
											 R.string.posts, position);
				break;		
			case POSITION_MINE_ITEM_REPLIES:
				view = createMineItemView(convertView, parent, R.string.replies_capitalized,
											 (mMineResponse != null) ? mMineResponse.getMyRepliesCount() : 0,
											 R.string.replies, position);
				break;		
			case POSITION_MINE_ITEM_POLLS:
				view = createMineItemView(convertView, parent, R.string.polls_capitalized,
											 (mMineResponse != null) ? mMineResponse.getMyPollsCount() : 0,
											 R.string.polls, position);
				break;		
			case POSITION_MINE_ITEM_FAVORITES:
				view = createMineItemView(convertView, parent, R.string.favorites_capitalized,
											 (mMineResponse != null) ? mMineResponse.getMyFavoritesCount() : 0,
											 R.string.favorites, position);
				break;		
			}
		}
		return view;

	}

	@Override
	public int getViewTypeCount() {
		// Reports 2 when no response is present and 3 otherwise.
		return (mMineResponse == null) ? 2 : 3;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Never empty, since the six fixed rows are always counted.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Not yet implemented
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Not yet implemented
	}
	
	private View createGroupNameView(View vGroupName, ViewGroup parent, int stringResId, Object tagObject) {
		// Always inflates a new header view; vGroupName and tagObject are not used.
		View itemView = mActivity.getLayoutInflater().inflate(R.layout.community_mine_activity_group_name, parent, false);
		TextView tvGroupName = (TextView)itemView.findViewById(R.id.tv_group_name);
		tvGroupName.setText(stringResId);
		return itemView;
	}

	private View createMineItemView(View vMineItem, ViewGroup parent, int titleStringResId, int count, int countTypeStringResId, int position) {
		MineItemViewHolder holder = null;
		ViewGroup groupItemView = null;

		if (vMineItem == null) {
			groupItemView = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.community_mine_activity_mine_item, parent, false);
			// The click listener is set only on newly inflated views; recycled ones keep theirs
			// along with their holder in the tag.
			groupItemView.setOnClickListener(mOnClickListener);
		} else {
			groupItemView = (ViewGroup)vMineItem;
			holder = (MineItemViewHolder)groupItemView.getTag();
		}
		
		// Adjust visibility of the bottom border. Hide it on the last row (POSITION_MINE_ITEM_FAVORITES).
		View vBottomBorder = groupItemView.findViewById(R.id.bottom_border);
		// Set on every bind because a recycled view may have come from the last fixed item with
		// its border hidden.
		vBottomBorder.setVisibility(position ==  MineListAdapter.POSITION_MINE_ITEM_FAVORITES ? View.GONE : View.VISIBLE);
		
		if (holder == null) {
			holder = new MineItemViewHolder();
			holder.tvItemTitle = (TextView) groupItemView.findViewById(R.id.tv_item_title);
			holder.tvCount = (TextView) groupItemView.findViewById(R.id.tv_count);
			holder.tvCountType = (TextView) groupItemView.findViewById(R.id.tv_count_type);
		} 
		
		// Stored so onClickMineItem can tell which fixed item was tapped.
		holder.position = position;
		holder.tvItemTitle.setText(titleStringResId);
		// Concatenating to a String avoids TextView.setText(int), which would read the count as a
		// resource id.
		holder.tvCount.setText(count + "");
		holder.tvCountType.setText(countTypeStringResId);
		
		groupItemView.setTag(holder);
		
		return groupItemView;
	}

	private View createUserProfileRow(ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.community_mine_profile_item, parent, false);
		
		TextView usernameTextView = (TextView)view.findViewById(R.id.username_text_view);
		// The name shown comes from shared preferences, not from the response.
		usernameTextView.setText(CommunitySharedPreferences.getUsername(mActivity));
		
		ImageView userIconImageView = (ImageView)view.findViewById(R.id.user_icon_image_view);
		CommonLib.ImageViewUtils.setViewImage(mActivity,
									userIconImageView,
									mMineResponse.getUserPhotoUrl(),
									Resources.getDefaultUserPhoto(),
									Resources.getDefaultUserPhotoWidth());
		
		Button settingsButton = (Button)view.findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Settings opens the profile editor as a new activity.
				mActivity.startActivity(new Intent(mActivity, EditProfileActivity.class));
			}
		});
		
		return view;
	}

	private View createGroupView(Group group, View convertView, ViewGroup parent, int position) {
		View groupView = CommonLib.createGroupFeedItemView(mActivity.getLayoutInflater(),
															group,
															parent,
															mActivity,
															mOnClickListener,
															3,
															convertView);
		View vBottomBorder = groupView.findViewById(R.id.bottom_border);
		
		// A group followed by a header row, or the very last row, has its bottom border hidden.
		if (position < getCount() - 1 ) {
			Object obj = getItem(position + 1);
			if (!(obj instanceof Group)) {
				vBottomBorder.setVisibility(View.GONE);
			}
		} else if (position == getCount() - 1) {
			vBottomBorder.setVisibility(View.GONE);
		}		
		return groupView;
	}
	
	/**
	 * These count getters read the response directly, with no null check.
	 */
	public int getMyPostsCount() {
		return mMineResponse.getMyPostsCount();
	}
	
	public int getMyRepliesCount() {
		return mMineResponse.getMyRepliesCount();
	}
	
	public int getMyPollsCount() {
		return mMineResponse.getMyPollsCount();
	}
	
	public int getMyFavoritesCount() {
		return mMineResponse.getMyFavoritesCount();
	}

	@Override
	public void onClick(View view) {
		Object tagObj = view.getTag();
		if (tagObj instanceof CommonLib.GroupFeedViewHolder) {
			CommonLib.GroupFeedViewHolder viewHolder = (CommonLib.GroupFeedViewHolder)tagObj;
			GeneralFeedActivity.callGeneralFeedActivityForGroup(mActivity, viewHolder.getGroup());
		} else if (tagObj instanceof MineItemViewHolder) {
			onClickMineItem((MineItemViewHolder)tagObj);
		} else {
			// Views with any other tag are only logged.
			Log.e(TAG, "onClick unknown object: " + view.getTag());
		}
	}
	
	
	private void onClickMineItem(MineItemViewHolder aHolder) {
		// The position stored in the holder at bind time picks the action.
		switch (aHolder.position) {
		case MineListAdapter.POSITION_MINE_ITEM_PRIVATE_MESSAGE:
			// Messages open regardless of their count.
			MyMessagesActivity.callMyMessagesActivityWithoutLeftNav(mActivity);
			break;

		case MineListAdapter.POSITION_MINE_ITEM_POSTS:
			// A zero count shows a dialog instead of opening an empty feed.
			if (getMyPostsCount() == 0) {
				showError(mActivity, R.string.posts_capitalized);
			} else {
				GeneralFeedActivity.callGeneralFeedActivityForMyPosts(mActivity); 
			}
			break;

		case MineListAdapter.POSITION_MINE_ITEM_REPLIES:
			if (getMyRepliesCount() == 0) {
				showError(mActivity, R.string.replies_capitalized);
			} else {
				GeneralFeedActivity.callGeneralFeedActivityForMyReplies(mActivity); 
			}
			break;

		case MineListAdapter.POSITION_MINE_ITEM_POLLS:
			if (getMyPollsCount() == 0) {
				showError(mActivity, R.string.polls_capitalized);
			} else {
				GeneralFeedActivity.callGeneralFeedActivityForMyPolls(mActivity); 
			}
			break;

		case MineListAdapter.POSITION_MINE_ITEM_FAVORITES:
			if (getMyFavoritesCount() == 0) {
				showError(mActivity, R.string.favorites_capitalized);
			} else {
				GeneralFeedActivity.callGeneralFeedActivityForMyFavorites(mActivity); 
			}
			break;
		}
	}
	
	/**
	 * The title is formatted without an explicit locale, and this annotation silences the lint
	 * warning for that.
	 */
	@SuppressLint("DefaultLocale")
	private void showError(Context aContext, int aTypeResId) {
		String messageType = aContext.getString(aTypeResId);
		String dialogTitle = String.format(aContext.getString(R.string.no_message_format), messageType);
		// The body uses the lowercased item name, both formatted and lowercased in the device's
		// default locale.
		String dialogBody = String.format(Locale.getDefault(), aContext.getString(R.string.no_message_description_format), messageType.toLowerCase(Locale.getDefault()));

		Utils.ThemeAlertDialog.show(aContext, dialogTitle, dialogBody);
	}
	
	public static class MineItemViewHolder {
		/**
		 * Public so click handling can read which fixed item the view was bound to; the text views
		 * are cached to skip repeated lookups.
		 */
		public int position;
		TextView tvItemTitle;
		TextView tvCount;
		TextView tvCountType;
	}
}
