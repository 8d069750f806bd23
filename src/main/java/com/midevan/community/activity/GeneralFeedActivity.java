/*
 * Shows a paged, pull-to-refresh list of posts, polls, photo posts and replies for one of several
 * feed kinds: a group (with an all/posts/polls/photos filter), a search across all groups or
 * within one, the signed-in user's own items, another user's items, or a custom URL. The static
 * launchers write the feed kind, group id, search phrase or URL into the application's
 * StaticStorage, and getIntentInfo reads them back in onCreate. requestNextGroupFeedPage picks one
 * ApiAsyncTask fetcher per kind and asks for page mCurrentPage + 1. Every fetcher ends in
 * handleFeedResultsResponseFromServer, which merges new items and advances the page counter.
 * isLoadingFeed allows one outstanding request at a time, and resetGroupFeedPage clears the list
 * and starts again from page 1.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.adapters.GeneralFeedRecyclerAdapter;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.response.CategorizedGroupsResponse;
import com.midevan.community.model.response.GeneralFeedResponse;
import com.midevan.community.model.response.MyRepliesResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityViewUtils;
import com.midevan.community.util.Filename;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.PhotoUtils;
import com.midevan.community.util.SlipCacheUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;
import com.cocosw.bottomsheet.BottomSheet;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener four times over: cancelling a dialog finishes it, taps on
 * tagged feed rows and the invite button come to onClick, the search key of a text field comes to
 * onEditorAction, and pull-to-refresh comes to onRefresh.
 */
public class GeneralFeedActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, TextView.OnEditorActionListener, SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "GeneralFeedActivity";
	/**
	 * Key of the intent extra holding the screen title; getIntentInfo reads it only for the USERS
	 * feed kind.
	 */
	public static String INTENT_EXTRA_NAME__TITLE = "Title";
	/**
	 * Defines a user's group feed type.
	 */
	public enum GroupFeedType {
		NONE,
		GROUP("all"), //$NON-NLS-1$
		GROUP_POSTS("posts"), //$NON-NLS-1$
		GROUP_POLLS("polls"), //$NON-NLS-1$
		GROUP_PHOTOS("photo_posts"), //$NON-NLS-1$
		USERS,
        SEARCH_ALL_RESULTS,
        SEARCH_GROUP_RESULTS,
        MY_POSTS,
        MY_REPLIES,
        MY_POLLS,
        MY_PHOTOS,
        MY_VIDEOS,
        MY_MILESTONES,
        MY_FAVORITES, 
        CUSTOM_URL, 
        USER_POSTS_AND_POLLS,
		USER_REPLIES;
		/**
		 * Filter path sent to ApiProxy.getGroupFeed. Only GROUP, GROUP_POSTS, GROUP_POLLS and
		 * GROUP_PHOTOS ever reach getGroupFeed, and those four carry real paths. Every other
		 * constant is routed to its own fetcher.
		 */
		private String urlString;

		GroupFeedType(String aUrlString) {
			urlString = aUrlString;
		}
		
		/**
		 * Constants declared without an argument get "undefined". That string is never sent,
		 * because their feeds do not go through getGroupFeed.
		 */
		GroupFeedType() {
            urlString = "undefined";
        }

		public String getUrlString() {
			return urlString;
		}
	};
	
	
	//Intent
	public static final int INTENT__GENERAL_FEED__REQUEST_CODE__CREATE_NEW_POLL         = 2000;
	
	// Activity flow
	private static final String GENERAL_FEED_STATIC_STORAGE_FEED_TYPE = "GeneralFeed-feedType"; //$NON-NLS-1$
	/**
	 * Keys in the application-wide StaticStorage. The static launchers write them before starting
	 * the activity, and getIntentInfo reads them back. They live in the application object, so
	 * each launch overwrites what the previous one left.
	 */
	private static final String GENERAL_FEED_STATIC_STORAGE_CUSTOM_URL = "GeneralFeed-customUrl"; //$NON-NLS-1$
	private static final String GENERAL_FEED_STATIC_STORAGE_SEARCH_PHRASE = "GeneralFeed-searchPhrase"; //$NON-NLS-1$
	private static final String GENERAL_FEED_STATIC_STORAGE_GROUP_ID = "GeneralFeed-groupId"; //$NON-NLS-1$

	protected boolean mByAgeFirst = true;
	/**
	 * For USER_POSTS_AND_POLLS and USER_REPLIES this holds a user id rather than a group id. The
	 * launchers store the user id under the group-id key, and the user fetchers pass this field as
	 * that id.
	 */
	protected int mGroupId;
	protected String mSearchPhrase;
	protected String mCustomURL;
	protected int mMonthsMin;
	protected int mMonthsMax;
	/**
	 * Chooses the fetcher in requestNextGroupFeedPage, the visible menu items and the add button.
	 * The filter menu changes it among the four group kinds.
	 */
	protected GroupFeedType mFeedType;
	protected int mLayoutOverride;
    protected boolean mIncludeSearchBar;
	protected String mTitle;
	protected Group mGroup;
	/**
	 * Count of pages already shown: 0 after a reset and 1 once the first response has been shown.
	 * Requests always ask for mCurrentPage + 1.
	 */
	protected int mCurrentPage;
	/**
	 * Latest response handed to updateUI. A null value there means the request failed, and the
	 * no-internet alert is shown.
	 */
	protected GeneralFeedResponse mGeneralFeedResponse;
	protected Button mBnInvite;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected Object mIntentData;
	protected String mSelectedFeedType;
	/**
	 * Camera thumbnail taken from a result's "data" extra and forwarded to the photo post
	 * composer.
	 */
	protected Bitmap mPhoto;
	/**
	 * Image Uri picked from a result's data and forwarded to the photo post composer.
	 */
	protected Uri mUri;
	
	// Handler what values
	protected final int HANDLER_WHAT_MSG_FEED_RESULTS	           = 1;
	protected final int HANDLER_WHAT_MSG_REST_STATUS_FEED_RESULTS = 2;
	protected final int HANDLER_WHAT_MSG_FAVORITE_GROUP            = 3;
	protected final int HANDLER_WHAT_MSG_REMOVE_FAVORITE_GROUP     = 4;
	
	// Activity
	public static void callGeneralFeedActivityForGroup(Activity context, Object object) {
        // Accepts either a Group or a feed view holder that carries one. Any other object,
        // including null, makes this a no-op.
        Group group = null;
        if (object instanceof Group) {
            group = (Group)object;
        } else if (object instanceof CommonLib.GroupFeedViewHolder) {
            group = ((CommonLib.GroupFeedViewHolder)object).group;
        } else {
            return;
        }

        ((StaticStorage)context.getApplication()).setStatic(Group.class.getName(), group);
        // The group is stored under its class name first, which is where getIntentInfo looks for
        // GROUP feeds. Only accessible groups open the feed; any other group opens the group info
        // screen with just its id.
        if (group.isAccessible()) {
            setIntentInfo(context, GroupFeedType.GROUP, group.getId());
            Intent intent = new Intent(context, GeneralFeedActivity.class);
            context.startActivity(intent);
        } else {
            GroupInfoActivity.callGroupInfoActivity(context, group.getId());
        }
    }
	
	/**
	 * Looks the id up in the cached categorized groups. If there is no cache, or no group with
	 * that id, an error dialog is shown instead, and the second message ends with the id.
	 */
	public static void callGeneralFeedActivityForGroup(Activity context, int groupId) {
        CategorizedGroupsResponse mCategorizedGroupsResponse = SlipCacheUtils.getCachedCategorizedGroupsResponse();
        if (mCategorizedGroupsResponse == null) {
            Utils.ThemeAlertDialog.showError(context, R.string.error_no_groups);
        } else {
            Group group = mCategorizedGroupsResponse.getGroupById(groupId);

            if (group == null) {
                Utils.ThemeAlertDialog.showError(context, context.getString( R.string.error_group_not_found) + groupId);
            } else {
                ((StaticStorage)context.getApplication()).setStatic(Group.class.getName(), group);
                callGeneralFeedActivityForGroup(context, group);
        
            }
        }
    }
	
	/**
	 * Unlike the other launchers, the title travels as an intent extra; it is read in the USERS
	 * branch of getIntentInfo.
	 */
	public static void callGeneralFeedActivityForUser(Activity context, String title) {
		((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_FEED_TYPE, GroupFeedType.USERS);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        intent.putExtra(GeneralFeedActivity.INTENT_EXTRA_NAME__TITLE, title);
        context.startActivity(intent);
	}
	
	/**
	 * Only the feed kind and the phrase are written. The results come from searchAcrossAllGroups,
	 * which needs no group id.
	 */
	public static void callGeneralFeedActivityForSearchAll(Activity context, String searchPhrase) {
	    ((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_FEED_TYPE, GroupFeedType.SEARCH_ALL_RESULTS);
	    ((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_SEARCH_PHRASE, searchPhrase);
	    Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	/**
	 * The group id is autoboxed to Integer here, and getIntentInfo casts it back before calling
	 * intValue.
	 */
	public static void callGeneralFeedActivityForSearchWithinGroup(Activity context, String searchPhrase, int groupId) {
        ((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_FEED_TYPE, GroupFeedType.SEARCH_GROUP_RESULTS);
        ((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_SEARCH_PHRASE, searchPhrase);
        ((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_GROUP_ID, groupId);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	/**
	 * Passing 0 as the group id lets handleFeedResultsResponseFromServer adopt the id of any group
	 * returned with the feed. It only does that while mGroupId is 0.
	 */
	public static void callGeneralFeedActivityForMyPosts(Activity context) {
        setIntentInfo(context, GroupFeedType.MY_POSTS, 0);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	public static void callGeneralFeedActivityForMyReplies(Activity context) {
        setIntentInfo(context, GroupFeedType.MY_REPLIES, 0);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	public static void callGeneralFeedActivityForMyPolls(Activity context) {
        setIntentInfo(context, GroupFeedType.MY_POLLS, 0);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	public static void callGeneralFeedActivityForMyPhotoPost(Activity context) {
        setIntentInfo(context, GroupFeedType.MY_PHOTOS, 0);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	public static void callGeneralFeedActivityForMyFavorites(Activity context) {
        setIntentInfo(context, GroupFeedType.MY_FAVORITES, 0);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	/**
	 * The URL gets its own key. getFeedCustomUrl reads it from mCustomURL when each page is
	 * fetched.
	 */
	public static void callGeneralFeedActivityForCustomURL(Activity context, String customURL) {
        setIntentInfo(context, GroupFeedType.CUSTOM_URL, 0);
        ((StaticStorage)context.getApplication()).setStatic(GeneralFeedActivity.GENERAL_FEED_STATIC_STORAGE_CUSTOM_URL, customURL);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	// Note:  the 'id' can be of ANY user and not just the current logged in user. 
	public static void callGeneralFeedActivityForUserPostsAndPolls(Activity context, int userId) {
        // The user id goes into the group-id slot, and getUserPostsAndPolls sends it as mGroupId.
        setIntentInfo(context, GroupFeedType.USER_POSTS_AND_POLLS, userId);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	// Note:  the 'id' can be of ANY user and not just the current logged in user. 
	public static void callGeneralFeedActivityForUserReplies(Activity context, int userId) {
        setIntentInfo(context, GroupFeedType.USER_REPLIES, userId);
        Intent intent = new Intent(context, GeneralFeedActivity.class);
        context.startActivity(intent);
    }
	
	/**
	 * Writes the two values most launchers need. The feed kind must be set for getIntentInfo to
	 * choose a title and for requestNextGroupFeedPage to choose a fetcher.
	 */
	public static void setIntentInfo(Activity context, GroupFeedType  feedType,  int  groupId) {
	    ((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_FEED_TYPE, feedType);
        ((StaticStorage)context.getApplication()).setStatic(GENERAL_FEED_STATIC_STORAGE_GROUP_ID, groupId);
    }
    
	/**
	 * Handles start-up from an http or https link and returns true when the link was recognised.
	 * Three path segments open the group feed. Five segments open a post or a poll and finish this
	 * activity. For example, segments "a", "b", "42-new-moms", "posts", "7-hello" open post 7 of
	 * group 42. On false, onCreate runs its normal setup.
	 */
	protected boolean openedByRemoteUri() {
		List<String> segments;
		boolean isUri = false;
		
		// Links with any other scheme, or intents without one, are not handled here.
		if ("http".equals(this.getIntent().getScheme()) || "https".equals(this.getIntent().getScheme())) { //$NON-NLS-1$ //$NON-NLS-2$
			Uri intentUri = this.getIntent().getData();
			segments = intentUri.getPathSegments();
			if (segments.size() == 3) {
				// The third segment is "<id>-<alias>". The limit of 2 keeps hyphens inside the
				// alias intact, for example "42-new-moms" yields "42". A non-numeric id is not
				// treated as a group link.
				String[] gidAndAlias = segments.get(2).split("-", 2); //$NON-NLS-1$
				try {
					mGroupId = Integer.parseInt(gidAndAlias[0]);
				} catch (NumberFormatException e) {
					return false;
				}
				mFeedType = GroupFeedType.GROUP;
				// Page 1 is requested by getGroupById as mCurrentPage + 1. The counter then
				// advances to 1 once that response arrives.
				mCurrentPage = 0;
				// The group info is loaded first; its callback then requests the feed.
				getGroupById();
				isUri = true;
			} else if (segments.size() == 5) {
				String[] gidAndAlias;
				gidAndAlias = segments.get(2).split("-", 2); //$NON-NLS-1$
				int gid;
				try {
					gid = Integer.parseInt(gidAndAlias[0]);
				} catch (NumberFormatException e) {
					return false;
				}
				
				if (segments.get(3).equals("posts")) { //$NON-NLS-1$
					String[] mid = segments.get(4).split("-", 2); //$NON-NLS-1$
					// As with the group segment, only the digits before the first hyphen are
					// parsed.
					int postId = Integer.parseInt(mid[0]);
					PostWithRepliesActivity.callPostWithRepliesActivityForResult(this, gid, postId);
					// Finishing means the detail screen opened above replaces this feed instead of
					// returning to an empty one.
					finish();
					isUri = true;
				} else if (segments.get(3).equals("polls")) { //$NON-NLS-1$
					String[] mid = segments.get(4).split("-", 2); //$NON-NLS-1$
					int pollId = Integer.parseInt(mid[0]);
					PollDetailsActivity.callPollDetailsActivity(this, gid, pollId);
					finish();
					isUri = true;
				}
			}
		}
		// Other segment counts, or a fourth segment other than "posts" or "polls", leave this
		// false so the normal setup runs.
		return isUri;
	}
	
	/**
	 * Set in onCreateOptionsMenu, so it stays null until the menu exists; onPause checks for that.
	 */
	protected SearchView searchView;
	
	// Lifecycle
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The paging flags are reset before anything can ask for a page.
		 isLoadingFeed = false;
		    shouldRequestNextPage = true;
		// The theme is applied before setContentView so the inflated layout uses it.
		setTheme(Utils.getCurrentTheme(this));
		// Must run before the layout steps, because initViews and setupAddButton both read
		// mFeedType and mTitle.
		getIntentInfo();
        if (InternetUtils.isInternetAvailable(this)) {
            // A subclass can choose another layout by setting a non-zero mLayoutOverride before
            // this runs.
            if (mLayoutOverride != 0) {
                ViewUtils.setContentView(this, mLayoutOverride);
            } else {
                ViewUtils.setContentView(this, R.layout.community_general_feed_activity);
            }
            // Views are looked up before listeners are attached, because setListeners uses
            // mBnInvite.
            fetchReferenceToViews();
            setListeners();
            // The first page is not requested here. The reload flag set below is read in onResume,
            // which follows onCreate, and that resets the feed and requests page 1. For a link,
            // getGroupById requests the first page itself.
            if (!openedByRemoteUri()) {
                initViews();
                CommunitySharedPreferences.setReloadGroup(this, true);
            }
            setupAddButton();
        } else {
            // Without a connection the placeholder layout is shown and setup stops. mAdapter then
            // stays null, so onResume never tries to load.
            ViewUtils.setContentViewNoInternet(this, this.getClass());
            return;
        }
        // mGroup is only known here for GROUP launches. The filter last chosen for this group is
        // restored, and the feed is reloaded with it.
        if ( mGroup != null ) {
        	restoreGroupFeedType();
        }
    }
	
	/**
	 * The feed kind and custom URL are cleared, and any progress dialog still on screen is
	 * dismissed before the views are released.
	 */
	protected void onDestroy() {
        mIntentData = null;
        mFeedType = GroupFeedType.NONE;
		mCustomURL = null;
		Utils.ThemeProgressDialog.dismiss();
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
    }
	
	/**
	 * Clears the search query and collapses the action view so the search box is empty and closed
	 * when the screen returns.
	 */
	protected void onPause() {
        super.onPause();
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            getSupportActionBar().collapseActionView(); 
        }
    }
	
	protected void onResume() {
        super.onResume();
        
        // The reload flag is cleared before reloading, so each time the flag is set causes only
        // one reload. Both onCreate and getGroupById set it.
        if (mAdapter != null && InternetUtils.isInternetAvailable(this) && CommunitySharedPreferences.getReloadGroup(this)) {
        	CommunitySharedPreferences.setReloadGroup(this, false);
            resetGroupFeedPage();
        }
    }
	
	/**
	 * The exit counts as coming from a notification only when the intent flags equal
	 * FLAG_ACTIVITY_CLEAR_TOP with no other bit set. ViewUtils.warnOnBack decides whether to
	 * confirm, and the default back handling runs only from its callback.
	 */
	public void onBackPressed() {
        boolean fromNotification = false;
        int flags = getIntent().getFlags();
        if (flags == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
        	fromNotification = true;
        }
        ViewUtils.warnOnBack(fromNotification, this, new ViewUtils.ConfirmedBack() {
            public void onConfirmedBack() {
                GeneralFeedActivity.super.onBackPressed();
            }
        });
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled sign-in or picker does
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Codes 11, 12 and 13 are the sign-in requests from the create-new flows. After a
			// successful sign-in they reopen the post composer, the poll creator or the photo
			// options.
			case 11:
				SendMessageActivity.callSendMessageActivityForResult(this, mGroup, 103);
				break;
			case 12:
				// call create poll ui
				CreatePollActivity.callCreatePollActivityForResult(this, GeneralFeedActivity.INTENT__GENERAL_FEED__REQUEST_CODE__CREATE_NEW_POLL, 
					mGroup != null ? mGroup.getId() : mGroupId);
				break;
			case 13:
				PhotoUtils.showPhotoGalleryOptionsDialog(this);
				break;
			case 3239:
				// A missing data Intent throws here and falls into the catch, which shows the
				// image-loading error dialog.
				try {
					Uri selectedImageUri = data.getData();
					if (selectedImageUri != null) {
						mUri = selectedImageUri;
						SendMessageActivity.callSendMessageActivityForResult(this, mGroup, 104, mUri);
					}
				} catch (Throwable t) {
					Log.e("Main", t.getMessage());
					AlertDialog.Builder builder = Utils.getAlertDialogBuilder(this);
					builder.setTitle(getString(R.string.error));
					builder.setMessage(getString(R.string.error_loading_image_description));
					AlertDialog popup = builder.create();
					popup.show();
				}
				break;

			case 6545:
				try {
					// When the result has no extras, the image is read from the capture Uri given
					// by Filename. Otherwise the bitmap under the "data" extra is sent, which is
					// where a camera capture intent puts its thumbnail.
					if (data == null || data.getExtras() == null) {
						SendMessageActivity.callSendMessageActivityForResult(this, mGroup, 104, Filename.getCaptureImageUri(this));
					}
					else {
						Bundle bundle = data.getExtras();
						mPhoto = (Bitmap) bundle.getParcelable("data"); //$NON-NLS-1$
						SendMessageActivity.callSendMessageActivityForPhotoPostResult(this, mGroup, 104, mPhoto);
					}
				} catch (Throwable t) {
					Log.e("Main", t.getMessage());
					AlertDialog.Builder builder = Utils.getAlertDialogBuilder(this);
					builder.setTitle(getString(R.string.error));
					builder.setMessage(getString(R.string.error_loading_image_description));
					AlertDialog popup = builder.create();
					popup.show();
				}
				break;
			}
		}
	}
	
	/**
	 * Only the search action is consumed: it hides the keyboard and opens a new feed that searches
	 * the current group. Other actions return false so the default handling runs.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean processed = false; 
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideSoftInput(v);
			String search_phrase = v.getEditableText().toString();
			callGeneralFeedActivityForSearchWithinGroup(this, search_phrase, mGroupId);
			processed = true;			
		}
		return processed;		
	}
	
	/**
	 * Cancelling any dialog that uses this activity as its cancel listener closes the screen.
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	/**
	 * Feed rows carry their data in view tags. A user id and username together open that user's
	 * profile first. Otherwise the view holder's class decides between the post-with-replies
	 * screen and poll details. Views with neither tag do nothing.
	 */
	public void onClick(View v) {
	    GeneralFeedRecyclerAdapter.ViewHolder viewHolder = (GeneralFeedRecyclerAdapter.ViewHolder)v.getTag(R.id.tag_view_holder);
		if (v.getTag(R.id.tag_user_id) != null && v.getTag(R.id.tag_user_username) != null ) {
			int userId = (Integer)v.getTag(R.id.tag_user_id);
			String username= (String)v.getTag(R.id.tag_user_username);			
			UserInfoActivity.callUserInfoActivity(this, userId, username, 1);
		} else if (viewHolder != null) {
		    if (viewHolder instanceof GeneralFeedRecyclerAdapter.PostViewHolder 
		        || viewHolder instanceof GeneralFeedRecyclerAdapter.PhotoPostViewHolder
		        || viewHolder instanceof GeneralFeedRecyclerAdapter.VideoPostViewHolder
		        || viewHolder instanceof GeneralFeedRecyclerAdapter.AudioPostViewHolder
		        || viewHolder instanceof GeneralFeedRecyclerAdapter.ReplyViewHolder) {
		        Post post = (Post)v.getTag(R.id.tag_post);
                // The post screen is opened read-only only when the current group is known and
                // read-only.
                PostWithRepliesActivity.callPostWithRepliesActivityForResult(this, post, (mGroup != null && mGroup.isReadOnly()), mGroup);
            } else if (viewHolder instanceof GeneralFeedRecyclerAdapter.PollViewHolder) {
                Poll poll = (Poll)v.getTag(R.id.tag_poll);
                PollDetailsActivity.callPollDetailsActivity(this, poll.getGroupId(), poll.getId());
            }
		}
	}
	
	// Menu
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_feed_activity_actions, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		MenuItem displayFilterMenuItem = menu.findItem(R.id.display_filter);
		
		// Kept so onPause can clear and collapse the search box.
		searchView = (SearchView) searchItem.getActionView();
		
		// Search and the filter menu exist only for the four group kinds; every other feed hides
		// both.
		if (mFeedType != GroupFeedType.GROUP && mFeedType != GroupFeedType.GROUP_POLLS && mFeedType != GroupFeedType.GROUP_PHOTOS && mFeedType != GroupFeedType.GROUP_POSTS  ) {
			searchItem.setVisible(false);
			displayFilterMenuItem.setVisible(false);
		} else {
			searchView.setQueryHint(getString(R.string.search));
	        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting starts a new feed activity for a search within this group.
                    // onQueryTextChange returns false, so typing keeps the default behaviour.
                    GeneralFeedActivity.callGeneralFeedActivityForSearchWithinGroup(GeneralFeedActivity.this, query, mGroupId);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
	            
	        });
			
			displayFilterMenuItem.setVisible(true);
			// The filter item's title shows the current filter, so supportInvalidateOptionsMenu
			// after a filter change updates the label.
			if (displayFilterMenuItem != null) {
				switch (mFeedType) {
				case GROUP:
					displayFilterMenuItem.setTitle(getString(R.string.all));
					break;
				case GROUP_POSTS:
					displayFilterMenuItem.setTitle(getString(R.string.posts_capitalized));
					break;
				case GROUP_POLLS:
					displayFilterMenuItem.setTitle(getString(R.string.polls_capitalized));
					break;
				case GROUP_PHOTOS:
					displayFilterMenuItem.setTitle(getString(R.string.photos_capitalized));
					break;
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
        
	/**
	 * Remembers the filter per group in application-wide storage. For example, group 42 uses the
	 * key "group-42-feed-type".
	 */
	private void storeGroupFeedType() {
		if ( mGroup != null ) {
			((StaticStorage)getApplication()).setStatic("group-" + mGroup.getId() + "-feed-type", mFeedType); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	private void restoreGroupFeedType() {
		if ( mGroup != null ) {
			// Falls back to GROUP, which shows all items, when this group has no remembered
			// filter.
			mFeedType = (GroupFeedType)((StaticStorage)getApplication()).getStatic("group-" + mGroup.getId() + "-feed-type", 
				GroupFeedType.GROUP); //$NON-NLS-1$ //$NON-NLS-2$
			resetGroupFeedPage();
			// The menu is rebuilt so the filter item shows the restored filter's title.
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Each filter choice follows the same order: set the kind, remember it for the group, reload
	 * from page 1, then rebuild the menu. The kind must be set before the reset, because
	 * resetGroupFeedPage compares it with the kind of any request still outstanding.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean isHandled = true;
		if (item.getItemId() == R.id.all) {
			mFeedType = GroupFeedType.GROUP;
			storeGroupFeedType();
			resetGroupFeedPage();
			supportInvalidateOptionsMenu();
		} else if (item.getItemId() == R.id.posts) {
			mFeedType = GroupFeedType.GROUP_POSTS;
			storeGroupFeedType();
			resetGroupFeedPage();
			supportInvalidateOptionsMenu();
		} else if (item.getItemId() == R.id.polls) {
			mFeedType = GroupFeedType.GROUP_POLLS;
			storeGroupFeedType();
			resetGroupFeedPage();
			supportInvalidateOptionsMenu();
		} else if (item.getItemId() == R.id.photos) {
			mFeedType = GroupFeedType.GROUP_PHOTOS;
			storeGroupFeedType();
			resetGroupFeedPage();
			supportInvalidateOptionsMenu();
		} else if (item.getItemId() == R.id.group_info) {		    
	        // Opens the group info screen with the id and the title shown here.
	        GroupInfoActivity.callGroupInfoActivity(this, mGroupId, mTitle);
		} else {
		    isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}
	
	// RecyclerView
	
    private LinearLayoutManager mLayoutManager; // LinearLayoutManager Instance
    private GeneralFeedRecyclerAdapter mAdapter; // RecyclerView Adapter instance
    /**
     * Every item loaded since the last reset, in arrival order and without duplicates. The adapter
     * is given a copy each time.
     */
    protected List<Object> mFeedItems = new ArrayList<Object>(); // given data
    /**
     * True from the moment a page is requested until its response is handled, so repeated scroll
     * events cannot start a second request.
     */
    private boolean isLoadingFeed;
    /**
     * Set when a reset happens while a page request for another feed type is outstanding. That
     * earlier response is then discarded and page 1 of the current feed is requested instead.
     */
    private boolean mResetPending;
    /**
     * Feed kind of the outstanding request, compared by resetGroupFeedPage to detect a filter
     * change while that request is still running.
     */
    private GroupFeedType mRequestedFeedType;
    /**
     * Set true only in onCreate and cleared when a page arrives null or empty. After that,
     * scrolling no longer asks for pages, but resets still request page 1 directly.
     */
    private boolean shouldRequestNextPage;

    protected void fetchReferenceToViews() {
        RecyclerView recyclerView =  (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        // Fixed size tells the RecyclerView that content changes do not change its own size, so it
        // can skip relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        
        mLayoutManager = new LinearLayoutManager(GeneralFeedActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new GeneralFeedRecyclerAdapter(GeneralFeedActivity.this, new ArrayList<Object>(), GeneralFeedActivity.this);
        recyclerView.setAdapter(mAdapter);
        
        // Runs on every scroll step; isLoadingFeed keeps that from stacking requests. For example,
        // with 5 children attached, the first completely visible item at position 15 and 20 items
        // in all, 5 + 15 >= 20 asks for the next page.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    if (!shouldRequestNextPage) {
                        return;
                    }
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstCompletelyVisibleItemPosition();

                    // Load the next page once the end of the list is reached
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        requestNextGroupFeedPage();
                    }
                } catch (NullPointerException npe) {
                    Log.i(TAG, npe.getMessage());
                }
            }
        });
        
    	// The invite button may be absent from the layout; every use checks it for null.
    	mBnInvite = (Button) this.findViewById(R.id.bn_invite);
    	
    	// AndroidSupportV4's SwipeRefreshLayout for pull to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner takes its colour from the theme's actionBarBackground attribute.
        mSwipeRefreshLayout.setColorSchemeResources(ViewUtils.resourceIdFromThemeAttribute(this, R.attr.actionBarBackground));		
    }
	
	/**
	 * The add button is shown only for the four group kinds. A tap opens a bottom sheet to create
	 * a post, poll or photo. Each choice requires sign-in. Without it, sign-in opens with request
	 * code 11, 12 or 13, which onActivityResult uses to carry on with that choice.
	 */
	protected void setupAddButton() {		
		AddFloatingActionButton addButton = (AddFloatingActionButton) this.findViewById(R.id.add_button);
		if (mFeedType != GroupFeedType.GROUP && mFeedType != GroupFeedType.GROUP_POLLS && mFeedType != GroupFeedType.GROUP_PHOTOS && mFeedType != GroupFeedType.GROUP_POSTS  ) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    new BottomSheet.Builder(GeneralFeedActivity.this).title(R.string.create_new).sheet(R.menu.general_feed_activity_new_actions).listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The three checks are independent, but `which` is one item id, so
                            // only one of them matches.
                            if (which ==  R.id.new_post) {                                
                                if (CommunitySharedPreferences.isLoggedIn(GeneralFeedActivity.this)) {
                                    SendMessageActivity.callSendMessageActivityForResult(GeneralFeedActivity.this, mGroup, 103);
                                } else {
                                    SigninActivity.callLoginActivityForResult(GeneralFeedActivity.this, getString(R.string.must_be_logged_in_to_create_post), 11);
                                }
                            } 
                            if (which ==  R.id.new_poll) {                                
                                if (CommunitySharedPreferences.isLoggedIn(GeneralFeedActivity.this)) {
                                    CreatePollActivity.callCreatePollActivityForResult(GeneralFeedActivity.this, GeneralFeedActivity.INTENT__GENERAL_FEED__REQUEST_CODE__CREATE_NEW_POLL, 
                                            mGroup != null  ? mGroup.getId() : mGroupId);
                                } else {
                                    SigninActivity.callLoginActivityForResult(GeneralFeedActivity.this, getString(R.string.must_be_logged_in_to_create_poll), 12);
                                }
                            }
                            if (which ==  R.id.new_photo) {                                
                                if (CommunitySharedPreferences.isLoggedIn(GeneralFeedActivity.this)) {
                                    PhotoUtils.showPhotoGalleryOptionsDialog(GeneralFeedActivity.this);
                                } else {
                                    SigninActivity.callLoginActivityForResult(GeneralFeedActivity.this, getString(R.string.must_be_logged_in_to_create_photo), 13);
                                }
                            }
                        }}).show();				    
				}
			});
		}		
	}

	/**
	 * Only the invite button is wired here; feed rows reach onClick through the adapter.
	 */
	protected void setListeners() {
		if (mBnInvite != null) {
			mBnInvite.setOnClickListener(this);
		}
	}

	protected void getIntentInfo() {
		// Each value is read in its own try block, with the field's current value as the default.
		// A missing or wrongly typed entry leaves that field unchanged and does not block the
		// other reads.
		try {
			mFeedType = (GroupFeedType)((StaticStorage)getApplication()).getStatic(GENERAL_FEED_STATIC_STORAGE_FEED_TYPE, mFeedType);
		} catch (Throwable t) {}
		try {
	        mCustomURL = (String)((StaticStorage)getApplication()).getStatic(GENERAL_FEED_STATIC_STORAGE_CUSTOM_URL, mCustomURL);
        } catch (Throwable t) {}
		try {
            mSearchPhrase = (String)((StaticStorage)getApplication()).getStatic(GENERAL_FEED_STATIC_STORAGE_SEARCH_PHRASE, mSearchPhrase);
        } catch (Throwable t) {}
		try {
		    // The stored value is cast to Integer before unboxing. Anything else throws inside the
		    // try, and mGroupId keeps its value.
		    mGroupId = ((Integer)((StaticStorage)getApplication()).getStatic(GENERAL_FEED_STATIC_STORAGE_GROUP_ID, mGroupId)).intValue();
        } catch (Throwable t) {}
		
		// Setup default 
		if (mFeedType == null) {
			// A null kind is replaced before the switch, because switching on a null enum throws.
			mFeedType = GroupFeedType.NONE;
		}
		switch (mFeedType) {
		case GROUP:
			// The group stored by callGeneralFeedActivityForGroup supplies the id and the title.
			// If none is stored, both keep their values and restoreGroupFeedType is skipped in
			// onCreate.
			mGroup = (Group)((StaticStorage)getApplication()).getStatic(Group.class.getName());
			if (mGroup != null) {
				mGroupId = mGroup.getId();
				mTitle = mGroup.getName();
			}
			break;
		case USERS:
			mTitle = getIntent().getExtras().getString(GeneralFeedActivity.INTENT_EXTRA_NAME__TITLE);
			break;
		case SEARCH_ALL_RESULTS:
            mTitle = getString(R.string.search_results);
            break;
		case SEARCH_GROUP_RESULTS:
            mTitle = getString(R.string.search_results);
            break;
		case MY_POSTS:
		    mTitle = getString(R.string.my_posts);
		    break;
        case MY_REPLIES:
            mTitle = getString(R.string.my_replies);
            break;
        case MY_POLLS:
            mTitle = getString(R.string.my_polls);
            break;
        case MY_PHOTOS:
            mTitle = getString(R.string.my_photos);
            break;
        case MY_FAVORITES:
            mTitle = getString(R.string.my_favorites);
            break;
        case USER_POSTS_AND_POLLS:
            mTitle = getString(R.string.posts_and_polls);
            break;
        case USER_REPLIES:
            mTitle = getString(R.string.comments);
            break;
		}
	}

	/**
	 * Sets the title and hides the invite button for group feeds and for the user's-own and
	 * other-user feeds. It runs from onCreate, or, for a link, from getGroupById once the group
	 * has arrived.
	 */
	protected void initViews() {
		setTitle(mTitle);
		switch (mFeedType) {
		case GROUP:
		case GROUP_POSTS:
		case GROUP_POLLS:
		case GROUP_PHOTOS:
			if (mBnInvite != null) {
				mBnInvite.setVisibility(View.GONE);
			}
			mIncludeSearchBar = true;
			break;
		case USERS:
			mIncludeSearchBar  = true;
			break;
		case SEARCH_ALL_RESULTS:
		case SEARCH_GROUP_RESULTS:
		    mIncludeSearchBar = false;
		    break;
		case MY_POSTS:
        case MY_REPLIES:
        case MY_POLLS:
        case MY_PHOTOS:
        case MY_FAVORITES:     
        case USER_POSTS_AND_POLLS:
        case USER_REPLIES:
		    if (mBnInvite != null) {
				mBnInvite.setVisibility(View.GONE);
			}
		    mIncludeSearchBar = false;
            break;
        case CUSTOM_URL:
            mIncludeSearchBar = true;
            break;
		}
	}

	protected void updateUI() {
		// Both spinners are stopped first so they end on failure as well as on success.
		Utils.ThemeProgressDialog.dismiss();
		if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
		// A null response leaves the current list as it is and only shows the alert.
		if (mGeneralFeedResponse == null) {			
			CommunityViewUtils.showNoInternetAlert(this);
		} else {		
            addNewFeedItems(mGeneralFeedResponse.getFeedItems());
			initializeListView();
		}
	}

	/**
	 * The page counter is increased here, when a page is actually shown, so it counts completed
	 * pages. For example, after a reset it goes 0 to 1 on the first response, and if the list is
	 * still empty then, the no-items dialog appears. Later empty pages show no dialog.
	 */
	protected void initializeListView() {
		if (mFeedItems != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					mCurrentPage++;
					// The adapter gets its own copy, so clearing mFeedItems during a reset does
					// not change the adapter's list.
					mAdapter.setFeedItems(new ArrayList<Object>(mFeedItems));
					mAdapter.notifyDataSetChanged();
					if (mCurrentPage == 1 && mFeedItems.size() == 0) {
						showNoItemsDialog();
					}
				}				
			});
		}
	}

	protected void createFooterView() {
	}
	
	/**
	 * Matches the chosen label against string resources, so the array entries must equal those
	 * strings exactly. An unmatched label keeps the current kind but still reloads. Unlike the
	 * menu path, this neither remembers the choice for the group nor rebuilds the menu.
	 */
	public void showFilterOptionsPopup(final Context aContext) {
		final String[] feedFilterList = aContext.getResources().getStringArray(R.array.community_general_feed_filter_options);
		AlertDialog.Builder builder = Utils.getAlertDialogBuilder(aContext);
		builder.setTitle(R.string.show);
		builder.setItems(feedFilterList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String selectedFilterType = feedFilterList[which];
				if (selectedFilterType.equals(getString(R.string.group_info))) {
					GroupInfoActivity.callGroupInfoActivity(aContext, mGroupId, mTitle);
				} else {
					if (selectedFilterType.equals(aContext.getString(R.string.all))) {
						mFeedType = GroupFeedType.GROUP; 
					} else if (selectedFilterType.equals(aContext.getString(R.string.posts_capitalized))) {
						mFeedType = GroupFeedType.GROUP_POSTS;
					} else if (selectedFilterType.equals(aContext.getString(R.string.photos_capitalized))) {
						mFeedType = GroupFeedType.GROUP_PHOTOS;
					} else if (selectedFilterType.equals(aContext.getString(R.string.polls_capitalized))) {
						mFeedType = GroupFeedType.GROUP_POLLS;
					}
					
					resetGroupFeedPage();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	protected void hideSoftInput(View v) {
		InputMethodManager inputManager = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Uses the window token of the view that has the keyboard; the flags value 0 means no
		// extra flags.
		inputManager.hideSoftInputFromWindow(v.getWindowToken(),     
	        0); 
	}
	
	/**
	 * A null or empty page stops further paging by scroll and adds nothing. Each new item is
	 * compared with equals against every item already held and appended only if none matches. For
	 * example, holding A, B and receiving B, C gives A, B, C. The work grows with the product of
	 * the two list sizes.
	 */
	protected void addNewFeedItems(List<Object> newFeedItems) {
        if (newFeedItems == null || newFeedItems.size() == 0) {
            shouldRequestNextPage = false;
            return;
        }       
        for (Object feedItem : newFeedItems) {
             boolean foundFeedItem = false;
             for (Object existingFeedItem : mFeedItems) {
                 if (feedItem.equals(existingFeedItem)) {
                     foundFeedItem = true;
                     break;
                 }
             }
             if (!foundFeedItem) {
                 mFeedItems.add(feedItem);
             }
         }   
    }
	
	/**
	 * Starts at most one request: a call made while one is outstanding returns at once. The
	 * requested kind is recorded for resetGroupFeedPage. For example, with mCurrentPage at 2,
	 * every kind except CUSTOM_URL asks for page 3.
	 */
	protected void requestNextGroupFeedPage() {
        if (isLoadingFeed) {
            return;
        } else {
            isLoadingFeed = true;
            mRequestedFeedType = mFeedType;
        }

        switch (mFeedType) {
        case GROUP:
        case GROUP_POLLS:
        case GROUP_PHOTOS:
        case GROUP_POSTS:
            getGroupFeed(mGroupId, mCurrentPage + 1, mFeedType);
            break;
        case SEARCH_ALL_RESULTS:
            searchAcrossAllGroups(mSearchPhrase, mCurrentPage + 1);
            break;
        case SEARCH_GROUP_RESULTS:
            searchWithinGroup(mSearchPhrase, mGroupId, mCurrentPage + 1);
            break;
        case MY_POSTS:
            getMyPosts(mCurrentPage + 1);
            break;
        case MY_REPLIES:
            getMyReplies(mCurrentPage + 1);
            break;
        case MY_POLLS:
            getMyPolls(mCurrentPage + 1);
            break;
        case MY_PHOTOS:
            getMyPhotos(mCurrentPage + 1);
            break;
        case MY_FAVORITES:
            getMyFavorites(mCurrentPage + 1);
            break;
        case CUSTOM_URL:
            // The custom URL fetcher reads mCurrentPage itself when its background work runs,
            // instead of taking it as an argument.
            getFeedCustomUrl();
            break;
        case USER_POSTS_AND_POLLS:
            getUserPostsAndPolls(mCurrentPage + 1);
            break;
        case USER_REPLIES:
            getUserReplies(mCurrentPage + 1);
            break;
        }
    }
	
	// Data retrieval
	
    private void getGroupById() {

        // Used only for links. The group info is fetched first. Once it arrives, the title is set,
        // initViews runs, and page mCurrentPage + 1 of the feed is requested directly, outside
        // requestNextGroupFeedPage.
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getGroupInfo(mGroupId);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                mGroup = (Group)aObject;
                mTitle = mGroup.getName();
                initViews();
                getGroupFeed(mGroupId, mCurrentPage + 1, mFeedType);
                CommunitySharedPreferences.setReloadGroup(GeneralFeedActivity.this, true);
            }
        };
        apiAsyncTask.execute();
    }
    
	private void getMyReplies(final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getMyReplies(aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                // A replies response wraps the general feed response, which is unwrapped before
                // the shared handling.
                handleFeedResultsResponseFromServer(((MyRepliesResponse)aObject).getGeneralFeedResponse());
            }
        };
        apiAsyncTask.execute();
    }
	
	private void getMyFavorites(final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getMyFavorites(aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }
	
	private void getMyPhotos(final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getMyPhotos(aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }
	
	private void getMyPosts(final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getMyPosts(aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }
	
	private void getUserPostsAndPolls(final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // mGroupId holds the user id here, as stored by
                // callGeneralFeedActivityForUserPostsAndPolls.
                return ApiProxy.getUserPostsAndPolls(mGroupId, aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }

	private void getUserReplies(final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getUserReplies(mGroupId, aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                // Same unwrapping as getMyReplies, for another user's replies, whose id is held in
                // mGroupId.
                handleFeedResultsResponseFromServer(((MyRepliesResponse)aObject).getGeneralFeedResponse());
            }
        };
        apiAsyncTask.execute();
    }
	
	private void getMyPolls(final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getMyPolls(aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }
	
	private void searchWithinGroup(final String aSearchPhrase, final int aGroupId, final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.searchWithinGroup(aGroupId, aSearchPhrase, aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }
	
	private void searchAcrossAllGroups(final String aSearchPhrase, final int aPageNum) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.searchAcrossAllGroups(aSearchPhrase, aPageNum);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }

	/**
	 * The id, page and kind are captured as final arguments, so a filter change while the request
	 * runs does not change what is fetched. The kind's path selects all items, posts, polls or
	 * photo posts.
	 */
	private void getGroupFeed(final int aGroupId, final int aPageNum, final GroupFeedType aFeedType) {
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getGroupFeed(aGroupId, aPageNum, aFeedType.getUrlString());
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
            }
        };
        apiAsyncTask.execute();
    }
	
    private void getFeedCustomUrl() {
        // Without a stored URL no request starts, and isLoadingFeed stays as
        // requestNextGroupFeedPage left it.
        if (mCustomURL != null) {
            ApiAsyncTask apiAsyncTask = new ApiAsyncTask(this) {

                @Override
                protected ApiResponse doInBackground(Void... params) {
                    return ApiProxy.getGroupFeedForCustomURL(mCustomURL, mCurrentPage + 1);
                }

                @Override
                protected void onPostSuccess(Object aObject) {
                    handleFeedResultsResponseFromServer((GeneralFeedResponse)aObject);
                }
            };
            apiAsyncTask.execute();
        }
    }
	
	/**
	 * Every fetcher ends here. If a reset happened while this request was running for another
	 * kind, the response is dropped, the loading flag is cleared so the next call is not blocked,
	 * and page 1 of the current kind is requested instead.
	 */
	protected void handleFeedResultsResponseFromServer(GeneralFeedResponse aGeneralFeedResponse) {
	    if (mResetPending) {
	        mResetPending = false;
	        isLoadingFeed = false;
	        requestNextGroupFeedPage();
	        return;
	    }
	    mGeneralFeedResponse = aGeneralFeedResponse;
        if (mGeneralFeedResponse != null && mGeneralFeedResponse.getGroup() != null && mGroupId == 0) {
            // if we previously didn't know the GroupId, take it from the group returned with the feed
            mGroupId = mGeneralFeedResponse.getGroup().getId();
        }
        // The loading flag is cleared before the list updates, so scrolling that reaches the new
        // end can request the following page.
        isLoadingFeed = false;
        updateUI();
    }
	
	/**
	 * Runs on the UI thread because it touches the adapter. It sets the page to 0, empties the
	 * list and reports the removed count, for example notifyItemRangeRemoved(0, 20) for 20 items,
	 * then asks for page 1. If a request for the same kind is still running, no new one starts and
	 * that response fills the emptied list.
	 */
	protected void resetGroupFeedPage() {
		runOnUiThread(new Runnable() {
            public void run() {
            	mCurrentPage = 0;
            	int removedCount = mFeedItems.size();
            	mFeedItems.clear();
            	mAdapter.notifyItemRangeRemoved(0, removedCount);
            	// If a request is still outstanding, this returns without loading. An earlier
            	// response for another feed type is then discarded and page 1 is requested in its
            	// place.
            	if (isLoadingFeed && mRequestedFeedType != mFeedType) {
            		mResetPending = true;
            	}
            	requestNextGroupFeedPage();
            }
        });		
	}
	
	/**
	 * Dialog form of the add-button sheet: positions 0, 1 and 2 in the options array map to post,
	 * poll and photo, with the same sign-in fallbacks and request codes.
	 */
	protected void showCreateNewOptionsDialog() {
	    Utils.getAlertDialogBuilder(this)
	        .setTitle(R.string.create_new)
	        .setItems(R.array.general_feed_create_new_options_list, 
	                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
	            switch (item) {
				case 0:
					if (CommunitySharedPreferences.isLoggedIn(GeneralFeedActivity.this)) {
						SendMessageActivity.callSendMessageActivityForResult(GeneralFeedActivity.this, mGroup, 103);
					} else {
						SigninActivity.callLoginActivityForResult(GeneralFeedActivity.this, getString(R.string.must_be_logged_in_to_create_post), 11);
					}
					break;
				case 1:	
					if (CommunitySharedPreferences.isLoggedIn(GeneralFeedActivity.this)) {
						CreatePollActivity.callCreatePollActivityForResult(GeneralFeedActivity.this, GeneralFeedActivity.INTENT__GENERAL_FEED__REQUEST_CODE__CREATE_NEW_POLL, 
							mGroup != null  ? mGroup.getId() : mGroupId);
					} else {
						SigninActivity.callLoginActivityForResult(GeneralFeedActivity.this, getString(R.string.must_be_logged_in_to_create_poll), 12);
					}
					break;
				case 2:
					if (CommunitySharedPreferences.isLoggedIn(GeneralFeedActivity.this)) {
						PhotoUtils.showPhotoGalleryOptionsDialog(GeneralFeedActivity.this);
					} else {
						SigninActivity.callLoginActivityForResult(GeneralFeedActivity.this, getString(R.string.must_be_logged_in_to_create_photo), 13);
					}
					break;
				}
                }
            }).create().show();
        }

	protected void showNoItemsDialog() {
        // With no search results, pressing OK also closes the screen, since an empty results list
        // has nothing to show.
        if (mFeedType == GroupFeedType.SEARCH_ALL_RESULTS || mFeedType == GroupFeedType.SEARCH_GROUP_RESULTS ) {
            Utils.getAlertDialogBuilder(this).setTitle(R.string.no_items_found)
                .setMessage(R.string.no_items_found_for_search_description)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
        } else {
            // The text depends on the kind: polls and photos fill the format string with their
            // plural and singular names, and a custom URL containing "child_feed" gets its own
            // text. Every other kind uses the default text.
            String description = getString(R.string.no_items_found_description);
            if (mFeedType == GroupFeedType.GROUP_POLLS) {
                description = String.format(getString(R.string.no_items_found_description_format),
                        getString(R.string.polls), getString(R.string.poll));
            } else if (mFeedType == GroupFeedType.GROUP_PHOTOS) {
                description = String.format(getString(R.string.no_items_found_description_format), 
                        getString(R.string.photos), getString(R.string.photo));
            } else if (mFeedType == GroupFeedType.CUSTOM_URL && mCustomURL.contains("child_feed")) {
                description = getString(R.string.no_items_found_yet_description);
            }
            Utils.getAlertDialogBuilder(this).setTitle(R.string.no_items_found)
                .setMessage(description)
                .setPositiveButton(R.string.ok, null)
                .create().show();
        }
	}
	
	// Favorites
	private void showAddFavoriteConfirmationDialog() {
		// mGroup must be set, since its name fills the message. On confirmation, the favourite
		// request for mGroupId runs with the favoriting progress text.
		String addFavoriteDescription = String.format(getString(R.string.add_favorite_q_description), mGroup.getName());
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.add_favorite_q)
			.setMessage(addFavoriteDescription)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ApiAsyncTask apiAsyncTask = new ApiAsyncTask(GeneralFeedActivity.this, R.string.favoriting) {

                        @Override
                        protected ApiResponse doInBackground(Void... params) {
                            return ApiProxy.favoriteGroup(GeneralFeedActivity.this, mGroupId);
                        }

                        @Override
                        protected void onPostSuccess(Object aObject) {
                            String favoriteAdded = String.format(getString(R.string.favorite_added_description), mGroup.getName());
                            Utils.getAlertDialogBuilder(GeneralFeedActivity.this, getString(R.string.favorite_added), favoriteAdded);		
                        }
                    };
                    apiAsyncTask.execute();
				}
			})
			.create().show();
	}
	
	private void showRemoveFavoriteConfirmationDialog() {
		// Same flow as adding, but calls removeFavoriteGroup with the unfavoriting progress text
		// and needs mGroup for its name in the same way.
		String removeFavoriteDescription = String.format(getString(R.string.remove_favorite_q_description), mGroup.getName());
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.remove_favorite_q)
			.setMessage(removeFavoriteDescription)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    ApiAsyncTask apiAsyncTask = new ApiAsyncTask(GeneralFeedActivity.this, R.string.unfavoriting) {

                        @Override
                        protected ApiResponse doInBackground(Void... params) {
                            return ApiProxy.removeFavoriteGroup(GeneralFeedActivity.this, mGroupId);
                        }

                        @Override
                        protected void onPostSuccess(Object aObject) {
                            String favoriteAdded = String.format(getString(R.string.favorite_removed_description), mGroup.getName());
                            Utils.getAlertDialogBuilder(GeneralFeedActivity.this, getString(R.string.favorite_removed), favoriteAdded);        
                        }
                    };
                    apiAsyncTask.execute();
				}
			})
			.create().show();
	}

    /**
     * Pull-to-refresh reloads from page 1; updateUI stops the spinner when the response arrives.
     */
    @Override
    public void onRefresh() {
        resetGroupFeedPage();
    }

}
