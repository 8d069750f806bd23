/*
 * Fetches the current user's profile by the user id saved in CommunitySharedPreferences and fills
 * the form from it. Only after that are the due-date picker and the save button enabled. mDueDate
 * carries the date between the picker and the save: it is converted to local time for display and
 * back with SlipDateUtils.toUtc when a date is picked. Saving copies the trimmed fields into
 * mUserProfile, sends it, keeps the profile the server returns, tells SlipConfig of the change and
 * closes.
 */
package com.midevan.community.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits the logged-in user's profile: the names, slogan, due date and location that the user info
 * screen shows. The profile is fetched from the server, saved back to it, and the app is told of
 * the change through SlipConfig.notifyProfileChanged.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtFirstName;
	private EditText mEtLastName;
	private EditText mEtSlogan;
	private EditText mEtLocation;
	private TextView mTvDueDate;

	private UserProfile mUserProfile;
	/**
	 * The due date as the server keeps it (UTC seconds, see SlipDateUtils.toUtc); 0 means unset.
	 */
	private long mDueDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));
		ViewUtils.setContentViewWithGCRetry(this, R.layout.community_edit_profile_activity);
		setTitle(R.string.edit_profile);

		// View references are taken before the request, because updateUI reads them when the
		// profile arrives.
		fetchReferenceToViews();
		requestUserProfile();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drawables under R.id.RootView are unbound after super.onDestroy.
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_due_date) {
			showDueDatePicker();
		} else if (v.getId() == R.id.bn_save) {
			requestSaveUserProfile();
		}
	}

	private void fetchReferenceToViews() {
		mEtFirstName = (EditText) findViewById(R.id.et_first_name);
		mEtLastName = (EditText) findViewById(R.id.et_last_name);
		mEtSlogan = (EditText) findViewById(R.id.et_slogan);
		mEtLocation = (EditText) findViewById(R.id.et_location);
		mTvDueDate = (TextView) findViewById(R.id.tv_due_date);
	}

	private void updateUI() {
		mEtFirstName.setText(mUserProfile.getFirstName());
		mEtLastName.setText(mUserProfile.getLastName());
		mEtSlogan.setText(mUserProfile.getSlogan());
		mEtLocation.setText(mUserProfile.getLocationDescription());
		mDueDate = mUserProfile.getDueDate();
		updateDueDate();
		// Editing and saving are offered once the profile has loaded.
		mTvDueDate.setOnClickListener(this);
		findViewById(R.id.bn_save).setOnClickListener(this);
	}

	private void updateDueDate() {
		// Zero or a negative value shows an empty field.
		if (mDueDate > 0) {
			mTvDueDate.setText(SlipDateUtils.shortDateString(new Date(SlipDateUtils.fromUtc(this, mDueDate))));
		} else {
			mTvDueDate.setText("");
		}
	}

	private void showDueDatePicker() {
		// The picker starts from SlipDateUtils.getCalendar's date, which a set due date then
		// replaces.
		Calendar calendar = SlipDateUtils.getCalendar(this);
		if (mDueDate > 0) {
			calendar.setTimeInMillis(SlipDateUtils.fromUtc(this, mDueDate));
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePickerDialog gives months counted from 0, and they are passed to
				// dateForMonthDayYear unchanged.
				Date date = SlipDateUtils.dateForMonthDayYear(month, day, year);
				// The picked date is stored in the server's UTC form and converted back for
				// display by updateDueDate.
				mDueDate = SlipDateUtils.toUtc(EditProfileActivity.this, date.getTime());
				updateDueDate();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void requestUserProfile() {
		// The stored user id must be a decimal number, since Integer.parseInt throws on anything
		// else.
		final int userId = Integer.parseInt(CommunitySharedPreferences.getUserId(this));
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTUser.getInfo(userId);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				mUserProfile = ((User) aObject).getUserProfile();
				// A user with no profile gets an empty one, so updateUI and saving always have an
				// object to work with.
				if (mUserProfile == null) {
					mUserProfile = new UserProfile();
				}
				updateUI();
			}
		}.execute();
	}

	private void requestSaveUserProfile() {
		// Each text is trimmed, so a field of only spaces is saved as an empty string.
		mUserProfile.setFirstName(mEtFirstName.getText().toString().trim());
		mUserProfile.setLastName(mEtLastName.getText().toString().trim());
		mUserProfile.setSlogan(mEtSlogan.getText().toString().trim());
		mUserProfile.setLocationDescription(mEtLocation.getText().toString().trim());
		// This is 0 when no date was ever loaded or picked.
		mUserProfile.setDueDate(mDueDate);

		new ApiAsyncTask(this, R.string.saving) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.RESTUser.updateProfile(EditProfileActivity.this, mUserProfile);
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The profile the server returns replaces the local one before SlipConfig is
				// notified.
				mUserProfile = ((User) aObject).getUserProfile();
				SlipConfig.notifyProfileChanged(EditProfileActivity.this, mUserProfile);
				finish();
			}
		}.execute();
	}
}
