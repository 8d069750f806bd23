/*
 * Builds a poll from a question and a list of answers and sends it to the server for a group. Each
 * text is typed on ComposeMessageActivity, which is started for a result and hands the text back
 * in the "message" extra. The group id and the caller's request code pass through the
 * application's StaticStorage: the static starter sets them, onCreate and
 * requestCreatePollToServer read them, and onDestroy clears them once the screen is finishing.
 * Answers are child rows of one LinearLayout, each tagged with an AnswerViewGroupHolder, and an
 * optional last row tagged ADD_ANOTHER_ANSWER_TAG adds more; every counting helper subtracts that
 * last row.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Poll;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CreatePollActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * These request codes go to ComposeMessageActivity, and onActivityResult uses them to pick
	 * where the returned text goes.
	 */
	public final static int INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__ADD_ANSWER = 1000;
	public final static int INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__EDIT_ANSWER = 1001;
	public final static int INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__EDIT_QUESTION = 1002;

	/**
	 * Answer rows carry a holder as their tag, so an Integer tag equal to this value marks the
	 * add-another row, which is inflated from the same layout.
	 */
	private final static int ADD_ANOTHER_ANSWER_TAG = -1;
	private final static String STATIC_STORAGE_GROUP_ID = "groupId";
	private final static String STATIC_STORAGE_REQUEST_CODE = "requestCode";

	private TextView mTvQuestion;
	private LinearLayout mLlPollAnswerGroup;

	/**
	 * Set by onClick and onCreateContextMenu; read by the edit-answer result and by the Delete
	 * menu item to find their row.
	 */
	private ViewGroup mVgAnswerItem; // Used for updating text & context menu
										// options

	public static void callCreatePollActivityForResult(Activity parentActivity, int requestCode, Integer groupIdForPost) {
		((StaticStorage) parentActivity.getApplication()).setStatic(CreatePollActivity.STATIC_STORAGE_GROUP_ID,
				groupIdForPost);
		((StaticStorage) parentActivity.getApplication()).setStatic(CreatePollActivity.STATIC_STORAGE_REQUEST_CODE,
				requestCode);
		// Both values are stored before the start so the new activity can read them in onCreate;
		// the request code is kept so the no-internet view can reuse it.
		parentActivity.startActivityForResult(new Intent(parentActivity, CreatePollActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(Utils.getCurrentTheme(this));

		// Without internet the form is never built and mTvQuestion stays null, which onKeyDown and
		// onCreateOptionsMenu check for.
		if (InternetUtils.isInternetAvailable(this)) {

			ViewUtils.setContentViewWithGCRetry(this, R.layout.community_create_poll_activity);

			setTitle(R.string.create_poll);

			fetchReferenceToViews();
			setListeners();
			initViews();

		} else {

			// Stays 0 when nothing was stored, because unboxing the missing value throws and the
			// catch swallows it.
			int requestCode = 0;
			try {
				requestCode = ((Integer) ((StaticStorage) getApplication())
						.getStatic(STATIC_STORAGE_REQUEST_CODE)).intValue();
			} catch (Throwable t) {
				// Ignore exception
			}
			ViewUtils.setContentViewNoInternet(this, getClass(), requestCode);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Kept when the screen is only re-created (a rotation), which reads them again.
		if (isFinishing()) {
			((StaticStorage) getApplication()).setStatic(CreatePollActivity.STATIC_STORAGE_GROUP_ID, null);
			((StaticStorage) getApplication()).setStatic(CreatePollActivity.STATIC_STORAGE_REQUEST_CODE, null);
		}

		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled compose screens change nothing.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__ADD_ANSWER:
					addNewAnswerView(data.getStringExtra("message"));
					break;

				case INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__EDIT_ANSWER:
					if (mVgAnswerItem != null
							&& mVgAnswerItem.getTag() != null
							&& ((AnswerViewGroupHolder) mVgAnswerItem.getTag()).mTvAnswerText != null
							&& data.getStringExtra("message") != null) {
						((AnswerViewGroupHolder) mVgAnswerItem.getTag()).mTvAnswerText
								.setText(data.getStringExtra("message"));
						// The add-another row appears only once two answers hold text; from the
						// two starting empty rows, filling the first gives a count of 1, so no
						// row, and filling the second gives 2, so the row is appended.
						if (isPollAnswerAvailable() >= 2 && !containsAddNewAnswerView())
							addAddAnotherAnswerView();
					}
					break;

				case INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__EDIT_QUESTION:
					mTvQuestion.setText(data.getStringExtra("message"));
					break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// Back is always consumed. The screen closes at once only when nothing was entered (or
		// the no-internet view stands in for the form); otherwise a confirmation dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTvQuestion == null || validateForCancelling())
				finish();
			returnValue = true;
		} else
			returnValue = super.onKeyDown(keyCode, event);
		return returnValue;
	}

	// *************************INTERFACE METHOD IMPLEMENTATIONS************************

	@Override
	public void onCancel(DialogInterface dialog) {
		// Closes the screen whenever a dialog that reports to this listener is cancelled.
		finish();
	}

	@Override
	public void onClick(View view) {

		// Answer rows and the add-another row have no id checked here, so they are told apart by
		// their tag.
		if (view.getId() == R.id.tv_question) {
			ComposeMessageActivity.callComposeMessageActivityForResult(this,
					getString(R.string.question),
					mTvQuestion.getText().toString(),
					INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__EDIT_QUESTION);

		} else if (view.getTag().equals(ADD_ANOTHER_ANSWER_TAG)) { // Add another answer case:
			ComposeMessageActivity.callComposeMessageActivityForResult(this,
					getString(R.string.add_answer),
					null,
					INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__ADD_ANSWER);

		} else {
			// Remembered so the edited text can be written back to this row when the result
			// arrives.
			mVgAnswerItem = (ViewGroup) view;
			AnswerViewGroupHolder answerVGHolder = (AnswerViewGroupHolder) mVgAnswerItem.getTag();
			// The title uses the holder's 1-based number, so the second row opens as an edit of
			// answer 2.
			ComposeMessageActivity.callComposeMessageActivityForResult(this,
					String.format(getString(R.string.edit_answer_format),
							((AnswerViewGroupHolder) mVgAnswerItem.getTag()).mIndex),
					answerVGHolder.mTvAnswerText.getText().toString(),
					INTENT__REQUEST_CODE__COMPOSE_MESSAGE__CREATE_POLL__EDIT_ANSWER);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Only answer rows are registered for a context menu, so this is always an answer row,
		// never the add-another row.
		mVgAnswerItem = (ViewGroup) view;
		menu.setHeaderTitle(R.string.context_menu);
		// The item id is not read back; onContextItemSelected removes whichever row was remembered
		// here.
		menu.add(0, view.getId(), 0, R.string.delete);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		if (item.getItemId() == R.id.save) {
			// The request is sent only after the question and two answers pass the checks, which
			// show a dialog on failure.
			if (validateForSavingPoll())
				requestCreatePollToServer();
			returnValue = true;
		} else
			returnValue = super.onOptionsItemSelected(item);
		return returnValue;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Deletion can drop the count below two; the save check catches that later.
		mLlPollAnswerGroup.removeView(mVgAnswerItem);
		resetAnswerViews();
		return true;
	}

	// ***********************************************************************************

	private void fetchReferenceToViews() {
		mTvQuestion = (TextView) findViewById(R.id.tv_question);
		mLlPollAnswerGroup = (LinearLayout) findViewById(R.id.ll_poll_answers_group);
	}

	private void setListeners() {
		mTvQuestion.setOnClickListener(this);
	}

	private void initViews() {
		// The form starts with two empty rows and no add-another row.
		addNewAnswerView(null);
		addNewAnswerView(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Save is offered only with the poll form, not on the no-internet view.
		if (mTvQuestion != null)
			getMenuInflater().inflate(R.menu.create_poll_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Method used to add "Add another answer" view. It will be shown with at least two answers
	 */
	private void addAddAnotherAnswerView() {
		// Not registered for a context menu, so this row cannot be deleted.
		ViewGroup tempViewGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.community_create_poll_activity_new_answer_item, mLlPollAnswerGroup, false);
		tempViewGroup.setTag(ADD_ANOTHER_ANSWER_TAG);
		TextView tvAnswerText = (TextView) tempViewGroup.findViewById(R.id.tv_answer);
		tvAnswerText.setHint(getResources().getString(R.string.plus_sign_add_another_answer));
		tempViewGroup.setOnClickListener(this);
		mLlPollAnswerGroup.addView(tempViewGroup);
	}

	/**
	 * @param answerText
	 *            - Optional. Text of an answer added from the compose screen. Pass it as null for an empty Answer view.
	 */
	private void addNewAnswerView(String answerText) {
		// The new row's 1-based number: with two answers plus the add-another row the child count
		// is already 3; with two answers and no such row it is 2 + 1 = 3.
		int answerViewNumber = mLlPollAnswerGroup.getChildCount() + (containsAddNewAnswerView() ? 0 : 1);
		ViewGroup tempViewGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.community_create_poll_activity_new_answer_item, mLlPollAnswerGroup, false);
		AnswerViewGroupHolder answerViewGroupHolder = new AnswerViewGroupHolder(
				(TextView) tempViewGroup.findViewById(R.id.tv_answer), answerViewNumber);
		tempViewGroup.setTag(answerViewGroupHolder);
		answerViewGroupHolder.mTvAnswerText.setHint(String.format(getString(R.string.enter_answer_format),
				answerViewNumber));
		if (answerText != null)
			answerViewGroupHolder.mTvAnswerText.setText(answerText);

		tempViewGroup.setOnClickListener(this);
		registerForContextMenu(tempViewGroup);

		// A row with text first makes sure the add-another row exists, then goes just before it so
		// that row stays last; empty rows are only added in initViews, before any add-another row.
		if (answerText != null) { // Case while adding new Answer view
			if (!containsAddNewAnswerView())
				addAddAnotherAnswerView();

			mLlPollAnswerGroup.addView(tempViewGroup, mLlPollAnswerGroup.getChildCount() - 1);

		} else
			mLlPollAnswerGroup.addView(tempViewGroup); // Empty answer view appended at the end
	}

	private boolean containsAddNewAnswerView() {
		if (mLlPollAnswerGroup.getChildCount() > 0) {
			// Only the last child is checked, which relies on the add-another row always being
			// placed last.
			View lastView = mLlPollAnswerGroup.getChildAt(mLlPollAnswerGroup.getChildCount() - 1);
			if (lastView.getTag().equals(ADD_ANOTHER_ANSWER_TAG))
				return true;
		}

		return false;
	}

	private void resetAnswerViews() {
		// Renumbers answers 1..n in view order and refreshes their hints; deleting answer 2 of 3
		// turns answer 3 into answer 2.
		int answersCount = mLlPollAnswerGroup.getChildCount() - (containsAddNewAnswerView() ? 1 : 0);
		for (int i = 0; i < answersCount; i++) {
			ViewGroup tempVGAnswer = (ViewGroup) mLlPollAnswerGroup.getChildAt(i);
			((AnswerViewGroupHolder) tempVGAnswer.getTag()).mIndex = i + 1;
			((AnswerViewGroupHolder) tempVGAnswer.getTag()).mTvAnswerText.setHint(String.format(
					getString(R.string.enter_answer_format), ((AnswerViewGroupHolder) tempVGAnswer.getTag()).mIndex));
		}
	}

	// ***************************VALIDATOR METHODS***************************

	private boolean validateForCancelling() {
		boolean returnVal;

		// Closing at once is allowed only when both the question and every answer are empty;
		// otherwise the dialog asks first.
		if (mTvQuestion.length() <= 0 && isPollAnswerAvailable() <= 0)
			returnVal = true;
		else {
			showCancelConfirmationDialog();
			returnVal = false;
		}
		return returnVal;
	}

	private boolean validateForSavingPoll() {
		boolean returnValue = false;
		// The question is checked before the answers, so a blank question is reported even when
		// answers are also missing.
		if (mTvQuestion.length() <= 0)
			showCantCreatePollDialog(true);
		else if (isPollAnswerAvailable() < 2)
			showCantCreatePollDialog(false);
		else
			returnValue = true;
		return returnValue;
	}

	/**
	 * Returns how many answer rows hold any text, without trimming, so a row of spaces still
	 * counts.
	 */
	private int isPollAnswerAvailable() {
		int answerViewsCount = mLlPollAnswerGroup.getChildCount() - (containsAddNewAnswerView() ? 1 : 0);
		int pollAnswerCount = 0;
		String tempAnswerText;

		for (int i = 0; i < answerViewsCount; i++) {
			tempAnswerText = ((AnswerViewGroupHolder) mLlPollAnswerGroup.getChildAt(i).getTag()).mTvAnswerText.getText()
					.toString();
			if (tempAnswerText != null && tempAnswerText.length() > 0)
				pollAnswerCount++;
		}

		return pollAnswerCount;
	}

	private List<String> getPollAnswerList() {
		// Rows without text are skipped and the rest are trimmed, keeping their on-screen order.
		int answerViewsCount = mLlPollAnswerGroup.getChildCount() - (containsAddNewAnswerView() ? 1 : 0);
		List<String> returnArray = new ArrayList<String>(answerViewsCount);
		String tempAnswerText;

		for (int i = 0; i < answerViewsCount; i++) {
			tempAnswerText = ((AnswerViewGroupHolder) mLlPollAnswerGroup.getChildAt(i).getTag()).mTvAnswerText.getText()
					.toString();
			if (tempAnswerText != null && tempAnswerText.length() > 0)
				returnArray.add(tempAnswerText.trim());
		}

		return returnArray;
	}


	// ***********************************************************************

	private class AnswerViewGroupHolder {
		/**
		 * The row's text view, read for counting, editing and saving.
		 */
		TextView mTvAnswerText;
		/**
		 * The 1-based number shown in the row's hint and edit title; resetAnswerViews rewrites it
		 * after a deletion.
		 */
		int mIndex;

		public AnswerViewGroupHolder(TextView aTvAnswerText, int aIndex) {
			mTvAnswerText = aTvAnswerText;
			mIndex = aIndex;
		}
	}

	// ********************************

	private void requestCreatePollToServer() {

		if (mTvQuestion != null && mTvQuestion.getText() != null) {

			final Poll poll = new Poll();
			// The question is sent as typed, while answers are trimmed by getPollAnswerList.
			poll.setName(mTvQuestion.getText().toString());
			poll.setOptions(getPollAnswerList());
			// Null when the caller passed no group id.
			final Integer groupId = (Integer) ((StaticStorage) getApplication())
					.getStatic(CreatePollActivity.STATIC_STORAGE_GROUP_ID);
			poll.setGroupId(groupId);


			// The server call runs in doInBackground, off the main thread; onPostSuccess runs only
			// for a successful response.
			new ApiAsyncTask(this, R.string.saving) {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return ApiProxy.RESTPoll.create(poll);
				}

				@Override
				protected void onPostSuccess(Object aObject) {
					handleCreatePollResponseFromServer();
				}
			}.execute();
		}
	}

	private void handleCreatePollResponseFromServer() {
		// Flags the group for reloading, then reports RESULT_OK to the caller before closing.
		CommunitySharedPreferences.setReloadGroup(this, true);
		setResult(Activity.RESULT_OK);
		finish();
	}

	// ********************************

	// ******************ALERT DIALOGS*******************

	private void showCancelConfirmationDialog() {
		// Yes closes the screen without saving; No only dismisses the dialog and keeps the form.
		Utils.getAlertDialogBuilder(this).setTitle(R.string.cancel_q)
				.setMessage(R.string.cancel_q_description)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setNegativeButton(R.string.no, null).create().show();
	}

	/**
	 * The flag picks the message: true for a missing question, false for fewer than two answers.
	 */
	private void showCantCreatePollDialog(boolean aCheckQuestion) {
		Utils.getAlertDialogBuilder(this).setTitle(R.string.cannot_create_poll)
				.setMessage(aCheckQuestion ? R.string.question_required_cannot_be_empty : R.string.must_enter_atleast_two_answers)
				.setPositiveButton(R.string.ok, null).create().show();
	}

}
