/*
 * Base screen for poll views that offers a per-poll actions dialog and runs the dialog chains
 * behind its choices. Choosing to report walks from confirmation to a category list, then to an
 * optional recipient list, and ends in requestReportAbusiveToServer. That request reads shared
 * fields the dialogs filled in: mPressedReply, mSelectedAbusiveCategoryItemIndex and mReportTo.
 * Choosing to delete confirms, then removes mPoll and closes the screen. Every lifecycle override
 * calls super first and then passes the same event on to FacebookSdk3Utils.
 */
package com.midevan.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.midevan.community.R;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.AbusiveCategory;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Reply;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning about an activity that is not registered in the manifest.
 */
@SuppressLint("Registered")
public class PollBaseActivity extends BaseActivity {
	protected boolean mServerRequestStatus;

	/**
	 * Poll that deletePoll removes; this class reads it but never assigns it, so it must be set
	 * before deletion is confirmed.
	 */
	protected Poll mPoll;
	protected Group mGroup;
	/**
	 * When non-null, an abuse report targets this reply instead of the poll, and the success
	 * message uses the reply wording.
	 */
	protected Reply mPressedReply;

	/**
	 * Category names built lazily by makeAbusiveCategoryListArray; null means not built yet.
	 */
	protected String[] mAbusiveCategoryListArray = null;
	/**
	 * Position in mAbusiveCategoryListArray. It is kept between dialogs, so the next category list
	 * preselects the last choice; the default of 0 picks the first category.
	 */
	protected int mSelectedAbusiveCategoryItemIndex = 0;
	/**
	 * Recipient value sent with the report, set either by the staff-group shortcut or by the
	 * report-to dialog.
	 */
	protected String mReportTo;

	protected final int HANDLER_WHAT_MSG__REPORT_ABUSIVE = 4;

	/////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the Application to implement StaticStorage. The group may come back
		// null, which the report flow checks for.
		mGroup = (Group) ((StaticStorage) getApplication()).getStatic(Group.class.getName());

		FacebookSdk3Utils.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every request code is passed on, not only ones the helper started.
		FacebookSdk3Utils.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();

		FacebookSdk3Utils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		FacebookSdk3Utils.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		FacebookSdk3Utils.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		FacebookSdk3Utils.onSaveInstanceState(this, outState);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////

	public void makeAbusiveCategoryListArray() {
		// The list is built only once; later calls reuse the cached array. For example, categories
		// named A, B and C become {"A","B","C"}, and index 1 later maps back to "B".
		if (mAbusiveCategoryListArray == null) {
			List<AbusiveCategory> abusiveCategories = AbusiveCategory.getAbusiveCategories();
			ArrayList<String> abusiveCategoryArrayList = new ArrayList<String>(abusiveCategories.size());
			for (AbusiveCategory currentCategory : abusiveCategories) {
				abusiveCategoryArrayList.add(currentCategory.getName());
			}
			mAbusiveCategoryListArray = abusiveCategoryArrayList.toArray(new String[abusiveCategoryArrayList.size()]);
		}
	}

	protected void requestReportAbusiveToServer(final Poll poll) {
		// With a null poll nothing is sent and no dialog appears.
		if (poll != null) {
			new ApiAsyncTask() {

				@Override
				protected ApiResponse doInBackground(Void... params) {
					// These fields are read when the background work runs, so the values sent are
					// the ones current at that moment.
					if (mPressedReply != null) {
						return ApiProxy.RESTReply.markAbusive(PollBaseActivity.this, mPressedReply, mAbusiveCategoryListArray[mSelectedAbusiveCategoryItemIndex], mReportTo);
					} else {
						return ApiProxy.RESTPoll.markAbusive(PollBaseActivity.this, poll, mAbusiveCategoryListArray[mSelectedAbusiveCategoryItemIndex], mReportTo);
					}
				}

				@Override
				protected void onPostSuccess(Object aObject) {
					// The confirmation wording depends on whether a reply or the poll was
					// reported.
					showReportAbuseDialog(mPressedReply != null);
				}
			}.execute();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void showOptionsDialog(final Poll aPoll) {

		// Non-authors get this default list.
		int resId = R.array.poll_details_options_list;

		// the author of the poll gets the option list that includes deleting it
		String me = CommunitySharedPreferences.getUsername(this);
		String postAuthor = aPoll.getAuthorUsername();
		// The comparison ignores case; a null username (not logged in) never counts as the author.
		boolean mine = (me != null && me.equalsIgnoreCase(postAuthor)) ? true : false;
		if (mine) {
			resId = R.array.poll_mine_details_options_list;
		}

		Utils.getAlertDialogBuilder(this).setTitle(R.string.actions).setItems(resId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// These positions must match the item order in both array resources: 0 shares, 1
				// reports and 2 deletes.
				switch (which) {
					case 0:
						onClickShareFacebook(PollBaseActivity.this, aPoll);
						break;
					case 1:
						if (CommunitySharedPreferences.isLoggedIn(PollBaseActivity.this)) {
							// check and ask again for safety step
							showComfirmationReportAbusiveDialog(aPoll);
						} else {
							// Users who are not logged in are sent to sign-in instead of reaching
							// the report confirmation.
							SigninActivity.callLoginActivityForResult(PollBaseActivity.this, getString(R.string.must_be_logged_in_to_report_abuse),
									14);
						}
						break;
					case 2:
						if (CommunitySharedPreferences.isLoggedIn(PollBaseActivity.this)) {
							// check and ask again for safety step
							showComfirmationDeletePollDialog();
						} else {
							SigninActivity.callLoginActivityForResult(PollBaseActivity.this, getString(R.string.must_be_logged_in_to_create_poll),
									31);
						}
						break;
				}
			}
		}).create().show();
	}

	/**
	 * Protected and non-final, so a subclass can replace how sharing is done.
	 */
	protected void onClickShareFacebook(Activity aActivity, Poll poll) {
		FacebookSdk3Utils.sharePoll(aActivity, poll);
	}

	protected void showSelectOptionDialog() {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.choose_option).setMessage(R.string.choose_option_description).setPositiveButton(R.string.ok, null).create().show();
	}

	/**
	 * display a message that report abuse was successfully sent to server
	 */
	private void showReportAbuseDialog(boolean isReply) {
		if (isReply) {
			Utils.getAlertDialogBuilder(this).setTitle(R.string.report_abuse).setMessage(R.string.reply_report_abuse_description).setPositiveButton(R.string.ok, null).create().show();
		} else {
			Utils.getAlertDialogBuilder(this).setTitle(R.string.report_abuse).setMessage(R.string.poll_report_abuse_description).setPositiveButton(R.string.ok, null).create().show();
		}
	}

	/**
	 * Display a dialog to confirm the abuse report.
	 */
	protected void showComfirmationReportAbusiveDialog(final Poll poll) {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.report_abuse_q).setMessage(R.string.report_abuse_q_poll_description).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only OK moves on to choosing a category; cancel simply closes the
						// dialog.
						showAbusiveCategoryListDialog(poll);
					}
				}).create().show();
	}

	/**
	 * display a list to choose the category for abuse report.
	 */
	private void showAbusiveCategoryListDialog(final Poll poll) {

		// The array must exist before it is handed to the single-choice list.
		makeAbusiveCategoryListArray();

		Utils.getAlertDialogBuilder(this).setTitle(R.string.select_abusive_category).setSingleChoiceItems(mAbusiveCategoryListArray, mSelectedAbusiveCategoryItemIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Tapping an item only records the choice; nothing is sent until OK is pressed.
				mSelectedAbusiveCategoryItemIndex = whichButton;
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// groups created by the staff account report to staff only
				if (mGroup != null && mGroup.getCreatedBy() == 15622) {
					mReportTo = "alt12_staff";
					requestReportAbusiveToServer(poll);
				} else {
					showAbusiveReportToDialog(poll);
				}
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * display a list to choose who receives the abuse report.
	 */
	protected void showAbusiveReportToDialog(final Poll poll) {

		// The value is reset on every showing to match the preselected position 2, so pressing OK
		// without tapping sends "both".
		mReportTo = "both";
		Utils.getAlertDialogBuilder(this).setTitle(R.string.report_to)
				.setSingleChoiceItems(new String[] { getString(R.string.group_moderators), getString(R.string.alt12_apps_staff), getString(R.string.both) }, 2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Positions follow the order of the three labels above:
								// moderators, staff, both.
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
						}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				requestReportAbusiveToServer(poll);
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Display a dialog to confirm deleting the poll.
	 */
	private void showComfirmationDeletePollDialog() {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.delete_poll_q).setMessage(R.string.delete_poll_q_poll_description).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The activity is passed as the context the deletion task runs with.
						deletePoll(PollBaseActivity.this);
					}
				}).create().show();
	}

	/**
	 * Remove a poll, mark the group for reload and close this screen.
	 */
	private void deletePoll(final Context aContext) {
		new ApiAsyncTask(aContext, R.string.deleting) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				// This deletes the mPoll field, which the options dialog does not set.
				return ApiProxy.RESTPoll.delete(mPoll);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The reload-group preference is set before finishing, and only after the server
				// call succeeds.
				CommunitySharedPreferences.setReloadGroup(aContext, true);
				// The screen closes because the poll it showed no longer exists.
				finish();
			}
		}.execute();
	}

}
