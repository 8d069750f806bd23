/*
 * Shows one community post and its replies in a paged RecyclerView list, and handles the actions
 * on them: liking, replying, editing, deleting, favoriting, reporting abuse, sharing and audio
 * playback. The post arrives by one of three routes: an object the static launchers place in the
 * application's StaticStorage, an http(s) link whose path carries the post id, or a post id extra
 * that makes the activity fetch the post itself. Replies are fetched one page at a time through
 * ApiAsyncTask, merged into mReplies without duplicates and pushed to the adapter, whose item 0
 * shows the post. Actions that need a login start SigninActivity with a request code, and
 * onActivityResult repeats the same action once sign-in returns OK. Fields such as mPressedReply,
 * mLikeType and the abuse choices carry state across chains of dialogs and async tasks.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.midevan.community.R;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.adapters.PostWithRepliesRecyclerAdapter;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.AbusiveCategory;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.AudioPost;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.model.VideoPost;
import com.midevan.community.model.holder.PostReplyViewHolder;
import com.midevan.community.model.response.PostRepliesResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.ui.LikeButton;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityViewUtils;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.SlipEmailUtils;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, long-click, dialog-cancel, MediaPlayer and pull-to-refresh listener, so
 * the views, dialogs and audio player built here all call back into this one instance.
 */
public class PostWithRepliesActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, View.OnLongClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SwipeRefreshLayout.OnRefreshListener {
	/*
	 * STATIC
	 */
	private static final String TAG = "PostWithRepliesActivity";

	/**
	 * Intent extra keys; the launchers below write these and onCreate reads them back.
	 */
	private static final String INTENT_EXTRA_FORUM_ID = "forumId";
	private static final String INTENT_EXTRA_POST_ID = "postId";
	private static final String INTENT_EXTRA_READ_ONLY= "readOnly";
	private static final String INTENT_EXTRA_GROUP_ID = "groupId";
	
	protected final int HANDLER_WHAT_MSG__ADD_FAVORITE = 2;
	protected final int HANDLER_WHAT_MSG__REMOVE_FAVORITE = 3;
	protected final int HANDLER_WHAT_MSG__REPORT_ABUSIVE_POST = 4;
	protected final int HANDLER_WHAT_MSG__REPORT_ABUSIVE_REPLY = 5;
	protected final int HANDLER_WHAT_MSG__DELETE_REPLY= 6;
	
	/**
	 * Values stored under R.id.tag_action on row views; onClick compares a view's tag against
	 * these constants to decide which action it triggers.
	 */
	public enum Action {
		LIKE("like"), 
		COMMENT("comment"), 
		MORE("more"),
		PLAY_VIDEO("play_video");
		
		private String value;
		Action (String value) {
			this.value = value;
		}
		/**
		 * Returns the lowercase string given to each constant, for example "play_video" for
		 * PLAY_VIDEO.
		 */
		public String getValue () {
			return this.value;
		}
	}

	/**
	 * Analytics event ids are built from this prefix, giving for example "Community Favorite" and
	 * "Community Mark Abusive".
	 */
	private static final String EVENTID = "Community";
	private static final String EVENTID_FAVORITE = EVENTID + " Favorite";
	private static final String EVENTID_ABUSIVE = EVENTID + " Mark Abusive";

	/*
	 * MEMBERS
	 */
	protected int mForumId;
	protected int mPostId;
	/**
	 * Holds the last page response from the server; updateUI treats null as a failed load and
	 * shows the no-internet alert.
	 */
	protected PostRepliesResponse mPostRepliesResponse = null;
	/**
	 * This list is handed to the adapter when it is created, so wherever it is replaced by a new
	 * list the adapter must also be given the new list through setReplies.
	 */
	protected ArrayList<Reply> mReplies = new ArrayList<Reply>();

	// TODO: SHOULD BE GET FROM SERVER
	protected int mCurrentPage;
	/**
	 * Built lazily, once, by makeAbusiveCategoryListArray; its order matches
	 * mSelectedAbusiveCategoryItemIndex.
	 */
	protected String[] mAbusiveCategoryListArray = null;
	/**
	 * Index into mAbusiveCategoryListArray; it keeps the last choice between reports and starts at
	 * 0, the first category.
	 */
	protected int mSelectedAbusiveCategoryItemIndex = 0;
	/**
	 * Report target string, set by the abuse dialogs before requestReportAbusiveToServer sends it.
	 */
	protected String mReportTo;

	/**
	 * Created on the first play request and set back to null by releaseAudioPlayer, so null means
	 * no prepared player exists.
	 */
	private MediaPlayer mAudioPlayer = null;
	/**
	 * The image whose icon and Boolean tag show the audio playback state; completion, error and
	 * release reset it.
	 */
	private ImageView mIvAudioImage;

	/**
	 * Kept in a field so that after a sign-in detour onActivityResult can repeat the like with the
	 * same toggle type.
	 */
	protected Post.Toggle mLikeType;
	protected Post mPost;
	/**
	 * Target of reply actions (like, edit, delete, report); requestReportAbusiveToServer treats
	 * null as "report the post instead".
	 */
	protected Reply mPressedReply = null;
	protected boolean mIsReadOnly = false;
	
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private PostWithRepliesRecyclerAdapter adapter;
	/**
	 * When false the scroll listener stops requesting pages; it turns false once every reply is
	 * loaded or a page comes back empty, and resetRepliesPage turns it true again.
	 */
	private boolean shouldRequestNextPage;
	/**
	 * Set while a replies request is in flight so that scroll events do not start a second request
	 * for the same page.
	 */
	private boolean isLoadingReplies;
	protected Group mGroup;
	protected SwipeRefreshLayout swipeRefreshLayout;

	// - CONSTRUCTOR
	public PostWithRepliesActivity() {
		super();
	}

	/*
	 * CODE
	 */
	public static void callPostWithRepliesActivityForResult(Activity aActivity, Post aPost) {
		if (aPost != null) {
		((StaticStorage)aActivity.getApplication()).setStatic(Post.class.getName(), aPost);
		Intent myIntent = new Intent(aActivity, PostWithRepliesActivity.class);
			aActivity.startActivityForResult(myIntent, 400);
		}
	}
	
	/**
	 * Passes only ids as extras, so onCreate finds no stored post, reads the post id and fetches
	 * the post from the server.
	 */
	public static void callPostWithRepliesActivityForResult(Activity aActivity, int aGroupId, int aPostId) {
		Intent intent = new Intent(aActivity, PostWithRepliesActivity.class);
		intent.putExtra(INTENT_EXTRA_GROUP_ID, aGroupId);
		intent.putExtra(INTENT_EXTRA_POST_ID, aPostId);
		aActivity.startActivityForResult(intent, 400);
	}

	public static void callPostWithRepliesActivityForResult(Activity aActivity, Integer aForumId, Integer aPostId) {
		Intent intent = new Intent(aActivity, PostWithRepliesActivity.class);
		intent.putExtra(INTENT_EXTRA_FORUM_ID, aForumId);
		intent.putExtra(INTENT_EXTRA_POST_ID, aPostId);
		aActivity.startActivityForResult(intent, 400);
	}
	
	/**
	 * Stores the post and, if given, the group in StaticStorage before launching; the read-only
	 * flag travels as an intent extra.
	 */
	public static void callPostWithRepliesActivityForResult(final Activity aActivity, Post aPost, boolean aReadOnly, Group groupPassed) {
		if (aPost != null) {
			((StaticStorage)aActivity.getApplication()).setStatic(Post.class.getName(), aPost);
			if (groupPassed != null) {
				((StaticStorage)aActivity.getApplication()).setStatic(Group.class.getName(), groupPassed);
			}
			Intent intent = new Intent(aActivity, PostWithRepliesActivity.class);
			intent.putExtra(INTENT_EXTRA_READ_ONLY, aReadOnly);
			aActivity.startActivityForResult(intent, 400);
		}
	}

	// -- CONDITIONAL -------------------------------------------------------------------------------------------------------------------------------------------------------
	protected boolean openedByRemoteUri() {
		// Only http and https links count as remote; other schemes leave the post to be found in
		// storage or extras.
		boolean isRemoteUri = "http".equals(getIntent().getScheme()) || "https".equals(getIntent().getScheme());
		if (isRemoteUri) {
			Uri data = getIntent().getData();
			
			List<String> segs = data.getPathSegments();
			// A link needs at least five path segments, for example /a/b/c/d/12345-title; a
			// shorter one closes the screen but still returns true.
			if (segs.size() < 5) {
				finish();
				return isRemoteUri;
			}
			String postSegment = segs.get(4); // e.g.: 12345-some-post-title
			// Splitting at the first hyphen only, "12345-some-post-title" gives "12345", so
			// mPostId becomes 12345 and the title part is ignored.
			String[] postSegmentParts = postSegment.split("-", 2);
			mPostId = Integer.parseInt(postSegmentParts[0]);
			fetchPost();
		}
		return isRemoteUri;
	}

	/**
	 * Loads the post named by mPostId; on success it takes the forum id from the post, starts a
	 * new reply list, gives the post to the adapter and reloads replies from page 1.
	 */
	protected void fetchPost() {
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTPost.get(PostWithRepliesActivity.this.mPostId);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				PostWithRepliesActivity.this.mPost = (Post) aObject;
				mForumId = mPost.getForumId();
				mReplies = new ArrayList<Reply>();
				adapter.setPost(mPost);
				adapter.notifyDataSetChanged();
				// Setting the reload flag also makes the next onResume consume it and reload page
				// 1 once more.
				CommunitySharedPreferences.setReloadPostWithReplies(PostWithRepliesActivity.this, true);
				resetRepliesPage();
			}
		}.execute();
	}

	// -- INTERFACE ----------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldRequestNextPage = true;
        isLoadingReplies = false;
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(Utils.getCurrentTheme(this));    
        // The group is read from StaticStorage as stored by the launcher that passed one;
        // otherwise it is whatever that key holds.
        mGroup = (Group) ((StaticStorage) getApplication()).getStatic(Group.class.getName());
        if (InternetUtils.isInternetAvailable(this)) {
        	ViewUtils.setContentViewWithGCRetry(this, R.layout.community_post_with_replies_activity);
        	mPost = (Post)((StaticStorage)getApplication()).getStatic(Post.class.getName());
        	// The link route is checked first, so a post id from the link wins over any post left
        	// in StaticStorage.
        	if (openedByRemoteUri()) {
        		// A link names the post, which is fetched whatever post another screen stored.
        		mPost = null;
        		fetchReferenceToViews();
        		initViews();
        	} else if (mPost != null) {
        		// Read-only mode is taken only from the extra written by the four-argument
        		// launcher; it defaults to false.
        		mIsReadOnly = getIntent().getBooleanExtra(INTENT_EXTRA_READ_ONLY, false);
        		if (mPost != null) {
            		mForumId = mPost.getForumId();
            		mPostId = mPost.getId();
            	} else {
            		mForumId = getIntent().getIntExtra(INTENT_EXTRA_FORUM_ID, 0);
            		mPostId = getIntent().getIntExtra(INTENT_EXTRA_POST_ID, 0);
            	}
            	fetchReferenceToViews();
        		initViews();	
        		// Setting the flag here makes onResume, which runs right after onCreate, load the
        		// first page of replies.
        		CommunitySharedPreferences.setReloadPostWithReplies(this, true);
        	} else {
        		// No stored post and no link: only a post id extra is left, so the views are built
        		// empty and the post is fetched.
        		mPostId = getIntent().getIntExtra(INTENT_EXTRA_POST_ID, 0);
        		fetchReferenceToViews();
	        	initViews();
	        	fetchPost();
		    }
		} else {
			// Without a connection a no-internet layout is shown instead, and none of the list
			// views are set up.
			ViewUtils.setContentViewNoInternet(this, getClass());
		}
        FacebookSdk3Utils.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading so that each request to reload runs only once per
		// set.
		if (CommunitySharedPreferences.getReloadPostWithReplies(this)) {
			CommunitySharedPreferences.setReloadPostWithReplies(this, false);
			resetRepliesPage();	
		}
		FacebookSdk3Utils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FacebookSdk3Utils.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// The audio player is released before the activity is torn down so that no playback or
		// prepare callback outlives it.
		releaseAudioPlayer();
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
		FacebookSdk3Utils.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results act; a cancelled sign-in or compose screen leaves everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 101 means a new reply was posted, so the list is emptied and replies reload
			// from page 1.
			case 101:
				// TODO: Change this to return the reply object so we can just call updateTextWithNewReply()
				mReplies = new ArrayList<Reply>();
				adapter.setReplies(mReplies);
				adapter.notifyDataSetChanged();
				resetRepliesPage();
				break;
			// Code 102 returns the edited reply under the "reply" extra; its body replaces the
			// body of the reply with the same id.
			case 102:
				Reply updatedReply = (Reply) data.getSerializableExtra("reply");
				if (updatedReply != null) {
					updateTextWithNewReply(updatedReply);
				}
				mPressedReply = null;
				break;
			// Codes 105 and 106 return the edited subject and body; item 0 and the title are
			// refreshed, and RESULT_OK tells the caller that the post changed.
			case 105:
			case 106:				
				String newSubject = data.getStringExtra("subject");
				mPost.setTitle(newSubject);
				String newBody = data.getStringExtra("body");
				mPost.setBody(newBody);
				adapter.notifyItemChanged(0);
				updateNavBarTitle(mPost);				
				setResult(Activity.RESULT_OK);				
				break;
			// This code and the ones after it are sign-in request codes; after a successful login
			// the action that asked for sign-in is repeated.
			case 15:
				SendMessageActivity.callSendMessageActivityForResult(this, mPost, 101);
				break;
			case 16:
				requestToggleLikeToServerPost(mPost, mLikeType, null);
				break;
			case 34:
				requestToggleLikeToServerReply(mPressedReply, mLikeType, null);
				break;				
			case 5:
				showAddFavoriteConfirmationDialog(mPost);
				break;
			case 6:
				showRemoveFavoriteConfirmationDialog(mPost);
				break;
			case 14:
				showComfirmationReportAbusivePostDialog(mPost);
				break;
			case 19:
				showComfirmationReportAbusiveReplyDialog(mPost);
				break;
			}
		}
		
		// Exceptions from the base class or the Facebook helper are logged instead of crashing the
		// screen.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			FacebookSdk3Utils.onActivityResult(this, requestCode, resultCode, data);
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage(), t);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    FacebookSdk3Utils.onSaveInstanceState(this, outState);
	}
	
	@Override
    public void onCancel(DialogInterface aDialog) {
		// Cancelling a dialog that has this activity as its cancel listener closes the whole
		// screen.
		finish();
    }

	@Override
	public void onClick(View aView) {
		// Buttons carry an Action tag plus either a post or a reply tag, which decides whether the
		// action targets the post or a reply.
		if (aView instanceof Button) {
			if (aView.getTag(R.id.tag_action) != null) {
				if (aView.getTag(R.id.tag_action).equals(Action.LIKE)) {
					mLikeType = Post.Toggle.LIKE;
					if (aView.getTag(R.id.tag_post) != null) {
						if (CommunitySharedPreferences.isLoggedIn(this)) {
							requestToggleLikeToServerPost(mPost, mLikeType, (LikeButton) aView);
						} else {
							// Request code 16 makes onActivityResult repeat the post like after
							// login; 34 does the same for a reply.
							SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_like_items), 16);
						}
					} else if (aView.getTag(R.id.tag_reply) != null) {
						mPressedReply = (Reply) aView.getTag(R.id.tag_reply);
						if (CommunitySharedPreferences.isLoggedIn(this)) {
							requestToggleLikeToServerReply(mPressedReply, mLikeType, (LikeButton) aView);
						} else {
							SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_like_items), 34);
						}
					}
				} else if (aView.getTag(R.id.tag_action).equals(Action.COMMENT)) {
					commentButtonPressed(mPost);
				} else if (aView.getTag(R.id.tag_action).equals(Action.MORE)) {
					if (aView.getTag(R.id.tag_post) != null) {
						showPostOptionsDialog();
					} else if (aView.getTag(R.id.tag_reply) != null) {
						mPressedReply = (Reply) aView.getTag(R.id.tag_reply);
						showReplyOptionsDialog(mPressedReply, mPost);
					}
				}
			}
		} else if (aView.getTag(R.id.tag_user_id) != null && aView.getTag(R.id.tag_user_username) != null) {
			int userId = (Integer)aView.getTag(R.id.tag_user_id);
			String username = (String)aView.getTag(R.id.tag_user_username);
			UserInfoActivity.callUserInfoActivity(this, userId, username, 1);
		} else if (aView.getTag(R.id.tag_action) != null && aView.getTag(R.id.tag_action).equals(Action.PLAY_VIDEO)) {
			if (aView.getTag(R.id.tag_post) != null) {
				VideoPost videoPost = (VideoPost) aView.getTag(R.id.tag_post);
				VideoPlayerActivity.startActivity(this, videoPost.getVideoUrl(), videoPost.getSceenRatio());
			}
		}
	}

	@Override
	public boolean onLongClick(View aView) {
		// Rows keep their PostReplyViewHolder in the plain view tag; its postOrReply decides
		// between the reply dialog and the post dialog.
		Object tag = aView.getTag();
		if (tag instanceof PostReplyViewHolder) {
			PostReplyViewHolder postReplyViewHolder = (PostReplyViewHolder)tag;
			if (postReplyViewHolder != null) {
				if (postReplyViewHolder.postOrReply instanceof Reply) {
					showReplyOptionsDialog((Reply)postReplyViewHolder.postOrReply, mPost);	
				} else {
					showPostOptionsDialog();
				}
			}
		}
		// Returning false reports the long click as not consumed.
		return false;
	}
	
	// -- REFERENCE TO VIEWS -------------------------------------------------------------------------------------------------------------------------------------------
	protected void fetchReferenceToViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PostWithRepliesRecyclerAdapter(this, mPost, mReplies, PostWithRepliesActivity.this);
        recyclerView.setAdapter(adapter);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				try {
					// Paging stops for good once mReplies holds as many replies as the post
					// reports.
					if (PostWithRepliesActivity.this.shouldRequestNextPage) {
						if (PostWithRepliesActivity.this.mReplies.size() == PostWithRepliesActivity.this.mPost.getRepliesCount()) {
							PostWithRepliesActivity.this.shouldRequestNextPage = false;
						} else {
							int visibleItemCount = PostWithRepliesActivity.this.layoutManager.getChildCount();
							int totalItemCount = PostWithRepliesActivity.this.layoutManager.getItemCount();
							// A page is requested when the end of the list is in view: with 5
							// visible children, first fully visible position 16 and 21 items, 5 +
							// 16 >= 21 triggers a request.
							int pastVisiblesItems = PostWithRepliesActivity.this.layoutManager.findFirstCompletelyVisibleItemPosition();
							if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
								PostWithRepliesActivity.this.requestNextRepliesPageToServer();
							}					
						}
					}
				} catch (NullPointerException e) {
					Log.i(TAG, e.getMessage());
				}

			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner takes its color from the theme's action bar background attribute.
        swipeRefreshLayout.setColorSchemeResources(ViewUtils.resourceIdFromThemeAttribute(this, R.attr.actionBarBackground));
    }

	// -- INIT VIEWS ---------------------------------------------------------------------------------------------------------------------------------------------------
	protected void initViews() {
		// Only the title depends on the post here; with no post yet, the title is set later by the
		// edit result path.
		if (mPost != null) {
			updateNavBarTitle(mPost);
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.post_with_replies_activity_actions, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean handled;
	    // The comment menu item follows the same login check as the comment button.
	    if (aItem.getItemId() == R.id.comment) {
	        commentButtonPressed(mPost);
	        handled = true;
	    } else {
	        handled = super.onOptionsItemSelected(aItem);
	    }
        return handled;
	}

	// -- UPDATE UI ----------------------------------------------------------------------------------------------------------------------------------------------------
	protected void updateUI() {
		Utils.ThemeProgressDialog.dismiss();
	
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
		
		if (mPostRepliesResponse == null) {
			CommunityViewUtils.showNoInternetAlert(this);
		} else {
			if (mPostRepliesResponse.getReplies() != null) {
				addNewReplies (mPostRepliesResponse.getReplies());
			}
			initializeListView();
		}
		
		
	}	
	
	/**
	 * Adds each reply that is not equal to one already held, so merging the same page twice leaves
	 * one copy of each; it costs one scan of mReplies per new reply.
	 */
	protected void addNewReplies (List<Reply> newReplies) {
		for (Reply newReply : newReplies) {
			boolean replyExists = false;
			for (Reply existingReply : mReplies) {
				if (newReply.equals(existingReply)) {
					replyExists = true;
					break;
				}
			}
			if (replyExists == false) {
				mReplies.add(newReply);
			}
		}
	}

	/**
	 * Picks the action bar title in order: body for photo, video and audio posts (title
	 * otherwise), then milestone text, then a media-type label, then the raw title.
	 */
	protected void updateNavBarTitle(Post aPost) {
		String myTitle = null;
		if (aPost instanceof PhotoPost || aPost instanceof VideoPost || aPost instanceof AudioPost) {
			// Our title field might contain the milestone info string, so if this is a photo post use the Body
			// field for display purposes
			myTitle = aPost.getBody();
		} else {
			myTitle = aPost.getTitle();
		}
		if (myTitle == null || myTitle.length() == 0) {
			myTitle = aPost.getMilestoneText();
		}

		// For example, a photo post with an empty body and no milestone text gets the localized
		// "photo" label.
		if (myTitle == null || myTitle.length() == 0) {
			if (aPost instanceof PhotoPost) {
				myTitle = getResources().getString(R.string.photo);
			}
			if (aPost instanceof VideoPost) {
				myTitle = getResources().getString(R.string.video);
			}
			if (aPost instanceof AudioPost) {
				myTitle = getResources().getString(R.string.audio);
			}
		}

		// If we get this far, just use the Title info...
		if (myTitle == null || myTitle.length() == 0) {
			myTitle = aPost.getTitle();
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(myTitle);
		}
	}	

	/**
	 * Runs on the UI thread because page responses arrive from async tasks; it advances the page
	 * counter and announces the appended replies.
	 */
	protected void initializeListView() {
		if (mReplies != null) {
			runOnUiThread(new Runnable() {
			    public void run() {
					// The counter moves only after a page has been merged, so with a counter of 0
					// the next request asks for page 1, then page 2.
					mCurrentPage++;
					adapter.notifyItemChanged(0);
					int oldCount = adapter.getItemCount();
					adapter.setReplies(mReplies);
					int newCount = adapter.getItemCount();
					// Announces only the new tail: with 11 items before and 21 after, items 11 to
					// 20 are reported as inserted.
					adapter.notifyItemRangeInserted(oldCount, newCount-oldCount);
			    }
			});
		}
	}

	// -- COMMON BEHAVIOR AND ACTIONS ----------------------------------------------------------------------------------------------------------------------------------
	protected void commentButtonPressed(Post aPost) {
		// Logged-in users go to the compose screen with code 101; others sign in first with code
		// 15, which then reopens the compose screen.
		if (CommunitySharedPreferences.isLoggedIn(this)) {
			SendMessageActivity.callSendMessageActivityForResult(this, aPost, 101);
		} else {
			SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_reply), 15);
		}
	}	
	
	/**
	 * Merges the last page into mReplies by reply id; a null or empty page means no replies are
	 * left, so paging stops.
	 */
	protected void addNewReplies() {
		if (mPostRepliesResponse.getReplies() != null && mPostRepliesResponse.getReplies().size() > 0) {
			for (Reply currentReply : mPostRepliesResponse.getReplies()) {
				boolean replyExists = false;
				for (Reply existingReply : mReplies) {
					if (currentReply.getId() == existingReply.getId()) {
						replyExists = true;
						break;
					}
				}
				if (replyExists == false) {
					mReplies.add(currentReply);
				}
			}
		} else {
			shouldRequestNextPage = false;
		}
	}

	/**
	 * Finds the held reply with the same id and copies the new body into it, then refreshes the
	 * row at that reply's list index.
	 */
	protected void updateTextWithNewReply(Reply newReply) {
		for (Reply currentReply : mReplies) {
			if (currentReply.getId() == newReply.getId()) {
				currentReply.setBody(newReply.getBody());
				final int replyIndex = mReplies.indexOf(newReply);
				if (replyIndex>-1) {
					adapter.notifyItemChanged(replyIndex);
				}
			}
		}
	}
	
	/**
	 * Restarts paging from page 1: flags reset, the held replies cleared from the adapter, then
	 * the first page requested.
	 */
	protected void resetRepliesPage() {
		shouldRequestNextPage = true;
		mCurrentPage = 0;
		runOnUiThread(new Runnable() {
		    public void run() {
		    	// For example, with 8 held replies the list is cleared and a range of 7 items
		    	// starting at position 1 is reported removed.
		    	if (mReplies.size()>0) {
		    		int repliesCount = mReplies.size() - 1;
		    		mReplies.clear();
		    		adapter.notifyItemRangeRemoved(1, repliesCount);
		    	}
		    }
		});
		// When called on the UI thread, runOnUiThread runs the clearing right away, so it finishes
		// before this request is made.
		requestNextRepliesPageToServer();
	}
	
	/**
	 * Builds the category name array once from AbusiveCategory; later calls reuse it, so the
	 * dialog order and selected index stay in step.
	 */
	protected void makeAbusiveCategoryListArray() {
		if (mAbusiveCategoryListArray == null) {
			List<AbusiveCategory> abusiveCategoryList = AbusiveCategory.getAbusiveCategories();
			List<String> abusiveCategoryArrayList = new ArrayList<String>(abusiveCategoryList.size());
			for (AbusiveCategory current : abusiveCategoryList) {
				abusiveCategoryArrayList.add(current.getName());
			}
			mAbusiveCategoryListArray = abusiveCategoryArrayList.toArray(new String[abusiveCategoryArrayList.size()]);
		}
	}

	// -- SERVER REQUESTS AND RESPONSES --------------------------------------------------------------------------------------------------------------------------------
	protected void requestNextRepliesPageToServer() {
		// A request starts only when none is in flight and both ids are known; a zero id means the
		// post is not loaded yet.
		if (isLoadingReplies == false) {
			if (mForumId != 0 && mPostId != 0) {
				new ApiAsyncTask(this) {
					@Override
					protected ApiResponse doInBackground(Void... params) {
						// The in-flight flag is cleared on success after the page is handled, and
						// also on error, so paging is not blocked after a failure.
						isLoadingReplies = true;
						// The page number sent is one past the counter that initializeListView
						// advances.
						return ApiProxy.RESTPost.getReplies(PostWithRepliesActivity.this.mForumId, PostWithRepliesActivity.this.mPostId, PostWithRepliesActivity.this.mCurrentPage + 1);
					}
	
					@Override
					protected void onPostSuccess(Object aObject) {
						PostWithRepliesActivity.this.handleNextRepliesPageFromServer((PostRepliesResponse) aObject);
						isLoadingReplies = false;
					}

					@Override
					protected void showError(ApiResponse aResponse) {
						isLoadingReplies = false;
						super.showError(aResponse);
					}
				}.execute();
			}
		}
	}
	
	/**
	 * When the screen has no post yet, the response's post is adopted and the load is logged once;
	 * then the page is merged and shown.
	 */
	protected void handleNextRepliesPageFromServer(PostRepliesResponse aPostRepliesResponse) {
		mPostRepliesResponse = aPostRepliesResponse;
		
		if (mPost == null && mPostRepliesResponse.getPost() != null) {
			mPost = mPostRepliesResponse.getPost();	
			logEventRepliesLoaded(mPostRepliesResponse.getPost());
		}
		
		addNewReplies();
		updateUI();
	}
	
	// Replies are loaded lazily.  Only log the success event for the post as a whole (first load of replies)
	private void logEventRepliesLoaded(Post aPost) {
		if (aPost != null) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("Forum Id", "" + aPost.getForumId());
			parameters.put("Post Id", "" + aPost.getId());
			AnalyticsUtils.logEvent("Forum Replies Loaded", "post_with_replies", parameters);
		}
	}

	/**
	 * The server call toggles the like; the local like state and count change only after it
	 * succeeds, in handleToggleLikeOnPost.
	 */
	protected void requestToggleLikeToServerPost(final Post aPost, final Post.Toggle aLikeType, final LikeButton aLikeButton) {
		new ApiAsyncTask(this, R.string.saving) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTPost.toggleLike(aPost, aLikeType);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				PostWithRepliesActivity.this.handleToggleLikeOnPost(aPost, aLikeButton);
			}
		}.execute();
	}

	protected void requestToggleLikeToServerReply(final Reply aReply, final Post.Toggle aLikeType, final LikeButton aLikeButton) {
		new ApiAsyncTask(this, R.string.saving) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTPost.toggleLike(aReply, aLikeType);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				PostWithRepliesActivity.this.handleToggleLikeOnReply(aLikeButton);
			}
		}.execute();
	}
	
	/**
	 * The parameter named mPost shadows the field, so every use inside, including in the task,
	 * refers to the post passed in.
	 */
	private void requestAddFavoriteToServer(final Post mPost) {
		// The progress dialog and the analytics event come first so the user sees feedback before
		// the request starts.
		Utils.ThemeProgressDialog.show(this, R.string.favoriting);
		
		logEvent(EVENTID_FAVORITE, null, mPost);
		
		new ApiAsyncTask(this, R.string.favoriting) {
			
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.favoritePost(PostWithRepliesActivity.this, mPost);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// On success the post is marked favorite locally, so the next options dialog shows
				// the unfavorite label.
				mPost.setIsFavorite(true);
				PostWithRepliesActivity.this.showFavoriteAddedDialog(mPost);
			}
		}.execute();
	}

	/**
	 * The post id is sent as text, or as an empty string when no post is given.
	 */
	private void logEvent(final String eventId, String shortName, final Post mPost) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("Post Id", mPost == null ? "" : mPost.getId() + "");
		
		AnalyticsUtils.logEvent(eventId, shortName, params);
	}
	

	private void requestRemoveFavoriteToServer(final Post mPost) {
		new ApiAsyncTask(this, R.string.unfavoriting) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.removeFavoritePost(PostWithRepliesActivity.this, mPost);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				mPost.setIsFavorite(false);
				PostWithRepliesActivity.this.showFavoriteRemovedDialog(mPost);
			}
		}.execute();
	}

	/**
	 * One method reports either a reply or the post: a set mPressedReply selects the reply
	 * endpoint, null selects the post endpoint.
	 */
	protected void requestReportAbusiveToServer(final Post mPost) {
		logEvent(EVENTID_ABUSIVE, "post_with_replies_mark_abuse", mPost);
		
		new ApiAsyncTask(this, R.string.saving) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				ApiResponse myApiResponse;
				if (mPressedReply != null) {
					// The category sent is the name at the selected index, and the target is
					// mReportTo as set by the dialogs.
					myApiResponse = ApiProxy.RESTReply.markAbusive(PostWithRepliesActivity.this, mPressedReply, mAbusiveCategoryListArray[mSelectedAbusiveCategoryItemIndex], mReportTo);
				} else {
					myApiResponse = ApiProxy.RESTPost.markAbusive(PostWithRepliesActivity.this, mPost, mAbusiveCategoryListArray[mSelectedAbusiveCategoryItemIndex], mReportTo);
				}
				return myApiResponse;
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The confirmation wording names a reply or a message depending on which endpoint
				// was used.
				PostWithRepliesActivity.this.showReportAbuseDialog(mPressedReply != null);
			}
		}.execute();		
	}

	@SuppressWarnings("unchecked")
	protected void requestDeleteReplyToServer() {
		new ApiAsyncTask(this, R.string.deleting) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.deleteReply(PostWithRepliesActivity.this, mPressedReply);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				PostWithRepliesActivity.this.handleDeleteReplyResponseFromServer();
			}
		}.execute();
	}

	/**
	 * Removes the deleted reply and its row using the reply's index in mReplies; a reply not found
	 * in the list changes nothing.
	 */
	protected void handleDeleteReplyResponseFromServer() {
		final int replyIndex = mReplies.indexOf(mPressedReply);
		if (replyIndex>-1) {
			mReplies.remove(mPressedReply);
			adapter.notifyItemRemoved(replyIndex);
			// When one reply is left, item 0 is refreshed as well.
			if (mReplies.size() == 1) {
				adapter.notifyItemChanged(0);
			}	
		}
	}
	
	protected void requestDeletePostToServer(Context aContext, final Post mPost) {
		new ApiAsyncTask(aContext, R.string.deleting) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTPost.delete(mPost);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				PostWithRepliesActivity.this.handleDeletePostResponseFromServer();
			}
		}.execute();
	}

	/**
	 * Asks the group screen to reload, reports RESULT_OK to the caller and closes, since the post
	 * no longer exists.
	 */
	protected void handleDeletePostResponseFromServer() {
		CommunitySharedPreferences.setReloadGroup(this, true);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Builds subject, body (including the replies loaded so far) and an attachment from the post,
	 * then hands them to the system email sender.
	 */
	protected void shareByEmail(Post aPost, Group mGroup) {
		String emailSubject = SlipEmailUtils.getEmailSubject(this, aPost);
		String emailBody = SlipEmailUtils.getEmailBody(this, aPost, mReplies, mGroup);
		Uri emailAttachUri = SlipEmailUtils.getEmailAttachmentUri(this, aPost);
		SystemServices.Email.send(this, emailSubject, emailBody, emailAttachUri);
	}

	// -- ALERT DIALOGS ------------------------------------------------------------------------------------------------------------------------------------------------
	
	// - OPTIONS DIALOGS
	protected void showPostOptionsDialog() {
		// The menu resource depends on login, authorship and membership; the favorite label and
		// the Facebook entry are then adjusted.
		int menuArrayId = getOptionMenuItems(mPost, mGroup);
		final CharSequence[] itemsForOuter = getResources().getStringArray(menuArrayId);
		setPostOptionsFavorite(itemsForOuter, mPost);

		//filter "share on facebook"
		CharSequence[] itemsForInner;
		// Without a group the membership rule cannot be checked, so every item stays.
		if (mGroup != null) {
			itemsForInner = filterAvailableActions(itemsForOuter, mPost, mGroup);
		} else {
			itemsForInner = itemsForOuter;
		}
		final Activity self = this;
		
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.post_actions)
			// The selected item is matched by its (localized) text
			.setItems(itemsForInner, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Items are matched by their localized text rather than by position, because
					// the filter may remove entries and shift positions.
					String itemStr  = (String)itemsForInner[item];
					
					if (itemStr.equals(getString(R.string.share_by_email))) {
						AnalyticsUtils.logEvent("Post - Send Email Pressed");
						PostWithRepliesActivity.this.shareByEmail(mPost, mGroup);
					} else if (itemStr.equals(getString(R.string.share_on_facebook))) {
						AnalyticsUtils.logEvent("Post - Share Facebook Pressed");
						PostWithRepliesActivity.this.shareByFacebook(mPost);
					} else if (itemStr.equals(getString(R.string.report_abuse))) {
						AnalyticsUtils.logEvent("Post - Report Abuse Pressed");
						// Clearing the pressed reply makes the later report go to the post
						// endpoint.
						mPressedReply = null;
						if (CommunitySharedPreferences.isLoggedIn(PostWithRepliesActivity.this)) {
							showComfirmationReportAbusivePostDialog(mPost);
						} else {
							SigninActivity.callLoginActivityForResult(PostWithRepliesActivity.this, getString(R.string.must_be_logged_in_to_report_abuse),
									14);
						}
					} else if (itemStr.equals(getString(R.string.edit_post))) {
						AnalyticsUtils.logEvent("Post - Edit Pressed");
						// Non-media posts always open the compose screen; media posts do so only
						// when SlipConfig allows it.
						if (mPost instanceof PhotoPost == false && mPost instanceof VideoPost == false && mPost instanceof AudioPost == false) {
							// If it's not a milestone, just show Compose Activity
							SendMessageActivity.callSendMessageActivityForResult(PostWithRepliesActivity.this, mPost, mPost instanceof PhotoPost == false ? 105 : 106);
						} else {
							if (SlipConfig.shouldNotShowEditMilestoneActivity(self, mPost) == true) {
								SendMessageActivity.callSendMessageActivityForResult(PostWithRepliesActivity.this, mPost, mPost instanceof PhotoPost == false ? 105 : 106);
							}							
						}
					} else if (itemStr.equals(getString(R.string.delete_post))) {
						AnalyticsUtils.logEvent("Post - Delete Pressed");
						PostWithRepliesActivity.this.showDeletePostDialog(PostWithRepliesActivity.this, mPost);
					} else if (itemStr.equals(getString(R.string.favorite))) {
						AnalyticsUtils.logEvent("Post - Favorite Pressed");
						if (CommunitySharedPreferences.isLoggedIn(PostWithRepliesActivity.this)) {
							showAddFavoriteConfirmationDialog(mPost);
						} else {
							// Request code 5 makes onActivityResult open the add-favorite
							// confirmation after login.
							SigninActivity.callLoginActivityForResult(PostWithRepliesActivity.this, getString(R.string.must_be_logged_in_to_report_abuse),
									5);
						}
					} else if (itemStr.equals(getString(R.string.unfavorite))) {
						AnalyticsUtils.logEvent("Post - Unfavorite Pressed");
						showRemoveFavoriteConfirmationDialog(mPost);
					}
				}
			})
			.create()
			.show();		
	}

	/**
	 * Rewrites the favorite entry in place to "unfavorite" when the post is already a favorite, so
	 * the label matches the next possible action.
	 */
	private void setPostOptionsFavorite(CharSequence[] itemsForOuter, Post mPost) {
		for (int i=0; i<itemsForOuter.length; i++) {
			if (itemsForOuter[i].toString().equals(getString(R.string.favorite))) {
				itemsForOuter[i] = 
					mPost.isFavorite() ? 
						getString(R.string.unfavorite) : 
						getString(R.string.favorite); 
			}
		}
	}

	// Facebook sharing is offered only for membership type 0
	private CharSequence[] filterAvailableActions(CharSequence[] itemsForOuter, Post mPost, Group mGroup) {
		List<CharSequence> items = new ArrayList<CharSequence>();
		
		for (int i=0; i<itemsForOuter.length; i++) {
			if (itemsForOuter[i].toString().equals(getString(R.string.share_on_facebook)) && mGroup.getMembershipType() != 0) {
				//skip
			} else {
				items.add(itemsForOuter[i]);
			}
		}
		
		CharSequence[] returnItems = new CharSequence[items.size()];
		items.toArray(returnItems);
	
		return returnItems;
	}

	/**
	 * The variable isLoggedIn holds a menu array id, not a flag. Not logged in or no stored
	 * username gives the not-logged-in list; the author, compared without case, gets the own-post
	 * list; anyone else gets the full list only when membership type is 2.
	 */
	private int getOptionMenuItems(Post mPost, Group mGroup) {
		int isLoggedIn = 
				CommunitySharedPreferences.isLoggedIn(this) == false ? 
							R.array.post_with_replies_options_list_not_logged_in : 
							R.array.my_post_with_replies_options_list;
			
		int myOptionsListResourceArrayId;
		if (isLoggedIn == R.array.post_with_replies_options_list_not_logged_in) {
			myOptionsListResourceArrayId = R.array.post_with_replies_options_list_not_logged_in;
		} else if (CommunitySharedPreferences.getUsername(this) == null) {
			myOptionsListResourceArrayId = R.array.post_with_replies_options_list_not_logged_in;
		} else {
			String me = CommunitySharedPreferences.getUsername(this);
			String postAuthor = mPost.getAuthorUsername();
			
			boolean isMeTheAuthor = me.equalsIgnoreCase(postAuthor);
			
			myOptionsListResourceArrayId = 
				isMeTheAuthor ? 
					isLoggedIn : 
					getPostMemebershipType(mGroup) == 2 ?
						R.array.post_with_replies_options_list :
						R.array.post_with_replies_options_list_not_logged_in;
		}
		return myOptionsListResourceArrayId;
	}

	/**
	 * A missing group counts as membership type 0.
	 */
	private int getPostMemebershipType(Group mGroup) {
		return mGroup == null ? 
				0 : 
				mGroup.getMembershipType();
	}

	/**
	 * The reply is stored first because later dialog steps read mPressedReply instead of taking
	 * the reply as a parameter.
	 */
	protected void showReplyOptionsDialog(final Reply aReply, final Post aPost) {
		String mUserName = CommunitySharedPreferences.getUsername(this);
		mPressedReply = aReply;
		// Usernames are compared without case, so "Ann" and "ann" count as the same author.
		if (mUserName != null && mUserName.equalsIgnoreCase(aReply.getAuthorUsername())) {
			showMyReplyOptionsDialog(aPost);
		} else {
			showReportReplyAsAbuseDialog(aPost);
		}
	}

	protected void showMyReplyOptionsDialog(final Post aPost) {
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.reply_actions)
			.setItems(R.array.post_with_replies_reply_feed_options_list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Positions depend on the order of the reply options array: 0 reports, 1 edits
					// with code 102, 2 deletes.
					switch(item) {
					case 0:
						showComfirmationReportAbusiveReplyDialog(aPost);
						break;
					case 1:
						SendMessageActivity.callSendMessageActivityForResult(PostWithRepliesActivity.this, mPressedReply, 102);
						break;
					case 2:
						showDeleteReplyDialog();
						break;
					}
				}
			})
			.create()
			.show();		
	}

	/**
	 * Uses a separate message when the post has no title, so the formatted text never gets an
	 * empty title.
	 */
	private void showAddFavoriteConfirmationDialog(final Post mPost) {
		String addFavoriteDescription;

		if (mPost.getTitle() == null || mPost.getTitle().length() == 0) {
			addFavoriteDescription = getString(R.string.add_favorite_q_description_no_title);
		} else {
			addFavoriteDescription = String.format(getString(R.string.add_favorite_q_description), mPost.getTitle());
		}

		// The analytics event is logged when the dialog opens, before the user confirms or
		// cancels.
		logEvent("Favorite", "post_with_replies_favorite", mPost);
		
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.add_favorite_q)
			.setMessage(addFavoriteDescription)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					PostWithRepliesActivity.this.requestAddFavoriteToServer(mPost);
				}
			})
			.create()
			.show();
	}

	/**
	 * Mirrors the add dialog: a title-less message variant, then a confirm button that starts the
	 * removal request.
	 */
	private void showRemoveFavoriteConfirmationDialog(final Post mPost) {
		String removeFavoriteDescription;
		
		if (mPost.getTitle() == null || mPost.getTitle().length() == 0) {
			removeFavoriteDescription = getString(R.string.remove_favorite_q_description_no_title);
		} else {
			removeFavoriteDescription = String.format(getString(R.string.remove_favorite_q_description), mPost.getTitle());
		}

		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.remove_favorite_q)
			.setMessage(removeFavoriteDescription)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					PostWithRepliesActivity.this.requestRemoveFavoriteToServer(mPost);
				}
			})
			.create()
			.show();
	}
	
	private void showFavoriteAddedDialog(Post mPost) {
		String favoriteAdded;
		if (mPost.getTitle() == null || mPost.getTitle().length() == 0) {
			favoriteAdded = getString(R.string.favorite_added_description_no_title);
		} else {
			favoriteAdded = String.format(getString(R.string.favorite_added_description), mPost.getTitle());
		}
		
		// The dialog appears after an async request; any exception while showing it is logged
		// instead of thrown.
		try {
			Utils.getAlertDialogBuilder(this).setTitle(R.string.favorite_added).setMessage(favoriteAdded)
					.setPositiveButton(R.string.ok, null).create().show();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	private void showFavoriteRemovedDialog(Post mPost) {
		String favoriteRemoved;
		if (mPost.getTitle() == null || mPost.getTitle().length() == 0) {
			favoriteRemoved = getString(R.string.favorite_removed_description_no_title);
		} else {
			favoriteRemoved = String.format(getString(R.string.favorite_removed_description), mPost.getTitle());
		}
		
		try {
			Utils.getAlertDialogBuilder(this).setTitle(R.string.favorite_removed).setMessage(favoriteRemoved)
					.setPositiveButton(R.string.ok, null).create().show();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}		
	// - REPORT ABUSE DIALOGS
	protected void showReportReplyAsAbuseDialog(final Post aPost) {
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.actions)
			.setMessage(R.string.report_reply_abuse_q)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					if (CommunitySharedPreferences.isLoggedIn(PostWithRepliesActivity.this)) {
						showComfirmationReportAbusiveReplyDialog(aPost);
					} else {
						SigninActivity.callLoginActivityForResult(PostWithRepliesActivity.this, getString(R.string.must_be_logged_in_to_report_abuse),
								19);
					}
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create()
			.show();
	}
	
	/**
	 * The confirmation only leads to the category choice; nothing is sent until the last dialog is
	 * confirmed.
	 */
	protected void showComfirmationReportAbusivePostDialog(final Post aPost) {
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.report_abuse_q)
			.setMessage(R.string.report_abuse_q_post_description)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					showAbusiveCategoryListDialog(aPost);
				}
			})
			.create()
			.show();
	}

	protected void showComfirmationReportAbusiveReplyDialog(final Post aPost) {
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.report_abusive_reply_q)
			.setMessage(R.string.report_abusive_reply_q_description)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					showAbusiveCategoryListDialog(aPost);
				}
			})
			.create()
			.show();
	}

	/**
	 * The chosen category is saved as soon as a row is tapped, so OK sends the last tapped or
	 * remembered one.
	 */
	protected void showAbusiveCategoryListDialog(final Post aPost) {
		makeAbusiveCategoryListArray();
		
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.select_abusive_category)
			.setSingleChoiceItems(mAbusiveCategoryListArray, mSelectedAbusiveCategoryItemIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					mSelectedAbusiveCategoryItemIndex = whichButton;
				}
			})
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					// Groups whose creator id equals this fixed value skip the target question and
					// always report to staff only.
					if(mGroup != null && mGroup.getCreatedBy() == 15622) {
						mReportTo = "alt12_staff";
						requestReportAbusiveToServer(aPost);					
					} else {
						showAbusiveReportToDialog(aPost);
					}
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create()
			.show();
	}
	
	/**
	 * The default "both" matches the preselected row 2, so confirming without a tap still has a
	 * target.
	 */
	protected void showAbusiveReportToDialog(final Post post) {
		mReportTo = "both";

		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.report_to)
			.setSingleChoiceItems(new String[]{getString(R.string.group_moderators), getString(R.string.alt12_apps_staff), getString(R.string.both)},2,new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// Row order maps to the report target strings: 0 group moderators, 1 staff, 2
					// both.
					switch (whichButton) {
					case 0:
						mReportTo = "group_moderators";
						break;
					case 1:
						mReportTo = "alt12_staff";
						break;
					case 2:
						mReportTo = "both";
						break;
					}
					
				}
			})
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					requestReportAbusiveToServer(post);
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create()
			.show();
	}
	
	protected void showReportAbuseDialog(boolean isReply) {
		// Fills the format string with the localized word for a reply or for a message.
		String message = String.format(getString(R.string.post_report_abuse_description_format), getString(isReply ? R.string.reply : R.string.message));
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.report_abuse)
			.setMessage(message)
			.setPositiveButton(R.string.ok, null)
			.create()
			.show();
	}

	// - DELETE DIALOGS
	protected void showDeleteReplyDialog() {
		// Deletes mPressedReply as set by the reply options dialog; the dialog itself takes no
		// reply.
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.delete_reply_q)
			.setMessage(R.string.delete_reply_q_description)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					requestDeleteReplyToServer();
				}
			})
			.create()
			.show();
	}

	/**
	 * The context is passed through to the delete task, which uses it for its progress dialog.
	 */
	protected void showDeletePostDialog(final Context aContext, final Post aPost) {
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.delete_post_q)
			.setMessage(R.string.delete_post_q_description)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int whichButton) {
					requestDeletePostToServer(aContext, aPost);
				}
			})
			.create()
			.show();
	}

	// - OTHER DIALOGS
	public void showNoInternetDialog() {
		Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.cannot_connect)
			.setMessage(R.string.connect_to_wifi_gprs)
			.setPositiveButton(R.string.ok, null)
			.create()
			.show();
	}

	// -- SHARE BY ... -------------------------------------------------------------------------------------------------------------------------------------------------
	protected void shareByFacebook(Post post) {
		FacebookSdk3Utils.sharePost(this, post, mGroup);
	}

	// -- MEDIA HANDLING -----------------------------------------------------------------------------------------------------------------------------------------------
	private void changePhotoImageResource(ImageView aPhoto, boolean aPlayAudio) {
		if (aPhoto != null) {
			aPhoto.setImageResource(aPlayAudio ? R.drawable.iv_audio_feed_item : R.drawable.iv_audio_feed_item_pause);
			aPhoto.setTag(aPlayAudio == false);
		}
	}

	private void toggleAudioVideoPlayback(View aView, Post aPost) {
		if (aPost instanceof AudioPost) {
			// The view's tag must already hold a Boolean, as set by changePhotoImageResource,
			// before the first toggle.
			boolean myIsPlaying = (Boolean)aView.getTag();
			if (myIsPlaying) {
				changePhotoImageResource((ImageView)aView, true);
				pauseAudio();
			} else {
				// The image is remembered so that completion, error or release can reset its icon
				// later.
				mIvAudioImage = (ImageView)aView;
				changePhotoImageResource(mIvAudioImage, false);
				playAudio(aPost);
			}
		} else if (aPost instanceof VideoPost) {
			VideoPlayerActivity.startActivity(this, ((VideoPost)aPost).getVideoUrl(), ((VideoPost)aPost).getSceenRatio());
		}
	}

	private void playAudio(Post aPost) {
		// The first play prepares asynchronously and onPrepared starts it; later plays resume the
		// existing player.
		if (mAudioPlayer == null) {
			prepareAudioPlayerAsync(aPost);
		} else {
			mAudioPlayer.start();
		}
	}

	private void pauseAudio() {
		mAudioPlayer.pause();
	}

	private void prepareAudioPlayerAsync(Post aPost) {
		// Nothing is prepared for non-audio posts or for a missing or empty audio URL.
		if (mAudioPlayer == null && aPost instanceof AudioPost) {
			String myDataSource = ((AudioPost)aPost).getAudioUrl();
			if (myDataSource != null && myDataSource.length() > 0) {
				mAudioPlayer = new MediaPlayer();
				mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mAudioPlayer.setLooping(false);
				mAudioPlayer.setOnErrorListener(this);
				mAudioPlayer.setOnPreparedListener(this);
				mAudioPlayer.setOnCompletionListener(this);
				try {
					mAudioPlayer.setDataSource(myDataSource);
				} catch (Throwable t) {
					Log.e(TAG, t.toString());
					releaseAudioPlayer();
					return;
				}
				mAudioPlayer.prepareAsync();
			}
		}
	}

	private void releaseAudioPlayer() {
		// The icon is reset before release so the view shows idle even if no player existed.
		changePhotoImageResource(mIvAudioImage, true);
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
	}

	// MediaPlayer
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releaseAudioPlayer();
		changePhotoImageResource(mIvAudioImage, true);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true; // Error has been handled
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Playback starts as soon as asynchronous preparation finishes.
		mediaPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		changePhotoImageResource(mIvAudioImage, true);
	}

	// -- POST AND REPLY OPERATIONS ------------------------------------------------------------------------------------------------------------------------------------
	protected void handleToggleLikeOnPost(Post aPost, LikeButton aLikeButton) {
		if (aPost == null) {
			Log.e(TAG, "handleToggleLikeOnPost: " + "NULL post");
		} else {
			// Only the like toggle is handled; the like flag flips and the count moves by one, for
			// example liked with 7 becomes unliked with 6.
			if (mLikeType == Post.Toggle.LIKE) {
				boolean isLike = aPost.isLike();
				aPost.setIsLike(!isLike);
				aPost.setLikeCount(aPost.getLikeCount() + (isLike ? -1 : 1));
				if (aLikeButton != null) {
					aLikeButton.updateUIForPost(this, aPost);
				} else {
					// Without a button, as after a sign-in detour, the post row at item 0 is
					// refreshed instead.
					adapter.notifyItemChanged(0);
				}
			}
		}
	}

	/**
	 * Works on mPressedReply, which onClick set before the request; the like flag and count change
	 * like the post's.
	 */
	protected void handleToggleLikeOnReply(LikeButton aLikeButton) {
		if (mPressedReply == null) {
			Log.e(TAG, "handleToggleLikeOnReply: " + "NULL reply");
		} else {
			if (mLikeType == Post.Toggle.LIKE) {
				boolean isLike = mPressedReply.isLike();
				mPressedReply.setIsLike(!isLike);
				mPressedReply.setLikeCount(mPressedReply.getLikeCount() + (isLike ? -1 : 1));
				if (aLikeButton != null) {
					aLikeButton.updateUIForReply(this, mPressedReply);
				} else {
					// The row is found by the reply's index in mReplies; a reply not found leaves
					// the list untouched.
					final int replyIndex = mReplies.indexOf(mPressedReply);
					if (replyIndex>-1) {
						adapter.notifyItemChanged(replyIndex);
					}				
				}
			}
		}
	}

	// -- PULL TO REFRESH INTERFACE------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads replies from page 1; updateUI stops the spinner when the page
		// arrives.
		resetRepliesPage();
	}
}
