/*
 * Drives the pregnancy profile screen: name, week and day progress with a slider knob, a body
 * image for the week, a daily tip, a horizontal strip of weekly photos, a changeable profile
 * photo, and sharing by email, Twitter or Facebook. The fields week and day are shared state:
 * updateProfileInfo sets them from stored pregnancy data, or to 2 and 15 when not pregnant, and
 * the strip, its scrolling, the tip and the share actions read them afterwards. onCreate must set
 * the layout and run initControls before updateProfileInfo, which writes to the views initControls
 * looks up. Camera and gallery results come back through onActivityResult, which stores the new
 * photo path for getProfilePhoto.
 */
package com.midevan.babybumpcore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybumpcore.activity.JournalActivity;
import com.midevan.babybumpcore.activity.settings.NameDueDate;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.model.KickSession;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.babybumpcore.util.BabyBumpBitmapUtils;
import com.midevan.babybumpcore.util.BabyBumpSlipConfig;
import com.midevan.babybumpcore.util.BackupUtils;
import com.midevan.babybumpcore.util.NotificationUtils;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.babybumpcore.util.VersionUtils;
import com.midevan.babybumpcore.util.WeeklyInfoUtils;
import com.midevan.community.activity.CategorizedGroupsActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.BitmapUtils;
import com.midevan.community.util.CoRegUtils;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.FileSystemUtils;
import com.midevan.community.util.Filename;
import com.midevan.community.util.PhotoUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.StartupMessageUtils;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.widget.HorizontalListView;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main extends BabyBumpBaseActivity {

	LinearLayout bottomBar = null;
	TextView bubble = null;
	/**
	 * These defaults hold only until updateProfileInfo overwrites them; the photo adapter, the
	 * strip scroller and the share menu items all read the current values.
	 */
	int week = 38;
	int day = 15;
	TextView username = null;
	TextView curdate = null;
	TextView trimester = null;
	TextView daysremaining = null;
	TextView babyname = null;
	ImageView userImage = null;
	View profileDivider = null;

	ScrollView profileScrollView = null;

	/**
	 * Weeks on the progress slider are clamped to MIN..MAX; the photo strip has MAX - MIN = 38
	 * positions, mapping position p to week p + MIN, so it covers weeks 3 to 40.
	 */
	protected static final int MIN = 3;
	protected static final int MAX = 41;

	/**
	 * Request codes for the gallery and camera intents; onActivityResult tells the two results
	 * apart by these values.
	 */
	private static final int SELECT_IMAGE = 2;
	private static final int CAPTURE_IMAGE = 4;

	/**
	 * Adapter for the weekly "My Photos" strip. Photos of earlier weeks are
	 * skipped while the list is first filled.
	 */
	private BaseAdapter mMyPhotosAdapter = new BaseAdapter() {

		// Starts true and flips to false once, the first time getView is asked for a position
		// beyond week - MIN - 5. It is never reset, and every updateProfileMyPhotos call sets this
		// same adapter instance, so only the first fill skips anything.
		private boolean mSkipPastPhotosOnInit = true;

		@Override
		public int getCount() {
			// MAX itself is excluded from the count: 41 - 3 gives 38 items.
			return MAX - MIN;
		}

		@Override
		public Object getItem(int position) {
			// No adapter items exist; clicks are resolved from the week tag set on each item view
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// convertView is reused when the list hands one back; setMyPhotoItemView resets
				// the add button and the tags, so a recycled view shows its new week.
				view = getLayoutInflater().inflate(R.layout.profile_my_photo, null);
			}

			// Skip past photos if requested
			if (mSkipPastPhotosOnInit && position > (week - MIN - 5)) {
				// Example: at week 20 the threshold is 20 - 3 - 5 = 12, so positions 0 to 12
				// (weeks 3 to 15) requested while the flag is true get no thumbnail. Position 13
				// (week 16) is the first to load one, because the flag flips before that item is
				// bound.
				mSkipPastPhotosOnInit = false;
			}

			// Set the photo or add button
			setMyPhotoItemView(view, position, mSkipPastPhotosOnInit);

			return view;
		}
	};

	KickSession kickSession = null;
	/**
	 * Holds the most recently shown session prompt; both prompt methods assign it, and the kick
	 * prompt dismisses through it.
	 */
	AlertDialog al2 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initialize the community.  Do this before anything else.
		CommunityHttpUtils.setAppParams(Main.this, true);

		SlipConfig.startSliproseWithConfig(this.getApplicationContext(), new BabyBumpSlipConfig());

		super.onCreate(savedInstanceState);

		// Request permission to access external storage (required on API 23+)
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Write access is requested only when it is not already granted, with request code 0.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
		}

		// The name and due date check runs only for launches from login (boolean extra
		// "fromLogin") or from the loader with the "fromLoader" extra equal to "tru"; other
		// launches go straight to the profile.
		if (getIntent().getExtras() != null && (getIntent().getExtras().getBoolean("fromLogin", false) || (getIntent().getExtras().getString("fromLoader") != null && getIntent().getExtras()
				.getString("fromLoader").equals("tru")))) {
			if (showNameAndDueDateIfNecessary()) {
				// Returning here skips setContentView and initControls.
				// showNameAndDueDateIfNecessary has already called finish, so Android goes
				// straight to onDestroy and onResume never touches the unset views.
				return;
			}
		}

		// The layout must be in place before initControls looks up its views.
		ViewUtils.setContentView(this, R.layout.profile_main);
		setTheme(Utils.getCurrentTheme(this));

		initControls();
		// updateProfileInfo writes to the TextViews found by initControls, so these two calls
		// cannot be swapped. onResume calls it again right afterwards, so on a fresh launch the
		// profile is filled twice.
		updateProfileInfo();
		CoRegUtils.showCoRegPopupIfRequired(this, null);

		// Show the contraction dialog if there is a session in progress
		checkForActiveSession();

		// Schedule an update of the widgets at midnight
		NotificationUtils.scheduleMidnightWidgetUpdate(getApplicationContext());

		// Schedule any required notifications on the device
		NotificationUtils.scheduleNotifications(getApplicationContext());

		// At each start of the app, count the launch, tell the server and show what it answers
		if (getIntent().getStringExtra("fromLoader") != null) {
			StartupMessageUtils.openedApp(this);
		}

		// At each start of the app, back up a logged-in user's changed data to the cloud when
		// automatic backups are on
		if (getIntent().getStringExtra("fromLoader") != null && CommunitySharedPreferences.isLoggedIn(this)) {
			BackupUtils.doAutoBackupIfNeeded(getApplicationContext());
		}

		// Init facebook integration
		FacebookSdk3Utils.onCreate(this, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate our menu from the resources by using the menu inflater.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Respond to the action bar items
		boolean rv = true;
		// Each handled item returns true; any other item falls through to the base class, and its
		// answer is returned.
		if (item.getItemId() == R.id.profile_nav_groups_button) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ButtonName", "Community");
			AnalyticsUtils.logEvent("Profile Button Pressed", "my_profile_community_button", params);

			CategorizedGroupsActivity.callCategorizedGroupsActivityWithoutLeftNav(this);
		} else if (item.getItemId() == R.id.profile_journal_button) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ButtonName", "Journal");
			AnalyticsUtils.logEvent("Profile Button Pressed", "my_profile_journal_button", params);

			JournalActivity.callJournalActivityWithoutLeftNav(this);
		} else if (item.getItemId() == R.id.share_to_email) {
			// Week and day are the field values as last set by updateProfileInfo.
			onClickShareEmail(this, week, day);
		} else if (item.getItemId() == R.id.share_to_twitter) {
			onClickShareTwitter(this, week, day);
		} else if (item.getItemId() == R.id.share_to_facebook) {
			FacebookSdk3Utils.sharePregnancyInfo(this, week, day);
		} else {
			rv = super.onOptionsItemSelected(item);
		}

		return rv;
	}

	@Override
	public void onResume() {
		super.onResume();
		BabyBumpLeftNav.setPressedProfile(this);

		// Pregnancy data, the profile photo and the strip position are re-read on every resume, so
		// changes made on other screens show up without recreating the activity.
		updateProfileInfo();
		updateProfilePhoto();
		updateMyPhotoPosition();

		FacebookSdk3Utils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		FacebookSdk3Utils.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		FacebookSdk3Utils.onDestroy(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		FacebookSdk3Utils.onSaveInstanceState(this, outState);
	}

	private void updateMyPhotoPosition() {
		// Below week 4 nothing is scrolled; at week 4 the loop below runs zero times.
		if (week >= 4) {

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			double targetDensity = metrics.density;
			// The item width is multiplied by density to get pixels, e.g. density 2.0 gives 95 * 2
			// = 190 px. Normal-density tablets are treated as density 2. High-res screens override
			// both values to 190 * 1.5 = 285 px, and because that check runs second it wins when
			// both hold.
			int itemWidth = 95;
			if (ViewUtils.isNormalDensityTablet(this)) {
				targetDensity = 2;
			}

			if (ViewUtils.isHighRes(this)) {
				targetDensity = 1.5;
				itemWidth = 190;
			}

			final int totalWidth = (int) (itemWidth * targetDensity);
			HorizontalListView zMyPhotosListView;
			// The scroll is posted with a 200 ms delay to run after layout; week is read when the
			// runnable runs, not when it is posted.
			zMyPhotosListView = (HorizontalListView) findViewById(R.id.profileMyPhotosListView);

			// Defer scrolling to after the initial layout rendering of this
			// activity.
			zMyPhotosListView.getRootView().postDelayed(new Runnable() {

				@Override
				public void run() {
					final int limit = 39;

					int count;
					if (week < limit) {
						count = week;
					} else {
						count = limit; // ignore weeks > to fit
					}
					// trackMotionScroll is called count - 4 times with growing offsets; e.g. week
					// 10 gives six calls with 0, totalWidth, up to 5 * totalWidth. Any week of 39
					// or more is capped at 35 calls.
					for (int i = 0; i < (count - 4); i++) {
						zMyPhotosListView.trackMotionScroll(totalWidth * i);
					}

					if (profileScrollView != null) {
						// The outer profile scroll view is reset to the top after the strip has
						// been moved, and only when profileScrollView is not null.
						profileScrollView.scrollTo(0, 0);
					}

				}

			}, 200);
		}
	}

	private boolean showNameAndDueDateIfNecessary() {

		boolean rv = false;

		// Are the prefs set?
		if (!isPrefsSet()) {
			// Show name and due date activity and finish
			NameDueDate.callNameDueDateWithDoneButton(this);
			// Returns true when any required preference is empty, and the caller then stops
			// onCreate. finish() runs after NameDueDate is started, so this activity leaves the
			// back stack.
			rv = true;

			finish();
		}

		return rv;
	}

	/**
	 * All three values, date type, mother's name and selected date, must be non-empty for the
	 * profile to be shown.
	 */
	private boolean isPrefsSet() {
		// Check all of the prefs required
		return Preferences.get(this, "datetype").length() != 0 && Preferences.get(this, "mothersname").length() != 0
				&& Preferences.get(this, "selecteddate").length() != 0;
	}

	protected void checkForNewVersionInfo() {
		// Has the version info of this version been shown?
		try {
			String lastViewedVersion = Preferences.get(this, "lastViewedVersionHistoryForVersion");

			// Get the version name from the package info
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// A null stored value or any change of version name shows the info screen once. The
			// current name is then stored, so the screen does not appear again until the version
			// changes.
			if (lastViewedVersion == null || !version.equals(lastViewedVersion)) {
				// Show the version info activity to the user
				VersionUtils.showProVersionInfo(this);

				// Set the last viewed version
				Preferences.put(this, "lastViewedVersionHistoryForVersion", version);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Package lookup and display failures are only logged, and the screen carries on.
			Log.e("Main", e.getMessage(), e);
		} catch (Exception e) {
			Log.e("Main", e.getMessage(), e);
		}
	}

	// Initialize views in layout of main screen
	protected void initControls() {

		username = (TextView) findViewById(R.id.username);
		babyname = (TextView) findViewById(R.id.babyname);
		curdate = (TextView) findViewById(R.id.curdate);
		trimester = (TextView) findViewById(R.id.trimester);
		daysremaining = (TextView) findViewById(R.id.daysremaining);
		userImage = (ImageView) findViewById(R.id.default_profile_photo);
		profileDivider = findViewById(R.id.profile_divider);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// On screens 480 px tall or shorter, the photo strip container is hidden entirely.
		if (metrics.heightPixels <= 480) {
			findViewById(R.id.myPhotosContainer).setVisibility(ViewGroup.GONE);
		}

		// Must run after userImage is assigned above, since updateProfilePhoto writes to it.
		updateProfilePhoto();

		// user image click listener
		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddPrompt();
			}
		});
	}

	protected void onClickShareEmail(Activity aActivity, int aWeek, int aDay) {
		try {
			// The caller passes week then day, while shareEmail takes day then week; the arguments
			// are swapped here to match.
			shareEmail(aActivity, aDay, aWeek);
		} catch (Throwable t) {
			Log.e("BaseActivity", t.getMessage(), t);
			// Any Throwable from capturing the screen, building the HTML or starting the mail
			// intent ends in this error dialog instead of a crash.
			Utils.ThemeAlertDialog.showError(aActivity, "Email share failed");
		}
	}

	protected void shareEmail(Activity aActivity, int aDay, int aWeek) throws Exception {

		// Get content to send an email
		Uri screenCaptureUri = getScreenCapture(aActivity);
		String body = WeeklyInfoUtils.getShareHtml(aActivity, aDay, aWeek);

		// The subject uses only the day count, e.g. day 120 gives "My BabyBump Day 120 info".
		String subject = String.format("My BabyBump Day %d info", aDay);

		// Send the email
		SystemServices.Email.sendHtmlEmail(aActivity, subject, body, screenCaptureUri, null);
	}

	protected void onClickShareTwitter(Activity aActivity, int aWeek, int aDay) {

		// Get content to tweet on twitter
		String message = getShareMessage(aDay);
		// getScreenCapture catches its own failures and returns null in that case, so the composer
		// is built with whatever URI it returns.
		Uri screenCaptureUri = getScreenCapture(aActivity);
		TweetComposer.Builder builder = new TweetComposer.Builder(this).text(message).image(screenCaptureUri);

		// Kick off the tweet composer
		builder.show();

	}

	private String getShareMessage(int aDay) {
		String text = "Check out what's happening on day " + aDay + " of my pregnancy! ";
		// Example: day 120 gives the sentence followed by the link ending in /days/120.
		String link = "http://pregnancy-app.example/app/days/" + aDay;
		return text + link;
	}

	protected Uri getScreenCapture(Activity aActivity) {
		Uri uri = null;

		try {
			// Get a capture of the screen at the present time
			View v1 = aActivity.getWindow().getDecorView().findViewById(android.R.id.content);
			// The drawing cache is enabled only long enough for createBitmap to copy it, then
			// switched off again.
			v1.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);

			// Write to local file
			String localFilename = Filename.getCaptureImageFilename();
			try {
				BitmapUtils.writeBitmapToFile(bitmap, localFilename);
			} catch (IOException e) {
				// If writing fails, null is returned. The finally block recycles the bitmap on
				// both paths, because only the file is used afterwards.
				return uri;
			} finally {
				bitmap.recycle();
			}

			// Create URI object: a content URI through the app's file provider, since the mail and
			// Twitter apps may not be handed a file URI
			uri = Filename.getCaptureImageUri(aActivity);
		} catch (Throwable t) {
			Log.e("BaseActivity", t.getMessage(), t);
		}

		// Null here means the capture or the write failed, so callers share without an image.
		return uri;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// The first argument is true only when the launch flags equal FLAG_ACTIVITY_CLEAR_TOP
		// exactly, not when that flag is combined with others.
		ViewUtils.warnOnBack(getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP, this, new ViewUtils.ConfirmedBack() {
			@Override
			public void onConfirmedBack() {
				// Main.super is needed inside the anonymous class to reach the base activity's
				// back handling rather than this override.
				Main.super.onBackPressed();
			}
		});
	}

	// Updates User's Profile photo on screen when image selected from gallery
	// or camera
	protected void updateProfilePhoto() {

		Bitmap bmp = getProfilePhoto(this);
		// When no photo is stored, or it cannot be loaded, the current image is left as it is.
		if (bmp != null) {
			userImage.setImageBitmap(bmp);
		}
	}

	private Bitmap getProfilePhoto(Context ctx) {
		Bitmap bmp = null;
		float scale = ctx.getResources().getDisplayMetrics().density;
		// The target is 108 by 144 dp rounded to pixels; e.g. density 1.5 gives 162.5 and 216.5,
		// truncated to 162 by 216.
		int pixW = (int) (108 * scale + 0.5f);
		int pixH = (int) (144 * scale + 0.5f);

		// Does a photo exist?
		String absPath = Preferences.get(ctx, "profile_photo_path");
		// An empty path means no profile photo, which is the value the erase option stores.
		if (absPath.length() > 0) {
			// Does the photo file exist?
			File f = new File(absPath);
			if (f.exists()) {
				try {
					bmp = BitmapUtils.getInstance().getScaledBitmap(absPath, pixW, pixH);
				} catch (Exception e) {
					// Decode failures are logged, and null is returned.
					Log.e("BaseActivity", e.getMessage(), e);
				}
			}
		}

		return bmp;
	}

	// Updates info on profile screen aside from profile photo
	protected void updateProfileInfo() {

		PregnancySummary pregSummary = new PregnancySummary(this);

		if (!Preferences.getNotPregnant(this)) {

			// Show the days remaining
			week = pregSummary.defaultWeeksPregnant();
			// These values drive the photo strip, the body image, the slider and the tip below.
			day = pregSummary.getDaysPregnant();

			daysremaining.setVisibility(View.VISIBLE);
			trimester.setVisibility(View.VISIBLE);
			curdate.setVisibility(View.VISIBLE);
			curdate.setText(pregSummary.weeksAndDaysText());
			trimester.setText(pregSummary.trimesterText(pregSummary.getTrimester()));
			daysremaining.setText(pregSummary.daysRemainingText());

			profileDivider.setVisibility(View.VISIBLE);
			// The placeholder text is set, but the view stays invisible while still taking up its
			// space.
			babyname.setVisibility(View.INVISIBLE);

			// Baby name is not implemented yet; show the placeholder
			babyname.setText("Baby name here");
			ProfileProgress.update(this, week);
		} else {
			// The not-pregnant case uses fixed week 2 and day 15. Day 15 makes the tip counter
			// read "Trying to Conceive", and week 2 is below MIN, so the slider clamps it to 3.
			week = 2;
			day = 15;

			daysremaining.setVisibility(View.GONE);
			curdate.setVisibility(View.GONE);
			trimester.setText("Not Pregnant");
			profileDivider.setVisibility(View.GONE);
			babyname.setVisibility(View.GONE);

			ProfileProgress.setNotPregnant(this);

			ImageView weekImage = (ImageView) findViewById(R.id.profileWeekImage);
			// Clears any week image background in the not-pregnant case.
			weekImage.setBackgroundColor(Color.TRANSPARENT);
		}

		ImageView weekImage = (ImageView) findViewById(R.id.profileWeekImage);
		// The body image is chosen in both branches, with week 2 in the not-pregnant case.
		weekImage.setImageResource(WeeklyInfoUtils.getBodyDrawableResourceId(week));

		// Refresh the photo strip and the daily tip
		updateProfileMyPhotos(this, week);
		updateProfileDaily(this, day, week);

		String usernameString = Preferences.get(this, "mothersname");
		if (usernameString == null || usernameString.trim().length() == 0) {
			// A null or blank name falls back to "Your Name".
			usernameString = "Your Name";
		}
		username.setText(usernameString);

	}

	/**
	 * Positions the week slider. The static view fields are reassigned on every update call, and
	 * getLeft reads two of them, so getLeft only works after update has looked them up.
	 */
	static class ProfileProgress {

		static RelativeLayout knobView;
		static ImageView knobViewImage;
		static ImageView backView;
		static LinearLayout maskView;

		public static void update(Activity aActivity, int week) {
			// Bound
			if (week < MIN) {
				// Clamps the week to 3..41; e.g. week 45 shows as 41, and week 2 as 3.
				week = MIN;
			}
			if (week > MAX) {
				week = MAX;
			}

			knobView = (RelativeLayout) aActivity.findViewById(R.id.profileProgressKnob);
			knobViewImage = (ImageView) aActivity.findViewById(R.id.profileProgressKnobImage);
			backView = (ImageView) aActivity.findViewById(R.id.profileProgressGrey);
			maskView = (LinearLayout) aActivity.findViewById(R.id.profileProgressColorMask);

			// Compute left position
			int x = getLeft(aActivity, week);

			// Update knob image position
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) knobView.getLayoutParams();
			params.leftMargin = x;
			knobView.setLayoutParams(params);

			// Expand the mask as the knob moves
			RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
			double scale = aActivity.getResources().getDisplayMetrics().density;
			// The coloured mask is 20 dp wider than the knob offset; e.g. density 2 with x = 130
			// gives 40 + 130 = 170 px.
			maskParams.width = (int) (20 * scale + 0.5) + x;
			maskView.setLayoutParams(maskParams);

			// Update text
			TextView text = (TextView) aActivity.findViewById(R.id.profileProgressKnobText);
			text.setText("" + week);

		}

		/**
		 * Week 2 is clamped to MIN by update, so the knob sits at the week 3 position while its
		 * text is replaced with "NP" and the week label is hidden.
		 */
		public static void setNotPregnant(Activity aActivity) {
			// Not pregnant
			update(aActivity, 2);
			aActivity.findViewById(R.id.profileProgressKnobTextWk).setVisibility(View.GONE);

			TextView text = (TextView) aActivity.findViewById(R.id.profileProgressKnobText);
			text.setText("NP");

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aActivity.findViewById(R.id.profileProgressKnobText).getLayoutParams();
			if (text.getTag(R.id.profileProgressKnobText) == null) {
				// The original top margin is saved in the tag on the first call, so each later
				// call halves the original, not an already halved value; e.g. 20 becomes 10 every
				// time.
				text.setTag(R.id.profileProgressKnobText, params.topMargin);
			}
			params.topMargin = (Integer) text.getTag(R.id.profileProgressKnobText) / 2;
			aActivity.findViewById(R.id.profileProgressKnobText).setLayoutParams(params);
		}

		private static int getLeft(Activity aActivity, int week) {
			// bound
			if (week > MAX) {
				week = MAX;
			}

			// Adjust left margin for updated width
			double scale = aActivity.getResources().getDisplayMetrics().density;
			// The knob width is the drawable's intrinsic width divided by density; the back width
			// is taken from the layout params as set.
			int knobWidth = (int) (knobViewImage.getBackground().getIntrinsicWidth() / scale);
			int backWidth = backView.getLayoutParams().width;

			int rangeAbs = backWidth - knobWidth;
			// Example: week 22 gives (22 - 3) / 38 = 0.5. With backWidth 300 and knobWidth 40, the
			// range is 260 and the knob moves 130 to the right. Week 3 gives 0, and week 41 gives
			// the full range.
			double weekNorm = (week - MIN) / (double) (MAX - MIN);
			double xAbs = weekNorm * rangeAbs;
			int leftAbs = (int) xAbs;
			return leftAbs;
		}
	}

	private void updateProfileDaily(final Activity aActivity, final int aDay, final int aWeek) {

		int tipDay = aDay;
		int tipWeek = aWeek;
		// The tip is clamped to days 15..294, with the week forced to 41 or 2 at the ends; e.g.
		// day 300 loads the day 294 tip. The counter and the click intent still use the unclamped
		// day and week.
		if (aDay > 294) {
			tipDay = 294;
			tipWeek = 41;
		}
		if (aDay < 15) {
			tipDay = 15;
			tipWeek = 2;
		}

		List<String> titleBody = new ArrayList<String>(2);
		// loadDailyInfoHtml fills titleBody with the title and then the body. If it adds fewer
		// than two entries, the previous tip text stays in place.
		new WeeklyInfoUtils().loadDailyInfoHtml(this, tipDay, tipWeek, false, titleBody, false);

		TextView numerTextView;
		numerTextView = (TextView) aActivity.findViewById(R.id.profileTipDayCounter);
		// Days 15 and below read "Trying to Conceive"; e.g. day 16 reads "Day 16 Tip:".
		numerTextView.setText(aDay <= 15 ? "Trying to Conceive" : "Day " + aDay + " Tip:");

		if (titleBody.size() >= 2) {

			TextView titleTextView;
			titleTextView = (TextView) aActivity.findViewById(R.id.profileTipTitle);
			titleTextView.setText(titleBody.get(0));

			final TextView bodyTextView = (TextView) aActivity.findViewById(R.id.profileTipBody);
			String body = titleBody.get(1);
			bodyTextView.setText(body);
			ViewTreeObserver observer = bodyTextView.getViewTreeObserver();

			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// This runs after layout, when the height is known; e.g. a 120 px box with 24
					// px lines allows 5 lines. The listener removes itself, so it adjusts once for
					// each call of this method.
					int maxLines = bodyTextView.getHeight() / bodyTextView.getLineHeight();
					bodyTextView.setMaxLines(maxLines);
					bodyTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}

		// Add listener to open the day/week info activity
		View dailyView = aActivity.findViewById(R.id.profileDailyContainer);
		dailyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Main.this, DayWeekInfoActivity.class);
				i.putExtra("day", aDay);
				i.putExtra("week", aWeek);
				i.putExtra("dayWeekMode", 0);
				// The intent carries the raw day and week, not the clamped tip values, with
				// dayWeekMode 0.
				startActivity(i);
			}
		});

	}

	/**
	 * Initialize the photo item view
	 * 
	 * @param aView
	 * @param aPosition
	 * @param aSkipPhoto
	 * @return view
	 */
	protected View setMyPhotoItemView(View aView, int aPosition, boolean aSkipPhoto) {
		// Position p shows week p + MIN, e.g. position 0 is week 3; the item view is tagged with
		// that week.
		int index = aPosition + MIN;
		try {
			// Set the week number
			aView.setTag(index);

			// Set text value for photo item
			TextView textView;
			textView = (TextView) aView.findViewById(R.id.profileMyPhotoTextNumber);
			textView.setText("" + index);

			ImageView imageView = (ImageView) aView.findViewById(R.id.profileMyPhotoImage);
			// The image gets the same week tag, so onClickMyPhoto can read the week from either
			// the item or the image.
			imageView.setTag(index);

			ImageView addButtonView = (ImageView) aView.findViewById(R.id.profileMyPhotoAddButton);

			// Light up repeat week
			addButtonView.setVisibility(View.GONE);
			// The add button is hidden first because a recycled view may still show it from an
			// earlier week. Only weeks up to the current week get the button and a click handler.
			if (index <= week) {
				addButtonView.setVisibility(View.VISIBLE);

				// Add the listener to perform the click action
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickMyPhoto(v);
					}
				});
			}

			// When skipped, the database is not queried and the image keeps whatever it already
			// shows.
			if (!aSkipPhoto) {
				// Set the photo if it exists
				Photo photo = DBManager.getPhotoForWeek(this, index);
				if (photo != null) {
					addButtonView.setVisibility(View.GONE);
					imageView.setImageBitmap(photo.getThumbBitmap(this));
				} else {
					// The default drawable replaces any thumbnail left on a recycled view.
					imageView.setImageResource(R.drawable.profile_my_photo_default);
				}
			}
		} catch (Throwable t) {
			// Errors are logged and the view is still returned, so the list keeps the item.
			Log.e("BaseActivity", t.getMessage(), t);
		}

		return aView;

	}

	/**
	 * Inflates a fresh item view on each call. Unlike setMyPhotoItemView, it tags only the image,
	 * always queries the photo, and leaves the layout's own image when no photo exists.
	 */
	protected View getMyPhotoItemView(int position) {

		int index = position + MIN;
		View photoParent;
		photoParent = getLayoutInflater().inflate(R.layout.profile_my_photo, null);

		// Set text to photo in item
		TextView textView;
		textView = (TextView) photoParent.findViewById(R.id.profileMyPhotoTextNumber);
		textView.setText("" + index);

		ImageView imageView = (ImageView) photoParent.findViewById(R.id.profileMyPhotoImage);
		imageView.setTag(index);

		ImageView addButtonView = (ImageView) photoParent.findViewById(R.id.profileMyPhotoAddButton);

		// Light up repeat week
		addButtonView.setVisibility(View.GONE);
		if (index <= week) {
			addButtonView.setVisibility(View.VISIBLE);

			// Add the listener to perform the click action
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickMyPhoto(v);
				}
			});
		}

		// Set the photo if it exists
		Photo photo = DBManager.getPhotoForWeek(this, index);
		if (photo != null) {
			addButtonView.setVisibility(View.GONE);
			imageView.setImageBitmap(photo.getThumbBitmap(this));
		}

		return photoParent;
	}

	/**
	 * Binds the "My Photos" list to its adapter and item click handler
	 */
	protected void updateProfileMyPhotos(Context aContext, int aWeekNumber) {
		HorizontalListView zMyPhotosListView;
		zMyPhotosListView = (HorizontalListView) findViewById(R.id.profileMyPhotosListView);
		// The same adapter instance is set on every call, so its skip flag keeps its state across
		// resumes.
		zMyPhotosListView.setAdapter(mMyPhotosAdapter);
		zMyPhotosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View child, int position, long itemId) {
				// child is the item view, which carries the week tag set in setMyPhotoItemView.
				onClickMyPhoto(child);
			}
		});

	}

	private void onClickMyPhoto(View v) {
		// Launch the myphoto activity
		int weekNumber = (Integer) v.getTag();
		// The tag must be an Integer week; a view without one fails the cast above.
		DayWeekInfoActivity.myPhotoActivity(this, weekNumber);
	}

	protected void checkForActiveSession() {
		// Sessions are checked only for launches carrying the loader extra, so returning to this
		// screen from elsewhere does not prompt again.
		if (getIntent().getStringExtra("fromLoader") != null) {
			// Check for contraction tracking session in progress
			Contraction contr = DBManager.getLastContraction(this);
			// A contraction with a start time but no end time counts as in progress.
			if (contr.endTime == 0 && contr.startTime != 0) {
				showContractionPrompt(contr);
			}

			// Check for kick tracking session in progress
			if (Kick.isActiveSession(this)) {
				// When both sessions are active, both prompts are shown: contraction first, then
				// kick.
				showKickPrompt();
			}
		}
	}

	protected void showAddPrompt() {
		try {
			AlertDialog profileImgDialog = Utils.getAlertDialogBuilder(this).setTitle(getString(R.string.add_photo))
					.setItems(R.array.profile_image_options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Photos can't be added without external storage
							if (FileSystemUtils.externalStorageIsNotAvailable()) {
								// The storage check runs before every option, including erasing
								// the photo.
								ViewUtils.showAlert(Main.this, getString(R.string.cannot_add_photo), getString(R.string.cannot_add_photo_detail));
							} else {
								if (which == 0) {
									PhotoUtils.doOpenCameraAction(Main.this, CAPTURE_IMAGE);
								} else if (which == 1) {
									PhotoUtils.doPickPhotoAction(Main.this, SELECT_IMAGE);
								} else if (which == 2) {
									// Erase the profile photo
									Preferences.put(Main.this, "profile_photo_path", "");
									// An empty stored path makes getProfilePhoto return null, so
									// the default image is set directly on the UI thread.
									userImage.post(new Runnable() {
										@Override
										public void run() {
											userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_user_photo_default));
										}
									});
								}
							}
						}
					}).create();

			profileImgDialog.show();
		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		} catch (Throwable e) {
			// An error such as OOM occurred while creating the menu
			Log.e("BaseActivity", e.getMessage());

			// Try to give back some memory
			System.gc();
			// After an out-of-memory or other error, garbage collection and finalization are
			// requested to free memory, and no dialog is shown.
			System.runFinalization();
			System.gc();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook callback
		FacebookSdk3Utils.onActivityResult(this, requestCode, resultCode, data);

		// Facebook receives every result first. Only RESULT_OK is handled here, so cancelled
		// camera or gallery actions change nothing.
		if (resultCode == RESULT_OK) {
			// Handle callback from profile image
			if (requestCode == CAPTURE_IMAGE) {
				try {
					// The camera image is read from the capture file name and saved as a Photo. On
					// success, its file name becomes the profile photo path, and the redraw is
					// posted.
					Photo photo = BabyBumpBitmapUtils.getInstance().saveBitmap(this, Filename.getCaptureImageFilename());
					if (photo != null) {
						// Save it to preferences
						Preferences.put(Main.this, "profile_photo_path", photo.getFilename());
						// Kick off the redraw
						userImage.post(new Runnable() {
							@Override
							public void run() {
								userImage.setImageBitmap(getProfilePhoto(Main.this));
							}
						});
					}
				} catch (Throwable t) {
					Log.e("BaseActivity", t.getMessage(), t);
				}
			} else if (requestCode == SELECT_IMAGE) {
				try {
					// Save the bitmap to the database
					Uri selectedImageUri = data.getData();

					// A null intent throws at getData, and the outer catch logs it; a null URI
					// does nothing.
					if (selectedImageUri != null) {
						// Get the path from the URI
						FileSystemUtils.MediaStoreHelper.fetchFilenameAndPerform(this, selectedImageUri, new FileSystemUtils.MediaStoreHelper.OnFetchedFilename() {
							@Override
							public void onFetchedFilename(String filename) {
								try {
									// Get the screen size
									Bitmap img;
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									try {
										img = BitmapUtils.getScaledRotatedBitmap(Main.this, filename, dm.widthPixels, dm.heightPixels);
									} catch (Throwable e) {
										// If scaling to the screen size fails, for example when
										// memory runs out, a fixed 480 by 854 size is tried. A
										// second failure reaches the catch below and shows the
										// error dialog.
										img = BitmapUtils.getScaledRotatedBitmap(Main.this, filename, 480, 854);
									}

									// Save the bitmap
									Photo photo = BabyBumpBitmapUtils.getInstance().saveBitmap(Main.this, img);

									if (photo != null) {
										// Save it to preferences
										Preferences.put(Main.this, "profile_photo_path", photo.getFilename());

										// Kick off the redraw
										userImage.post(new Runnable() {
											@Override
											public void run() {
												userImage.setImageBitmap(getProfilePhoto(Main.this));
											}
										});
									}
								} catch (Throwable t) {
									Utils.ThemeAlertDialog.showError(Main.this, R.string.error_loading_image_description);
								}
							}
						});
					}
				} catch (Throwable t) {
					Log.e("BaseActivity", t.getMessage(), t);
				}
			}
		}
	}

	// Kick Prompt Session Methods

	public void showKickPrompt() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Continue Kick Session?");

		CharSequence charSeqArray[] = { "Yes", "Not Now" };
		alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					Log.e(Kick.TAG, "continue");
					Intent i = new Intent(Main.this, Kick.class);
					startActivity(i);
				}
				if (which == 1) {
					Toast.makeText(Main.this, "Kick Session is still active, but not opening it right now", Toast.LENGTH_SHORT).show();
				}
				// Dismisses through al2. If the contraction prompt was shown after this one, al2
				// points at that dialog instead.
				if (al2 != null) {
					al2.dismiss();
				}
			}
		});

		alert.setNegativeButton("Cancel", null);
		// "Not Now" only shows a toast; the kick session stays active.
		al2 = alert.show();

	}

	// Contraction Prompt Session Methods

	public void showContractionPrompt(Contraction con) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Continue Contraction Session?");

		CharSequence charSeqArray[] = { "Yes", "Not Now" };
		alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					Intent i = new Intent(Main.this, ContractionTracker.class);
					startActivity(i);
				}
				if (which == 1) {
					Toast.makeText(Main.this, "Contraction Session is active, but not opening it right now", Toast.LENGTH_SHORT).show();
				}
				// Unlike the kick prompt, this dismisses the dialog passed to the callback rather
				// than al2.
				dialog.dismiss();
			}
		});

		alert.setNegativeButton("Cancel", null);
		al2 = alert.show();

	}
}
