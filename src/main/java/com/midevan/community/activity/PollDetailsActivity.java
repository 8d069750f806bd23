/*
 * Shows one poll with its paged replies in a swipe-to-refresh list. From it the user can pick an
 * option and vote, see results, like the poll or a reply, edit, delete or report a reply, and open
 * an author's profile. The group and poll ids come from the launching intent. onCreate builds the
 * list only when a connection is available, and onResume then loads pages through
 * requestPollDetailsToServer, which appends each page's replies to the shared replies list and
 * replaces mPoll. Actions that need a signed-in user open sign-in with a request code, and
 * onActivityResult repeats that action when it returns RESULT_OK. The poll is treated as adapter
 * row 0 and reply i as row i + 1.
 */
package com.midevan.community.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.midevan.community.R;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.adapters.PollDetailsRecyclerAdapter;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.ui.LikeButton;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;

public class PollDetailsActivity extends PollBaseActivity implements
		DialogInterface.OnCancelListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Extras keys shared by callPollDetailsActivity, which writes them, and processIndent, which
	 * reads them.
	 */
	private static final String INDENT_EXTRAS_NAME__POLLID = "PollId";
	private static final String INDENT_EXTRAS_NAME__GROUPID = "GroupId";
	private static final String TAG = PollDetailsActivity.class.getName();

	protected SwipeRefreshLayout swipeRefreshLayout;
	private PollDetailsRecyclerAdapter adapter;
	private ArrayList<Reply> replies;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	/**
	 * Text of the chosen option, or null when none is chosen; validateAndVote turns it into an
	 * index with indexOf on mPoll.getOptions(), and each loaded page overwrites it with the
	 * server's selected option.
	 */
	private String selectedOption;
	/**
	 * Count of pages loaded so far; the next request asks for currentPage + 1, so the first load
	 * asks for page 1, and onRefresh sets it back to 0.
	 */
	protected int currentPage;
	/**
	 * Cleared when a page comes back with no replies, which stops scrolling from asking for more
	 * until onRefresh sets it again.
	 */
	private boolean shouldRequestNextPage;
	private boolean apiQueryIsPerformed;
	/**
	 * Raised by each onRefresh; a page request remembers the value it started with and ignores its
	 * answer if the value has changed since. Example: a request starts at 0, the user pulls to
	 * refresh (now 1), and the old answer returns without touching replies.
	 */
	private int requestGeneration;
	/**
	 * The one option button shown as selected; onClick keeps at most one selected at a time.
	 */
	private Button selectedOptionButton;
	/**
	 * Set to LIKE before a like request; handleToggleLikeOnReply only changes the reply while it
	 * holds LIKE.
	 */
	protected Post.Toggle mLikeType;
	/**
	 * Both ids stay 0 when processIndent cannot read them.
	 */
	private int mGroupId;
	private int mPollId;

	public static void callPollDetailsActivity(Context context, int aGroupId, int aPollId) {
		Intent intent = new Intent(context, PollDetailsActivity.class);
		intent.putExtra(INDENT_EXTRAS_NAME__GROUPID, aGroupId);
		intent.putExtra(INDENT_EXTRAS_NAME__POLLID, aPollId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = 0;
		shouldRequestNextPage = true;
		apiQueryIsPerformed = false;
		replies = new ArrayList<Reply>();
		// setTheme runs before setContentView so the inflated layout uses the chosen theme.
		setTheme(Utils.getCurrentTheme(this));
		// Without a connection, a no-internet layout is set and adapter stays null, so onResume
		// never loads anything.
		if (InternetUtils.isInternetAvailable(this)) {
			ViewUtils.setContentViewWithGCRetry(this, R.layout.community_poll_details_activity);
			setTitle(R.string.poll);
			processIndent();
			fetchReferenceToViews();
		} else {
			ViewUtils.setContentViewNoInternet(this, getClass());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate sends no request, so this is also the first load; a later resume asks for page
		// currentPage + 1 rather than reloading page 1, and the in-flight flag skips it while a
		// request is pending.
		if (adapter != null && InternetUtils.isInternetAvailable(this)) {
			requestPollDetailsToServer();
		}
	}

	@Override
	protected void onDestroy() {
		// The shared progress dialog is dismissed before the window goes away, and drawables are
		// unbound after super.onDestroy.
		Utils.ThemeProgressDialog.dismiss();
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Codes 15, 16, 19, 20 and 34 are passed to
		// sign-in in this class and repeat the blocked action; 102 carries an edited reply back;
		// 800 follows a sent comment and reloads from page 1.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 14:
				showComfirmationReportAbusiveDialog(mPoll);
				break;
			case 15:
				SendMessageActivity.callSendMessageActivityForResult(this, mPoll, 800);
				break;
			case 16:
				requestToggleLikeToServer(Post.Toggle.LIKE, null);
				break;
			case 19:
				showComfirmationReportAbusiveReplyDialog(mPoll);
				break;
			case 20:
				validateAndVote();
				break;
			case 34:
				requestToggleLikeToServerPollOnReply(mPressedReply, Post.Toggle.LIKE, null);
				break;
			case 102:
				// Needs data holding "body" and mPressedReply still set from the reply options
				// dialog; the reply is cleared afterwards.
				String newReplyBody = data.getStringExtra("body"); // fetch changed data
				mPressedReply.setBody(newReplyBody);
				updateTextWithNewReply(mPressedReply);
				mPressedReply = null;
				break;
			case 800:
				onRefresh();
				break;
			}
		}
	}

	/**
	 * Cancelling a dialog that has this activity as its cancel listener closes the screen.
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	/**
	 * Clicks are routed by the tag_action tag; views without one but with user id and username
	 * tags open that user's profile.
	 */
	public void onClick(View view) {
		if (view.getTag(R.id.tag_action) != null) {
			if (view.getTag(R.id.tag_action).equals("switch_poll_option")) {
				Button optionButton = (Button) view;
				// Tapping the selected button clears the choice, and tapping another moves it.
				// Example: with A selected, tapping B deselects A, selects B and sets
				// selectedOption to B's tag_option text.
				if (selectedOptionButton != null) {
					if (selectedOptionButton.equals(optionButton)) {
						selectedOptionButton.setSelected(false);
						selectedOptionButton = null;
						selectedOption = null;
					} else {
						selectedOptionButton.setSelected(false);
						selectedOptionButton = optionButton;
						selectedOptionButton.setSelected(true);
						selectedOption = (String) selectedOptionButton.getTag(R.id.tag_option);
					}
				} else {
					selectedOptionButton = optionButton;
					selectedOptionButton.setSelected(true);
					selectedOption = (String) selectedOptionButton.getTag(R.id.tag_option);
				}
			} else if (view.getTag(R.id.tag_action).equals(PollDetailsRecyclerAdapter.ACTION_VOTE)) {
				// Signed-out users go to sign-in with code 20; on success validateAndVote runs
				// with the option they had already picked.
				if (CommunitySharedPreferences.isLoggedIn(this)) {
					validateAndVote();
				} else {
					SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_vote), 20);
				}

			} else if (view.getTag(R.id.tag_action).equals(PollDetailsRecyclerAdapter.ACTION_LIKE)) {
				mLikeType = Post.Toggle.LIKE;
				// The poll tag and the reply tag are checked separately, so one view decides which
				// like request is sent.
				if (view.getTag(R.id.tag_poll) != null) {
					if (CommunitySharedPreferences.isLoggedIn(this)) {
						requestToggleLikeToServer(Post.Toggle.LIKE, (LikeButton) view);
					} else {
						SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_like_items),
								16);
					}
				}
				if (view.getTag(R.id.tag_reply) != null) {
					// Stored because the response handler and onActivityResult code 34 read
					// mPressedReply, not a parameter.
					mPressedReply = (Reply) view.getTag(R.id.tag_reply);
					if (CommunitySharedPreferences.isLoggedIn(this)) {
						requestToggleLikeToServerPollOnReply(mPressedReply, Post.Toggle.LIKE, (LikeButton) view);
					} else {
						SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_like_items),
								34);
					}
				}
			} else if (view.getTag(R.id.tag_action).equals(PollDetailsRecyclerAdapter.ACTION_ACTION)) {
				if (view.getTag(R.id.tag_poll) != null) {
					showOptionsDialog(mPoll);
				} else if (view.getTag(R.id.tag_reply) != null) {
					mPressedReply = (Reply) view.getTag(R.id.tag_reply);
					showReplyOptionsDialog(mPressedReply, mPoll);
				}
			} else if (view.getTag(R.id.tag_action).equals(PollDetailsRecyclerAdapter.ACTION_RESULTS)) {
				requestPollResults();
			}
		} else if (view.getTag(R.id.tag_user_id) != null && view.getTag(R.id.tag_user_username) != null) {
			int userId = (Integer) view.getTag(R.id.tag_user_id);
			String username = (String) view.getTag(R.id.tag_user_username);
			UserInfoActivity.callUserInfoActivity(this, userId, username, 1);
		}
	}

	/**
	 * Replaces the selected button without changing its selected state or selectedOption.
	 */
	public void setSelectedOptionButton(Button selectedOptionButton) {
		this.selectedOptionButton = selectedOptionButton;
	}

	/**
	 * Only the results list is copied into the current mPoll, so loaded replies and paging state
	 * stay as they are while the adapter switches to results.
	 */
	private void requestPollResults() {
		if (mPoll != null) {
			new ApiAsyncTask(this) {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return ApiProxy.RESTPoll.results(mPoll);
				}

				@Override
				protected void onPostSuccess(Object aObject) {
					Poll resultsPoll = (Poll) aObject;
					if (mPoll != null) {
						setTitle(R.string.results);
						mPoll.setResults(resultsPoll.getResults());
						adapter.switchToResults();
					}
				}
			}.execute();
		}
	}

	// ======================== INDENT REGION ========================

	private void processIndent() {
		// Each id is read on its own. Missing extras make getExtras() return null and throw; the
		// exception is logged and that id becomes 0.
		Intent intent = getIntent();
		try {
			mGroupId = intent.getExtras().getInt(INDENT_EXTRAS_NAME__GROUPID);
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage(), t);
			mGroupId = 0;
		}

		try {
			mPollId = intent.getExtras().getInt(INDENT_EXTRAS_NAME__POLLID);
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage(), t);
			mPollId = 0;
		}
	}

	// ======================== GUI REGION ========================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.poll_details_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Signed-out users go to sign-in with code 15, which opens the composer on return; code
		// 800 reloads once a comment is sent.
		if (item.getItemId() == R.id.comment) {
			if (CommunitySharedPreferences.isLoggedIn(this)) {
				SendMessageActivity.callSendMessageActivityForResult(this, mPoll, 800);
			} else {
				SigninActivity.callLoginActivityForResult(this, getString(R.string.must_be_logged_in_to_reply),
						15);
			}
		} else if (item.getItemId() == android.R.id.home && adapter != null && adapter.isShowingResults()) {
			setTitle(R.string.poll);
			adapter.switchToVoting();
			requestPollDetailsToServer();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// Back behaves like Up while results are shown, and leaves otherwise.
		if (adapter != null && adapter.isShowingResults()) {
			setTitle(R.string.poll);
			adapter.switchToVoting();
			requestPollDetailsToServer();
		} else {
			super.onBackPressed();
		}
	}

	private void fetchReferenceToViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PollDetailsRecyclerAdapter(this, mPoll, replies, this);
		recyclerView.setAdapter(adapter);

		// Loads the next page when the last row is reached and not every reply is loaded yet.
		// Example: 5 rows attached, first fully visible at 10, 15 items in all: 5 + 10 >= 15 asks
		// for a page. Before the first page arrives mPoll is null; the exception is caught and
		// only logged.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				try {
					if (mPoll.getRepliesCount() != replies.size()) {
						int visibleItemCount = layoutManager.getChildCount();
						int totalItemCount = layoutManager.getItemCount();
						int pastVisiblesItems = layoutManager.findFirstCompletelyVisibleItemPosition();
						if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
							if (shouldRequestNextPage) {
								requestPollDetailsToServer();
							}
						}
					}
				} catch (NullPointerException e) {
					Log.i(TAG, e.getMessage());
				}

			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(ViewUtils.resourceIdFromThemeAttribute(this, R.attr.actionBarBackground));


	}

	/**
	 * Stops the refresh spinner and hands the adapter the newest poll and the same replies list,
	 * then redraws every row.
	 */
	private void updateUI() {
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
		adapter.setPoll(mPoll);
		adapter.setReplies(replies);
		adapter.notifyDataSetChanged();
	}

	private void validateAndVote() {
		// The chosen text must still be one of the poll's options; the index of its first match is
		// sent. Otherwise the user is asked to pick one.
		if (selectedOption != null && mPoll.getOptions().indexOf(selectedOption) != -1) {
			int selectedOptionIndex = mPoll.getOptions().indexOf(selectedOption);
			requestVotingToServer(selectedOptionIndex);
		} else {
			showSelectOptionDialog();
		}
	}

	// ======================== NETWORK REGION ========================
	private void requestPollDetailsToServer() {
		// This guard keeps one page request in flight at a time. The flag is cleared in
		// onPostSuccess, in showError or by onRefresh, so scrolling and resuming share the same gate.
		if (!apiQueryIsPerformed) {
			apiQueryIsPerformed = true;
			// Captured so the callbacks can tell whether an onRefresh happened while this request
			// was running.
			final int generation = requestGeneration;
			new ApiAsyncTask(this) {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return ApiProxy.RESTPoll.get(mGroupId, mPollId, currentPage + 1);
				}

				@Override
				protected void onPostSuccess(Object aObject) {
					// A stale answer leaves the flag alone, since the newer request owns it.
					if (generation != requestGeneration) {
						return;
					}
					Utils.ThemeProgressDialog.dismiss();
					if (swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					// The page count only grows on success, so a failed page is asked for again
					// next time.
					++currentPage;
					Poll loadedPoll = (Poll) aObject;
					// Replies are appended, not replaced; onRefresh empties the list first. An
					// empty page ends paging.
					if(loadedPoll.getReplies().size() > 0){
						replies.addAll(loadedPoll.getReplies());
					} else {
						shouldRequestNextPage = false;
					}
					// Page answers may carry no results; keeping the earlier ones leaves the
					// results view with data after a reload.
					if (mPoll != null && mPoll.getResults() != null && loadedPoll.getResults() == null) {
						loadedPoll.setResults(mPoll.getResults());
					}
					mPoll = loadedPoll;
					// A pick not yet voted on is replaced by whatever the server reports as
					// selected.
					selectedOption = mPoll.getSelectedOption();
					updateUI();
					// Cleared last, after the UI has the new data, so scrolling cannot start
					// another request before then.
					apiQueryIsPerformed = false;
				}

				@Override
				protected void showError(ApiResponse aResponse) {
					// Only the current generation releases the flag and stops the spinner; the
					// error is shown either way.
					if (generation == requestGeneration) {
						apiQueryIsPerformed = false;
						swipeRefreshLayout.setRefreshing(false);
					}
					super.showError(aResponse);
				}
			}.execute();
		}
	}

	private void requestToggleLikeToServer(final Post.Toggle aType, final LikeButton aLikeButton) {
		if (mPoll != null) {
			new ApiAsyncTask(this, R.string.saving) {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return ApiProxy.RESTPost.toggleLike(mPoll, aType);
				}

				@Override
				protected void onPostSuccess(Object aObject) {
					// Read by handleVoteResponseFromServer; set here after a successful like as
					// well.
					mServerRequestStatus = true;
					handleToggleLikeResponseFromServer(aType, aLikeButton);
				}
			}.execute();
		}
	}

	private void handleToggleLikeResponseFromServer(Post.Toggle type, LikeButton aLikeButton) {
		if (mPoll != null) {
			CommonLib.updatePollObject(type, mPoll);
			// The button is null when the like is repeated after sign-in, so row 0 is redrawn
			// instead.
			if(aLikeButton != null){
				aLikeButton.updateUIForPoll(this, mPoll);
			} else {
				//fallback.
				adapter.notifyItemChanged(0);
			}
		}
	}

	private void requestToggleLikeToServerPollOnReply(final Reply aReply, final Post.Toggle aType, final LikeButton aLikeButton) {
		if (mPoll != null) {
			new ApiAsyncTask(this, R.string.saving) {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return ApiProxy.RESTPoll.toggleLike(aReply, aType);
				}

				@Override
				protected void onPostSuccess(Object aObject) {
					handleToggleLikeOnReply(aLikeButton);
				}
			}.execute();
		}
	}

	/**
	 * Flips the like on mPressedReply, not on the reply that was sent. Example: unliked with 4
	 * likes becomes liked with 5; liked with 5 becomes unliked with 4.
	 */
	protected void handleToggleLikeOnReply(LikeButton aLikeButton) {
		if (mPressedReply == null) {
			Log.e(TAG, "handleToggleLikeOnReply: NULL reply");
		} else if (mLikeType == Post.Toggle.LIKE) {
			boolean isLike = mPressedReply.isLike();
			mPressedReply.setIsLike(!isLike);
			mPressedReply.setLikeCount(mPressedReply.getLikeCount() + (isLike ? -1 : 1));
			if(aLikeButton != null){
				aLikeButton.updateUIForReply(this, mPressedReply);
			} else {
				//fallback.
				int replyIndex = replies.indexOf(mPressedReply);
				if (replyIndex > -1) {
					adapter.notifyItemChanged(replyIndex + 1);
				}
			}
		}
	}

	private void requestVotingToServer(final int selectedOptionIndex) {
		if (mPoll != null) {
			new ApiAsyncTask(this, R.string.saving) {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return ApiProxy.RESTPoll.vote(mPoll, selectedOptionIndex);
				}

				@Override
				protected void onPostSuccess(Object aObject) {
					mServerRequestStatus = true;
					// A successful vote is followed by a results request, which switches the list
					// to results.
					handleVoteResponseFromServer();
				}
			}.execute();
		}
	}

	private void handleVoteResponseFromServer() {
		if (mServerRequestStatus) {
			if (mPoll != null) {
				requestPollResults();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging and empties the replies, notifying rows from 1 so the poll row stays.
		// Raising the generation makes any running page request ignore its answer, and clearing
		// the flag lets a new request for page 1 start at once.
		shouldRequestNextPage = true;
		currentPage = 0;
		int removedCount = replies.size();
		replies.clear();
		adapter.notifyItemRangeRemoved(1,removedCount);
		requestGeneration++;
		apiQueryIsPerformed = false;
		requestPollDetailsToServer();
	}

	// ======================== UI REPLY ACTIONS REGION ========================
	protected void showReplyOptionsDialog(Reply aReply, Poll aPoll) {
		// The signed-in name is compared with the reply's author, ignoring case. The author gets
		// the edit/delete menu; everyone else, including signed-out users with no name, gets the
		// report prompt.
		String username = CommunitySharedPreferences.getUsername(this);
		mPressedReply = aReply;
		if (username != null && username.equalsIgnoreCase(aReply.getAuthorUsername())) {
			showMyReplyOptionsDialog(aPoll);
		} else {
			showReportReplyAsAbuseDialog(aPoll);
		}
	}

	protected void showMyReplyOptionsDialog(final Poll aPoll) {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.reply_actions).setItems(R.array.post_with_replies_reply_feed_options_list, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// item order: report abuse, edit, delete
				switch (which) {
				case 0:
					showComfirmationReportAbusiveReplyDialog(aPoll);
					break;
				case 1:
					// Code 102 brings the edited body back to onActivityResult.
					SendMessageActivity.callSendMessageActivityForResult(PollDetailsActivity.this, mPressedReply, 102);
					break;
				case 2:
					showDeleteReplyDialog();
					break;
				}
			}
		}).create().show();
	}

	protected void showReportReplyAsAbuseDialog(final Poll aPoll) {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.actions).setMessage(R.string.report_reply_abuse_q).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reporting needs sign-in; code 19 reopens the confirmation on return.
				if (CommunitySharedPreferences.isLoggedIn(PollDetailsActivity.this)) {
					showComfirmationReportAbusiveReplyDialog(aPoll);
				} else {
					SigninActivity.callLoginActivityForResult(PollDetailsActivity.this, getString(R.string.must_be_logged_in_to_report_abuse),
							19);
				}
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	protected void showComfirmationReportAbusiveReplyDialog(final Poll aPoll) {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.report_abusive_reply_q).setMessage(R.string.report_abusive_reply_q_description_for_poll).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showAbusiveCategoryListDialog(aPoll);
			}
		}).create().show();
	}

	protected void showAbusiveCategoryListDialog(final Poll aPoll) {
		makeAbusiveCategoryListArray();
		// The chosen category index is kept in a field, so the dialog opens with the last choice
		// already selected.
		Utils.getAlertDialogBuilder(this).setTitle(R.string.select_abusive_category).setSingleChoiceItems(mAbusiveCategoryListArray, mSelectedAbusiveCategoryItemIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// user clicked on one of the items
				mSelectedAbusiveCategoryItemIndex = whichButton;
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// When the group's creator id equals this fixed value, the report target is set
				// here and the report is sent without asking whom to report to.
				if (mGroup != null && mGroup.getCreatedBy() == 15622) {
					mReportTo = "alt12_staff";
					requestReportAbusiveToServer(aPoll);
				} else {
					showAbusiveReportToDialog(aPoll);
				}
			}
		}).setNegativeButton(R.string.cancel, null).create().show(); // user clicked Cancel;
	}

	protected void showDeleteReplyDialog() {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.delete_reply_q).setMessage(R.string.delete_reply_q_description).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				requestDeleteReplyToServer();
			}
		}).create().show();
	}

	// ======================== REQUEST TO SERVER REGION ========================
	protected void requestDeleteReplyToServer() {
		new ApiAsyncTask(this, R.string.deleting) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				// Deletes mPressedReply, which was set when the reply options dialog opened.
				return ApiProxy.deleteReply(PollDetailsActivity.this, mPressedReply);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				handleDeleteReplyResponseFromServer();
			}
		}.execute();
	}

	protected void handleDeleteReplyResponseFromServer() {
		// Removes the reply's row (index plus one). When the last reply is gone, row 0 is redrawn
		// as well.
		int replyIndex = replies.indexOf(mPressedReply);
		if (replyIndex > -1) {
			replies.remove(mPressedReply);
			adapter.notifyItemRemoved(replyIndex + 1);
			if(replies.isEmpty()){
				adapter.notifyItemChanged(0);
			}
		}
	}

	protected void updateTextWithNewReply(Reply newReply) {
		for (Reply reply : replies) {
			// Replies are matched by id to copy the body, but the row to redraw comes from indexOf
			// of the passed reply, so it is redrawn only when the list holds that reply or an
			// equal one.
			if (reply.getId() == newReply.getId()) {
				reply.setBody(newReply.getBody());
				int replyIndex = replies.indexOf(newReply);
				if (replyIndex > -1) {
					adapter.notifyItemChanged(replyIndex + 1);
				}
			}
		}
	}
}
