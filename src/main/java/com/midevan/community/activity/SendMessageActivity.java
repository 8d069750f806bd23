/*
 * Screen for writing and submitting text to the server: a private message, a reply to a post or
 * poll, a new text or photo post, or an edit of a reply, post or photo caption. Callers start it
 * through the static launchers. These put the target object (group, post, poll, reply, bitmap or
 * image URI) into the application's StaticStorage and pass a numeric message type in the intent.
 * onCreate reads that type, and initViews and onCreateOptionsMenu use it to pick the title, the
 * visible fields and which one of the send, post or save actions appears. The chosen action
 * validates the fields and then runs an ApiAsyncTask whose success handler sets a result and
 * finishes. mPosting stops duplicate submissions and is cleared when a request fails.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.FileSystemUtils;
import com.midevan.community.util.Filename;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class SendMessageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Keys for intent extras. getIntentInfo reads USERNAME, USERID, SUBJECT and MESSAGETYPE.
	 * SUBJECT, BODY, REPLY, CREATED_POST and CREATED_PHOTO_POST also serve as keys in the result
	 * intents handed back to the caller.
	 */
	public static final String INTENT_EXTRA_NAME__USERNAME = "username";
	public static final String INTENT_EXTRA_NAME__USERID = "userId";
	public static final String INTENT_EXTRA_NAME__SUBJECT = "subject";
	public static final String INTENT_EXTRA_NAME__MESSAGETYPE = "messagetype";
	public static final String INTENT_EXTRA_NAME__REPLY = "reply";
	public static final String INTENT_EXTRA_NAME__BODY = "body";
	public static final String INTENT_EXTRA_NAME__CREATED_POST = "post";
	public static final String INTENT_EXTRA_NAME__CREATED_PHOTO_POST = "photo_post";

	/**
	 * Request code used when this screen opens ComposeMessageActivity; onActivityResult only acts
	 * on this code.
	 */
	public static final int INTENT__REQUEST_CODE__EDIT_MESSAGE = 1000;
	private static final String TAG = SendMessageActivity.class.getName();

	/**
	 * StaticStorage key for the photo bitmap. Every other stored object is keyed by its class
	 * name, and Bitmap gets this fixed key instead.
	 */
	private static final String INTENT_DATA_STATIC_BITMAP_NAME = "SendMessageActivityBitmapIntentData";
	/**
	 * True while a server request is running. Every request method returns at once while it is
	 * set, so repeated taps start only one task. The showError overrides clear it so the user can
	 * try again.
	 */
	private boolean mPosting;
	private String mUsername;
	private int mUserId;
	private String mSubject;
	/**
	 * Selects the mode: 100 private message, 101 reply, 102 edit reply, 103 new post, 104 new
	 * photo post, 105 edit post, 106 edit caption, 800 poll reply. When the extra is missing it
	 * defaults to 100.
	 */
	private int mMessageType;

	private EditText mEtSubject;
	private EditText mEtMessage;

	ApiResponse mServerRequestStatus;

	/**
	 * The only launcher that passes a username, user id and subject. It uses plain startActivity,
	 * so no result comes back, and it fixes the type at 100 so only the send action shows.
	 */
	public static void callSendMessageActivity(final Context aContext,
			final String aUsername, final int aUserId, final String aSubject) {
		Intent intent = new Intent(aContext, SendMessageActivity.class);
		// 100: private message
		intent.putExtra(INTENT_EXTRA_NAME__MESSAGETYPE, 100);
		intent.putExtra(INTENT_EXTRA_NAME__USERNAME, aUsername);
		intent.putExtra(INTENT_EXTRA_NAME__USERID, aUserId);
		intent.putExtra(INTENT_EXTRA_NAME__SUBJECT, aSubject);
		aContext.startActivity(intent);
	}

	/**
	 * Stores the group that requestCreatePostToServer reads the forum id from. The message type
	 * doubles as the request code, so the caller's onActivityResult can tell which kind of edit or
	 * creation returned.
	 */
	public static void callSendMessageActivityForResult(
			final Activity aContext, final Group aGroup, final int aType) {
		StaticStorage ss = (StaticStorage) aContext.getApplication();
		ss.setStatic(Group.class.getName(), aGroup);

		Intent intent = new Intent(aContext, SendMessageActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME__MESSAGETYPE, aType);
		aContext.startActivityForResult(intent, aType);
	}

	/**
	 * The stored Post is read by reply (101), edit post (105) and edit caption (106), which take
	 * its id, forum id, title and body.
	 */
	public static void callSendMessageActivityForResult(
			final Activity aContext, final Post aPost, final int aType) {
		StaticStorage ss = (StaticStorage) aContext.getApplication();
		ss.setStatic(Post.class.getName(), aPost);

		Intent intent = new Intent(aContext, SendMessageActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME__MESSAGETYPE, aType);
		aContext.startActivityForResult(intent, aType);
	}

	/**
	 * The stored Poll is read only by the poll reply path (800), which hands it to createReply.
	 */
	public static void callSendMessageActivityForResult(
			final Activity aContext, final Poll aPoll, final int aType) {
		StaticStorage ss = (StaticStorage) aContext.getApplication();
		ss.setStatic(Poll.class.getName(), aPoll);

		Intent intent = new Intent(aContext, SendMessageActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME__MESSAGETYPE, aType);
		aContext.startActivityForResult(intent, aType);
	}

	/**
	 * The stored Reply is read by edit reply (102) to prefill the body and to supply the id for
	 * the update.
	 */
	public static void callSendMessageActivityForResult(
			final Activity aContext, final Reply aReply, final int aType) {
		StaticStorage ss = (StaticStorage) aContext.getApplication();
		ss.setStatic(Reply.class.getName(), aReply);

		Intent intent = new Intent(aContext, SendMessageActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME__MESSAGETYPE, aType);
		aContext.startActivityForResult(intent, aType);
	}

	/**
	 * Stores the group and the bitmap but no URI. In requestCreatePhotoPostToServer the bitmap
	 * branch is the one that runs when no URI is found under the Uri key.
	 */
	public static void callSendMessageActivityForPhotoPostResult(
			final Activity aContext, final Group aGroup, final int aType,
			Bitmap aBmp) {
		StaticStorage ss = (StaticStorage) aContext.getApplication();
		ss.setStatic(Group.class.getName(), aGroup);
		ss.setStatic(INTENT_DATA_STATIC_BITMAP_NAME, aBmp);

		Intent intent = new Intent(aContext, SendMessageActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME__MESSAGETYPE, aType);
		aContext.startActivityForResult(intent, aType);
	}

	/**
	 * Stores the group and an image URI. requestCreatePhotoPostToServer compares this URI with the
	 * camera capture URI to decide where the upload's filename comes from.
	 */
	public static void callSendMessageActivityForResult(
			final Activity aContext, final Group aGroup, final int aType,
			Uri aUri) {
		StaticStorage ss = (StaticStorage) aContext.getApplication();
		ss.setStatic(Group.class.getName(), aGroup);
		ss.setStatic(Uri.class.getName(), aUri);

		Intent intent = new Intent(aContext, SendMessageActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME__MESSAGETYPE, aType);
		aContext.startActivityForResult(intent, aType);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// Must run before the layout and initViews, because mMessageType decides the title, the
		// hidden fields and the menu.
		getIntentInfo();

		// Set before the content view so the inflated views take this theme.
		setTheme(Utils.getCurrentTheme(this));

		ViewUtils.setContentViewWithGCRetry(this,
				R.layout.community_send_message_activity);
		setTitle(R.string.message);

		// The views must be fetched first, because setListeners and initViews dereference
		// mEtSubject and mEtMessage.
		fetchReferenceToViews();
		setListeners();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.send_message_activity_actions, menu);

		MenuItem sendMenuItem = menu.findItem(R.id.send);
		MenuItem postMenuItem = menu.findItem(R.id.post);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// Exactly one action stays visible per known type. Private message keeps send; reply, poll
		// reply, new post and photo post keep post; the three edit types keep save. An unknown
		// type leaves all three visible.
		switch (mMessageType) {
		case 100: // private message
			postMenuItem.setEnabled(false);
			postMenuItem.setVisible(false);
			saveMenuItem.setEnabled(false);
			saveMenuItem.setVisible(false);
			break;
		case 101: // reply
		case 800: // poll reply
		case 103: // new post
		case 104: // new photo post
			sendMenuItem.setEnabled(false);
			sendMenuItem.setVisible(false);
			saveMenuItem.setEnabled(false);
			saveMenuItem.setVisible(false);
			break;
		case 102: // edit reply
		case 105: // edit post
		case 106: // edit photo caption
			sendMenuItem.setEnabled(false);
			sendMenuItem.setVisible(false);
			postMenuItem.setEnabled(false);
			postMenuItem.setVisible(false);
			break;
		default:
			break;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		// Each action first runs its own validation and then, if that passes, starts the server
		// request for the current mode.
		if (item.getItemId() == R.id.send)
			sendPressed();
		else if (item.getItemId() == R.id.post)
			postPressed();
		else if (item.getItemId() == R.id.save)
			savePressed();
		else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;

		// Back is always consumed. It finishes straight away only when both fields are empty;
		// otherwise the cancel dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (validateMessageForCancelling())
				finish();
		}
		else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only RESULT_OK from the compose screen replaces the text under its "message" extra; a
		// cancelled compose leaves the field unchanged.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case INTENT__REQUEST_CODE__EDIT_MESSAGE:
				mEtMessage.setText(data.getStringExtra("message"));
				break;
			default:
				break;
			}
	}

	// ////////////////////////////////////////////////////////////////////////
	// click handling and private helper methods
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(final View v) {
		// Because the message field takes no key input, tapping it is the only way to edit the
		// body. The current text goes to the compose screen and comes back through
		// onActivityResult.
		if (v.getId() == R.id.et_message)
			ComposeMessageActivity.callComposeMessageActivityForResult(this,
					getString(R.string.message), mEtMessage.getText()
							.toString(),
					INTENT__REQUEST_CODE__EDIT_MESSAGE);
	}

	private void savePressed() {
		// Edit post needs both subject and body. Edit caption and edit reply need only the body
		// because their subject container is hidden. Any other type does nothing.
		switch (mMessageType) {
		case 105: // edit post
			if (validateSubjectAndBody())
				requestEditPostToServer(this);
			break;
		case 106: // edit photo caption
			if (validateBody())
				requestEditPhotoPostToServer(this);
			break;
		case 102: // edit reply
			if (validateBody())
				requestEditReplyToServer(this);
			break;

		}
	}

	private void postPressed() {
		// Reply, poll reply and photo post check only the body; a new post needs subject and body.
		// A private message never reaches here because its post action is hidden.
		if (mMessageType == 101) {
			if (validateBody())
				requestPostReplyToServer(this);
		} else if (mMessageType == 800) {
			if (validateBody())
				requestPollReplyToServer(this);
		} else if (mMessageType == 104) {
			if (validateBody())
				requestCreatePhotoPostToServer(this);
		} else if (mMessageType == 103) {
			if (validateSubjectAndBody())
				requestCreatePostToServer(this);
		}

	}

	private void sendPressed() {
		if (validateSubjectAndBody())
			requestSendMessageToServer();
	}

	private void fetchReferenceToViews() {
		mEtSubject = (EditText) findViewById(R.id.et_subject);
		mEtMessage = (EditText) findViewById(R.id.et_message);
		// With no key listener the field cannot be typed into. Its text changes only through
		// initViews prefill or onActivityResult.
		mEtMessage.setKeyListener(null);
	}

	private void setListeners() {
		if (mEtMessage != null)
			mEtMessage.setOnClickListener(this);
	}

	private void getIntentInfo() {
		mUsername = getIntent().getStringExtra(INTENT_EXTRA_NAME__USERNAME);

		// Launchers other than callSendMessageActivity pass no username, user id or subject, so
		// these stay null, 0 and null in those modes.
		mUserId = getIntent().getIntExtra(INTENT_EXTRA_NAME__USERID, 0);
		mSubject = getIntent().getStringExtra(INTENT_EXTRA_NAME__SUBJECT);
		mMessageType = getIntent().getIntExtra(INTENT_EXTRA_NAME__MESSAGETYPE,
				100);
	}

	private void initViews() {
		ActionBar actionBar = getSupportActionBar();
		TextView messageHeaderTextView = (TextView) findViewById(R.id.message_header_text_view);

		// Each mode that validates only the body hides the subject container and header, so the
		// user never sees a field that is ignored. The edit modes prefill from the object the
		// launcher stored, which must therefore be present. Example: type 100 with username "ann"
		// formats R.string.to_username with "ann" as the title and copies mSubject into the
		// subject field.
		switch (mMessageType) {
		case 102: // edit reply
			actionBar.setTitle(R.string.edit_reply);
			// Invalidating the menu makes onCreateOptionsMenu run again, now with mMessageType
			// already set.
			supportInvalidateOptionsMenu();
			LinearLayout l2 = (LinearLayout) findViewById(R.id.ll_subject_container);
			l2.setVisibility(View.GONE);
			if (messageHeaderTextView != null)
				messageHeaderTextView.setVisibility(View.GONE);

			TextView tLb = (TextView) findViewById(R.id.et_message);
			Reply reply = (Reply) (((StaticStorage) getApplication())
					.getStatic(Reply.class.getName()));
			tLb.setText(reply.getBody());
			break;
		case 105: // edit post
			actionBar.setTitle(R.string.edit_post);
			supportInvalidateOptionsMenu();
			Post post = (Post) (((StaticStorage) getApplication())
					.getStatic(Post.class.getName()));
			mEtSubject.setText(post.getTitle());
			TextView tL = (TextView) findViewById(R.id.et_message);
			tL.setText(post.getBody());
			break;
		case 106: // edit photo caption
			actionBar.setTitle(R.string.edit_caption);
			supportInvalidateOptionsMenu();
			LinearLayout l = (LinearLayout) findViewById(R.id.ll_subject_container);
			l.setVisibility(View.GONE);
			if (messageHeaderTextView != null)
				messageHeaderTextView.setVisibility(View.GONE);

			TextView tLben = (TextView) findViewById(R.id.et_message);
			Post photo_post = (Post) (((StaticStorage) getApplication())
					.getStatic(Post.class.getName()));
			tLben.setText(photo_post.getBody());
			break;
		case 100: // private message
			actionBar.setTitle(
					String.format(getString(R.string.to_username), mUsername));
			supportInvalidateOptionsMenu();
			mEtSubject.setText(mSubject);
			break;
		case 101: // reply
		case 800: // poll reply
			actionBar.setTitle(R.string.compose);
			supportInvalidateOptionsMenu();
			LinearLayout l1 = (LinearLayout) findViewById(R.id.ll_subject_container);
			l1.setVisibility(View.GONE);
			if (messageHeaderTextView != null)
				messageHeaderTextView.setVisibility(View.GONE);
			break;
		case 104: // new photo post
			actionBar.setTitle(R.string.photo_caption);
			supportInvalidateOptionsMenu();
			LinearLayout l0 = (LinearLayout) findViewById(R.id.ll_subject_container);
			l0.setVisibility(View.GONE);
			if (messageHeaderTextView != null)
				messageHeaderTextView.setVisibility(View.GONE);
			break;
		case 103: // new post
			actionBar.setTitle(R.string.compose);
			supportInvalidateOptionsMenu();
			break;
		default:
			break;
		}

	}

	private boolean validateSubjectAndBody() {
		boolean result = true;

		// Both the raw and the trimmed length are checked. A subject of "   " has length 3 but
		// trims to 0, so it fails and a dialog is shown.
		if (mEtSubject.length() <= 0 || mEtMessage.length() <= 0
				|| mEtSubject.getText().toString().trim().length() <= 0
				|| mEtMessage.getText().toString().trim().length() <= 0) {
			result = false;

			// Edit post gets the cannot-save wording; every other caller gets the generic
			// subject-and-message-required dialog.
			switch (mMessageType) {
			case 105: // edit post
				showCannotSavePostDialog();
				break;
			default:
				showSubjectAndMessageRequiredDialog();
				break;
			}
		}
		return result;
	}

	private boolean validateBody() {
		boolean result = true;
		// Same rule as validateSubjectAndBody, limited to the body. A whitespace-only caption in
		// mode 106 shows the caption dialog; the other modes show the message-required dialog.
		if (mEtMessage.length() <= 0
				|| mEtMessage.getText().toString().trim().length() <= 0) {
			result = false;

			switch (mMessageType) {
			case 106: // edit photo caption
				showCaptionCannotBeEmptyDialog();
				break;
			default:
				showMessageRequiredDialog();
				break;
			}
		}

		return result;
	}

	private boolean validateMessageForCancelling() {
		boolean result = true;

		// Uses raw lengths, so even whitespace counts as content and triggers the prompt. In the
		// edit modes the fields start prefilled, so back prompts unless the text was cleared.
		if (mEtSubject.length() > 0 || mEtMessage.length() > 0) {
			result = false;
			showCancelDialog();
		}
		return result;
	}

	/**
	 * Uses ApiAsyncTask directly rather than PostingTask, with its own showError that clears
	 * mPosting and shows a fixed message. On success mPosting stays set, so send does nothing
	 * further while the sent dialog is open; that dialog's OK finishes the screen without setting
	 * a result.
	 */
	private void requestSendMessageToServer() {
		if (!mPosting) {
			mPosting = true;
			new ApiAsyncTask(this, R.string.saving) {
				@Override
				protected ApiResponse doInBackground(final Void... aParams) {
					return ApiProxy.createPrivateMessage(
							SendMessageActivity.this, mUserId,
							mEtSubject.getText().toString(),
							mEtMessage.getText().toString());
				}

				@Override
				protected void onPostSuccess(final Object aObject) {
					showMessageSentDialog();
				}

				@Override
				protected void showError(ApiResponse aServerRequestStatus) {
					mPosting = false;
					Utils.ThemeAlertDialog
							.showError(
									SendMessageActivity.this, R.string.cant_send_message_msg);
				}
			}.execute();
		}
	}

	/**
	 * Builds a new Post from both fields and needs a stored group with a non-zero forum id. If the
	 * group is missing or its forum id is 0, the flag is cleared and an unexpected-error dialog
	 * appears instead of a request.
	 */
	private void requestCreatePostToServer(final Context aContext) {
		if (!mPosting) {
			mPosting = true;
			final Post post = new Post();
			post.setTitle(mEtSubject.getText().toString());
			post.setBody(mEtMessage.getText().toString());

			StaticStorage ss = (StaticStorage) getApplication();
			Group group = (Group) ss.getStatic(Group.class.getName());

			if (group == null) {
				mPosting = false;
				Utils.ThemeAlertDialog.show(this,
						R.string.cannot_send_message,
						R.string.error_unexpected);
			} else if (group.getForumId() == 0) {
				mPosting = false;
				Utils.ThemeAlertDialog.show(this,
						R.string.cannot_send_message,
						R.string.error_unexpected);
			} else {
				post.setForumId(group.getForumId());
				new PostingTask(aContext, R.string.saving) {
					@Override
					protected ApiResponse doInBackground(final Void... aParams) {
						return ApiProxy.RESTPost.create(post);
					}

					@Override
					protected void onPostSuccess(final Object aObject) {
						mPosting = false;
						handleCreatePostResponseFromServer((Post) aObject);
					}
				}.execute();
			}
		}
	}

	/**
	 * Marks the group for reload in shared preferences. The created post comes back under the
	 * "post" extra with RESULT_OK, and the task's result object is cast to Post.
	 */
	private void handleCreatePostResponseFromServer(final Post aPost) {
		CommunitySharedPreferences.setReloadGroup(SendMessageActivity.this,
				true);

		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_NAME__CREATED_POST, aPost);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The bitmap is always attached and the image URI field cleared; what varies is where the
	 * filename comes from. A URI equal to the capture URI uses the capture filename. Any other URI
	 * is resolved through MediaStoreHelper, and the upload starts inside its callback. With no URI
	 * but a bitmap, the capture filename is used.
	 */
	private void requestCreatePhotoPostToServer(final Context aContext) {
		if (!mPosting) {
			mPosting = true;

			StaticStorage ss = (StaticStorage) getApplication();
			Group group = (Group) ss.getStatic(Group.class.getName());

			if (group == null) {
				mPosting = false;
				Utils.ThemeAlertDialog.show(this,
						R.string.cannot_send_message,
						R.string.error_unexpected);
			} else if (group.getForumId() == 0) {
				mPosting = false;
				Utils.ThemeAlertDialog.show(this,
						R.string.cannot_send_message,
						R.string.error_unexpected);
			} else {

				final PhotoPost photoPost = new PhotoPost();
				photoPost.setBody(mEtMessage.getText().toString());
				photoPost.setForumId(group.getForumId());

				Bitmap bmp = (Bitmap) ss
						.getStatic(INTENT_DATA_STATIC_BITMAP_NAME);
				photoPost.setImageBitmap(bmp);
				photoPost.setImageUri(null);

				Uri uri = (Uri) ss.getStatic(Uri.class.getName());
				// URIs are compared by their string forms, so an equal but separately built
				// capture URI still matches.
				if (uri != null
						&& uri.toString().equals(
								Filename.getCaptureImageUri(this).toString())) {
					photoPost
							.setImageFilename(Filename.getCaptureImageFilename());
					doAsyncCreateMedia(aContext, photoPost);

				} else if (uri != null) {
					try {
						FileSystemUtils.MediaStoreHelper
								.fetchFilenameAndPerform(
										SendMessageActivity.this, uri,
										new FileSystemUtils.MediaStoreHelper.OnFetchedFilename() {

											@Override
											public void onFetchedFilename(
													String filename) {
												photoPost
														.setImageFilename(filename);
												doAsyncCreateMedia(aContext,
														photoPost);
											}

										});
					} catch (Exception ex) {
						ex.printStackTrace();
						mPosting = false;
						Utils.ThemeAlertDialog.showError(aContext,
								ex.getMessage());
					}
				} else if (bmp != null) {
					photoPost.setImageFilename(Filename.getCaptureImageFilename());
					doAsyncCreateMedia(aContext, photoPost);
				}
			}
		}
	}

	/**
	 * Shared by all three filename branches. The PostingTask clears mPosting on failure, and on
	 * success the result is cast to PhotoPost.
	 */
	private void doAsyncCreateMedia(final Context aContext,
			final PhotoPost aPhotoPost) {
		new PostingTask(aContext, R.string.saving) {
			@Override
			protected ApiResponse doInBackground(final Void... aParams) {
				return ApiProxy.RESTPost.createMedia(aContext, aPhotoPost);
			}

			@Override
			protected void onPostSuccess(final Object aObject) {
				mPosting = false;
				handleCreatePhotoPostResponseFromServer((PhotoPost) aObject);
			}
		}.execute();
	}

	/**
	 * Like the text-post handler, but returns the created photo post under the "photo_post" extra.
	 */
	private void handleCreatePhotoPostResponseFromServer(
			final PhotoPost aPhotoPost) {
		CommunitySharedPreferences.setReloadGroup(SendMessageActivity.this,
				true);

		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_NAME__CREATED_PHOTO_POST, aPhotoPost);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Replies to the stored Post with the body text. It uses the one-argument PostingTask, so no
	 * string resource is passed to the task.
	 */
	private void requestPostReplyToServer(final Context aContext) {
		if (!mPosting) {
			mPosting = true;
			final Post post = (Post) ((StaticStorage) getApplication())
					.getStatic(Post.class.getName());
			new PostingTask(aContext) {
				@Override
				protected ApiResponse doInBackground(final Void... aParams) {
					return ApiProxy.RESTPost.createReply(post, mEtMessage
							.getText().toString());
				}

				@Override
				protected void onPostSuccess(final Object aObject) {
					mPosting = false;
					handlePostReplyResponseFromServer();
				}
			}.execute();
		}
	}

	/**
	 * Identical to the post reply except the stored Poll is the reply target; both end in
	 * handlePostReplyResponseFromServer.
	 */
	private void requestPollReplyToServer(final Context aContext) {
		if (!mPosting) {
			mPosting = true;
			final Poll poll = (Poll) ((StaticStorage) getApplication())
					.getStatic(Poll.class.getName());
			new PostingTask(aContext) {
				@Override
				protected ApiResponse doInBackground(final Void... aParams) {
					return ApiProxy.RESTPost.createReply(poll, mEtMessage
							.getText().toString());
				}

				@Override
				protected void onPostSuccess(final Object aObject) {
					mPosting = false;
					handlePostReplyResponseFromServer();
				}
			}.execute();
		}
	}

	/**
	 * Returns RESULT_OK with no data; the caller learns only that the reply succeeded.
	 */
	private void handlePostReplyResponseFromServer() {
		setResult(RESULT_OK);
		finish();
	}

	private void requestEditReplyToServer(final Context aContext) {
		if (!mPosting) {
			mPosting = true;

			final Reply reply = (Reply) ((StaticStorage) getApplication())
					.getStatic(Reply.class.getName());

			// The request is sent only when a reply is stored and the field has text.
			if (reply != null && mEtMessage != null
					&& mEtMessage.getText() != null) {
				new PostingTask(aContext) {
					@Override
					protected ApiResponse doInBackground(final Void... aParams) {
						// Only the reply id and the new body are sent. The reply returned by the
						// server, not the stored one, is what goes back to the caller.
						return ApiProxy.RESTReply.update(reply.getId(),
								mEtMessage.getText().toString());
					}

					@Override
					protected void onPostSuccess(final Object aObject) {
						mPosting = false;
						handleEditReplyResponseFromServer((Reply) aObject);
					}
				}.execute();
			}
		}
	}

	/**
	 * Returns both the new body text and the updated Reply object, under the "body" and "reply"
	 * keys.
	 */
	private void handleEditReplyResponseFromServer(final Reply aReply) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_NAME__BODY, aReply.getBody());
		intent.putExtra(INTENT_EXTRA_NAME__REPLY, aReply);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void requestEditPostToServer(final Context aContext) {
		if (!mPosting) {
			mPosting = true;
			// A fresh Post is built from the stored post's id and forum id plus the edited fields,
			// so the stored object is left unchanged.
			final Post intentPost = (Post) (((StaticStorage) getApplication())
					.getStatic(Post.class.getName()));

			final Post post = new Post();

			post.setId(intentPost.getId());
			post.setForumId(intentPost.getForumId());
			post.setTitle(mEtSubject.getText().toString());
			post.setBody(mEtMessage.getText().toString());

			new PostingTask(aContext, R.string.saving) {
				@Override
				protected ApiResponse doInBackground(final Void... aParams) {
					return ApiProxy.RESTPost.update(post);
				}

				@Override
				protected void onPostSuccess(final Object aObject) {
					mPosting = false;
					handleEditPostResponseFromServer((Post) aObject);
				}

			}.execute();
		}
	}

	/**
	 * Also used by caption edits. The subject extra carries whatever title the server returned,
	 * and the body extra carries the saved body.
	 */
	private void handleEditPostResponseFromServer(final Post aPost) {
		CommunitySharedPreferences.setReloadGroup(SendMessageActivity.this,
				true);

		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_NAME__SUBJECT, aPost.getTitle());
		intent.putExtra(INTENT_EXTRA_NAME__BODY, aPost.getBody());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void requestEditPhotoPostToServer(final Context aContext) {
		if (!mPosting) {
			mPosting = true;
			// Same as requestEditPostToServer but sends no title, since the subject field is
			// hidden for captions.
			final Post intentPost = (Post) (((StaticStorage) getApplication())
					.getStatic(Post.class.getName()));

			final Post post = new Post();

			post.setId(intentPost.getId());
			post.setBody(mEtMessage.getText().toString());
			post.setForumId(intentPost.getForumId());

			new PostingTask(aContext, R.string.saving) {
				@Override
				protected ApiResponse doInBackground(final Void... aParams) {
					return ApiProxy.RESTPost.update(post);
				}

				@Override
				protected void onPostSuccess(final Object aObject) {
					mPosting = false;
					handleEditPostResponseFromServer((Post) aObject);
				}

			}.execute();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// manage local Dialogs
	// ////////////////////////////////////////////////////////////////////////
	private void showSubjectAndMessageRequiredDialog() {
		// The OK button has no listener, so closing the dialog keeps the screen and its text for
		// correction.
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.cannot_send_message)
		.setMessage(R.string.cannot_send_message_description)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}

	private void showCannotSavePostDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.cant_save_post)
		.setMessage(R.string.cannot_send_message_description)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}

	private void showCaptionCannotBeEmptyDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.caption_cant_be_empty)
		.setMessage(R.string.caption_cant_be_empty_description)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}

	private void showMessageRequiredDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(R.string.cannot_send_message)
		.setMessage(R.string.cannot_post_message_description)
		.setPositiveButton(R.string.ok, null)
		.create().show();
	}

	private void showMessageSentDialog() {
		try {
			// The message is formatted with mUsername, so it needs the username extra, which only
			// callSendMessageActivity supplies. Pressing OK finishes the screen. If showing the
			// dialog throws, the exception is logged and the screen stays open.
			Utils.getAlertDialogBuilder(this)
					.setTitle(R.string.message_sent)
					.setMessage(
							String.format(
									getString(R.string.message_sent_description_format),
									mUsername))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								final DialogInterface aDialog,
								final int which) {
							finish();
						}
					}).create().show();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	private void showCancelDialog() {
		try {
			// Yes finishes without setting a result and discards the text; No just closes the
			// dialog.
			Utils.getAlertDialogBuilder(this)
			.setTitle(R.string.cancel_q)
			.setMessage(R.string.cancel_q_description)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						final DialogInterface aDialog,
						final int which) {
					finish();
				}
			}).create().show();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * A request of the post button. A failed request frees the button for another try.
	 */
	private abstract class PostingTask extends ApiAsyncTask {
		/**
		 * The one-argument constructor, used by the reply tasks, passes no string resource. The
		 * two-argument one receives R.string.saving from every caller here.
		 */
		PostingTask(Context aContext) {
			super(aContext);
		}

		PostingTask(Context aContext, int aResId) {
			super(aContext, aResId);
		}

		@Override
		protected void showError(ApiResponse aServerRequestStatus) {
			mPosting = false;
			super.showError(aServerRequestStatus);
		}
	}
}
