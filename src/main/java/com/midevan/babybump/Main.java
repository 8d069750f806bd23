/*
 * Drives the home screen of a pregnancy tracker: it shows the current week on a 42-marker progress
 * bar with a positioned "Week" bubble, plus the mother's name, weeks and days, trimester and days
 * remaining, all read from PregnancySummary and Preferences. Each shortcut button logs an
 * analytics event and then opens another screen, passing the current week where that screen needs
 * it. Tapping the profile image opens a picker dialog whose camera and gallery choices return
 * through onActivityResult, which saves the photo and records its filename in Preferences. When
 * opened with the "fromLoader" extra, it offers to resume an open contraction or kick session, and
 * it shows version notes once per app version.
 */
package com.midevan.babybump;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybump.lists.PopupListAdapter;
import com.midevan.babybump.model.Contraction;
import com.midevan.babybump.model.KickSession;
import com.midevan.babybump.model.Photo;
import com.midevan.babybump.model.PregnancySummary;
import com.midevan.babybump.util.AnalyticsUtils;
import com.midevan.babybump.util.BitmapUtils;
import com.midevan.babybump.util.G;
import com.midevan.babybump.util.Preferences;
import com.midevan.babybump.util.VersionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class Main extends BaseActivity implements OnTouchListener {
	/**
	 * Request code for the camera capture; the gallery pick uses the literal 3239, and
	 * onActivityResult switches on both.
	 */
	private static final int CAMERA_INTENT = 6545;

	LinearLayout bottomBar = null;
	TextView bubble = null;

	/**
	 * Replaced by updateProfileInfo before the screen is shown, and sent as the "week" extra to
	 * BabyWeek, BodyWeek and JournalDay.
	 */
	int week = 38;

	Button settings = null;
	TextView username = null;
	TextView curdate = null;
	TextView trimester = null;
	TextView daysremaining = null;
	ImageView userImage = null;

	/**
	 * Holds the photo-picker dialog so its item listener can dismiss it after a choice.
	 */
	AlertDialog al = null;

	KickSession kickSession = null;
	/**
	 * Holds the last session prompt shown; showContractionPrompt also writes it, so the kick
	 * prompt, shown later, replaces it.
	 */
	AlertDialog al2 = null;

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the header and week bar each time the user comes back, for example after
		// changing settings; on first launch this runs again right after onCreate.
		updateProfileInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove the title bar from the window:
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the main layout
		setContentView(R.layout.main);

		// Must run before updateProfileInfo, which writes into the TextView fields that
		// initControls looks up.
		initControls();
		updateProfileInfo();
		checkForActiveSession();
		checkForNewVersionInfo();

	}

	/**
	 * The stored key is null on first run; the current versionName is saved before the notes are
	 * shown, so they appear once per versionName. Any failure is only logged and startup
	 * continues.
	 */
	protected void checkForNewVersionInfo() {
		try {
			String lastViewedVersion = Preferences.get(this,
					"lastViewedVersionHistoryForVersion");
			String currentVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			if (lastViewedVersion == null
					|| !currentVersion.equals(lastViewedVersion)) {
				Preferences.put(this,
						"lastViewedVersionHistoryForVersion",
						currentVersion);
				VersionUtils.showVersionInfo(this);
			}

		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("Main", ex.getMessage(), ex);
		} catch (Exception ex) {
			Log.e("Main", ex.getMessage(), ex);
		}
	}

	protected void initControls() {

		username = (TextView) findViewById(R.id.username);
		curdate = (TextView) findViewById(R.id.curdate);
		trimester = (TextView) findViewById(R.id.trimester);
		daysremaining = (TextView) findViewById(R.id.daysremaining);
		userImage = (ImageView) findViewById(R.id.default_profile_photo);

		findViewById(R.id.babyButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						Map<String, String> params = new HashMap<String, String>();
						params.put("ButtonName", "Baby");
						AnalyticsUtils.logEvent(
								"Profile Button Pressed",
								params);

						Intent i = new Intent(Main.this, BabyWeek.class);
						// Passes the week computed by updateProfileInfo, not the initial 38.
						i.putExtra("week", week);
						startActivity(i);
					}
				});
		findViewById(R.id.bodyButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						Map<String, String> params = new HashMap<String, String>();
						params.put("ButtonName", "Body");
						AnalyticsUtils.logEvent(
								"Profile Button Pressed",
								params);

						Intent i = new Intent(Main.this, BodyWeek.class);
						i.putExtra("week", week);
						startActivity(i);
					}
				});
		findViewById(R.id.kickCounter).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						Map<String, String> params = new HashMap<String, String>();
						params.put("ButtonName",
								"Kick Counter");
						AnalyticsUtils.logEvent(
								"Profile Button Pressed",
								params);

						Intent i = new Intent(Main.this, KickHistory.class);
						startActivity(i);
					}
				});
		findViewById(R.id.contractions).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						Map<String, String> params = new HashMap<String, String>();
						params.put("ButtonName",
								"Contraction Tracker");
						AnalyticsUtils.logEvent(
								"Profile Button Pressed",
								params);

						Intent i = new Intent(Main.this,
								ContractionTracker.class);
						startActivity(i);
					}
				});

		// the baby photos button
		findViewById(R.id.photosButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						Map<String, String> params = new HashMap<String, String>();
						params.put("ButtonName", "Photos");
						AnalyticsUtils.logEvent(
								"Profile Button Pressed",
								params);

						Intent i = new Intent(Main.this, Photos.class);
						startActivity(i);
					}
				});

		// the journal button
		findViewById(R.id.journalButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						Map<String, String> params = new HashMap<String, String>();
						params.put("ButtonName", "Journal");
						AnalyticsUtils.logEvent(
								"Profile Button Pressed",
								params);

						Intent i = new Intent(Main.this, JournalDay.class);
						// The journal opens on today's date; Calendar.MONTH is zero-based, so
						// January is sent as 0.
						GregorianCalendar cal = new GregorianCalendar();

						i.putExtra("week", week);
						i.putExtra("year", cal.get(Calendar.YEAR));
						i.putExtra("month", cal.get(Calendar.MONTH));
						i.putExtra("day", cal.get(Calendar.DATE));
						startActivity(i);
					}
				});

		// These four buttons share onTouch below, which uses the square highlight drawable; the
		// two wide buttons get their own listeners with the wide drawable.
		findViewById(R.id.journalButton).setOnTouchListener(this);
		findViewById(R.id.babyButton).setOnTouchListener(this);
		findViewById(R.id.bodyButton).setOnTouchListener(this);
		findViewById(R.id.photosButton).setOnTouchListener(this);
		findViewById(R.id.contractions).setOnTouchListener(
				new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// Assumes the touched view is an ImageView; the highlight is drawn as its
						// image over the button.
						ImageView im = (ImageView) v;

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							im.setImageResource(R.drawable.main_wide_button_selected);
						}

						// Any action other than ACTION_DOWN, including a move, clears the
						// highlight; returning false lets the click listener still fire.
						if (event.getAction() != MotionEvent.ACTION_DOWN) {
							im.setImageBitmap(null);
						}
						return false;
					}
				});
		findViewById(R.id.kickCounter).setOnTouchListener(
				new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						ImageView im = (ImageView) v;

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							im.setImageResource(R.drawable.main_wide_button_selected);
						}

						if (event.getAction() != MotionEvent.ACTION_DOWN) {
							im.setImageBitmap(null);
						}
						return false;
					}
				});

		// Leaves the layout's default image when no profile photo is available.
		Bitmap profilePhoto = G.getProfilePhoto(this);
		if (profilePhoto != null) {
			userImage.setImageBitmap(profilePhoto);
		}
		userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddPrompt();
			}
		});
	}

	/**
	 * Update the top form fields, which involves invoking the due date utilty
	 * to determine the pregnancy stage information to display.
	 */
	protected void updateProfileInfo() {
		// Builds a fresh summary on every call so the week and texts match the current date and
		// preferences.
		PregnancySummary pregSummary = new PregnancySummary(this);

		// Figure out how many weeks pregnant the user is
		week = pregSummary.getWeeksPregnant();
		bubble = (TextView) findViewById(R.id.bubble);

		// Update the week markers at the bottom
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		// Clearing first keeps repeated calls (onCreate, then onResume) from appending another 42
		// markers each time.
		bottomBar.removeAllViews();
		// Markers 0 to 41; only the one whose index equals week is highlighted, so a week outside
		// that range highlights none.
		for (int i = 0; i < 42; i++) {

			ImageView im = new ImageView(this);
			im.setPadding(1, 1, 0, 2);

			im.setImageResource(R.drawable.profile_progress_bar_not_selected_dkpink);
			if (i == week) // mark the current week
				im.setImageResource(R.drawable.profile_progress_bar_selected);
			bottomBar.addView(im);
		}

		final float scale = getResources().getDisplayMetrics().density;

		// Position the "Week" bubble
		int y = 5;
		// Offset in dp, clamped to 5..230: week 20 gives 108, week 4 gives -4 and becomes 5, week
		// 38 gives 234 and becomes 230, so from week 38 on the bubble stays put.
		int x = (week * 7) - 32;
		if (x < 5)
			x = 5;

		// If after the realistic weeks, make it stick in one place
		if (x > 230)
			x = 230;
		// Converts dp to pixels with rounding: at density 1.5, 108 becomes 162.5 and truncates to
		// 162.
		x = (int) (x * scale + 0.5f);
		y = (int) (y * scale + 0.5f);

		// The bubble is 75 by 38 dp, placed at the computed x and y in the AbsoluteLayout.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				(int) (75 * scale + 0.5f), (int) (38 * scale + 0.5f), x, y);
		bubble.setLayoutParams(params);

		bubble.setText("Week " + week);
		bubble.setTextColor(Color.rgb(237, 191, 90));

		username.setText(Preferences.get(this, "mothersname"));
		curdate.setText(pregSummary.weeksAndDaysText());
		trimester.setText(pregSummary.trimesterText(pregSummary.getTrimester()));
		daysremaining.setText(pregSummary.daysRemainingText());
	}

	/**
	 * Runs only when the activity was started with the "fromLoader" extra, so ordinary returns to
	 * this screen do not prompt again.
	 */
	protected void checkForActiveSession() {
		if (getIntent().getStringExtra("fromLoader") != null) {
			Contraction contr = DBManager.getLastContraction(this);
			// A contraction counts as open when it has a start time but no end time.
			if (contr.endTime == 0 && contr.startTime != 0) {
				showContractionPrompt(contr);
			}

			// Kept in a field; both prompts can appear, the contraction one first.
			kickSession = DBManager.getActiveKickSession(this);
			if (kickSession != null) {
				showKickPrompt();
			}

		}
	}

	/**
	 * Shared by the journal, baby, body and photos buttons; same press-highlight rule as the wide
	 * buttons' listeners.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		ImageView im = (ImageView) v;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			im.setImageResource(R.drawable.main_button_selected);
		}

		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			im.setImageBitmap(null);
		}
		return false;
	}

	/**
	 * The two header views take list positions 0 and 1, so the four options sit at positions 2 to
	 * 5 in the order added.
	 */
	public void showAddPrompt() {
		Builder alert = new Builder(this);
		ListView ll = new ListView(this);
		ll.setCacheColorHint(0);

		TextView tv = new TextView(this);
		tv.setText("Pick photo");
		tv.setTextSize(22);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		tv.setPadding(10, 3, 10, 5);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// Passing false as the last argument makes the header unselectable, so taps on it never
		// reach the item listener.
		ll.addHeaderView(tv, null, false);

		TextView line = new TextView(this);
		line.setBackgroundColor(Color.WHITE);
		// A one-point white row that serves as a divider under the title.
		line.setTextSize(1);
		ll.addHeaderView(line, null, false);

		PopupListAdapter adapter = new PopupListAdapter(this, 0,
				new ArrayList<String>());

		adapter.add("Use Camera");
		adapter.add("From Phone Gallery");
		adapter.add("From BabyBump Gallery");
		adapter.add("Use Default Photo");
		ll.setAdapter(adapter);
		ll.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.d("POSITION", " " + pos);
				// Position 2 is "Use Camera", 3 the phone gallery, 4 the BabyBump gallery, 5 the
				// default photo.
				if (pos == 2) {
					doOpenCameraAction();					
				}
				if (pos == 3) {	
					doPickPhotoAction();
				}

				if (pos == 4) {
					Intent i = new Intent(Main.this, Photos.class);
					i.putExtra("pick", 1);
					startActivity(i);
					// This screen is finished after opening Photos in pick mode, so that choice
					// does not come back through onActivityResult.
					finish();
				}

				if (pos == 5) {
					// Stores an empty path and then shows the bundled default drawable in the
					// profile image.
					Preferences.put(Main.this,
							"profile_photo_path", "");
					// Posting defers the image change to the UI queue until the click handling has
					// returned.
					Main.this.userImage.post(new Runnable() {

						@Override
						public void run() {
							Main.this.userImage.setImageBitmap(BitmapFactory
									.decodeResource(Main.this.getResources(),
											R.drawable.default_profile_photo));
						}
					});
				}

				if (al != null)
					al.dismiss();
			}
		});

		alert.setView(ll);
		alert.setNegativeButton("Cancel", null);
		// The listener reads al when an item is clicked, after this assignment.
		al = alert.show();
	}

	private void doPickPhotoAction() {
		try {
			// Launch picker to choose a photo
			final Intent intent = new Intent(Intent.ACTION_PICK,
					Media.EXTERNAL_CONTENT_URI);
			// 3239 is the request code onActivityResult matches for gallery picks.
			startActivityForResult(intent, 3239);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Could not pick image", e);
		}
	}

	private void doOpenCameraAction() {
		// Launch the camera to take a photo
		final Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// With no output location supplied, the camera app returns a small thumbnail in the "data"
		// extra, read in onActivityResult.
		startActivityForResult(imageCaptureIntent, CAMERA_INTENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the current photo in place.
		if (resultCode == RESULT_OK) {
			switch( requestCode) {
			case 3239: {
					Uri selectedImageUri = data.getData();
					if (selectedImageUri != null) {
						// MEDIA GALLERY
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								metrics);
						// Scales the picked image to the screen's pixel size before saving it; the
						// saved Photo's filename becomes the profile photo path.
						Bitmap photo = BitmapUtils.getInstance()
								.getScaledBitmap(this, selectedImageUri,
										metrics.widthPixels,
										metrics.heightPixels);
						Photo createdPhoto = BitmapUtils.getInstance().saveBitmap(this,
								photo);
						if (createdPhoto != null) {
							Preferences.put(this,
									"profile_photo_path",
									createdPhoto.filename);
							// Reloads through G.getProfilePhoto so the view shows the same saved
							// file used on the next launch.
							userImage.post(new Runnable() {
								public void run() {
									Main.this.userImage.setImageBitmap(G
											.getProfilePhoto(Main.this));
								}
							});
						}
					}
					break;
				}
				case CAMERA_INTENT: {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The thumbnail bitmap from the camera's "data" extra is saved the same
						// way as a gallery pick.
						Bitmap photo = (Bitmap) extras.getParcelable("data");
						Photo createdPhoto = BitmapUtils.getInstance().saveBitmap(this,
								photo);
						if (createdPhoto != null) {
							Preferences.put(this,
									"profile_photo_path",
									createdPhoto.filename);
							userImage.post(new Runnable() {
								public void run() {
									Main.this.userImage.setImageBitmap(G
											.getProfilePhoto(Main.this));
								}
							});
						}
					}
					break;
				}
			}
				
			
		}
	}

	/**
	 * Same two-header layout as the photo picker, so "Yes" is position 2 and "Not Now" position 3.
	 */
	public void showKickPrompt() {
		Builder alert = new Builder(this);
		ListView ll = new ListView(this);
		ll.setCacheColorHint(0);

		TextView tv = new TextView(this);
		tv.setText("There is a kick session in progress. Do you want to continue it?");
		tv.setTextSize(22);
		tv.setPadding(10, 3, 10, 5);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addHeaderView(tv, null, false);

		TextView line = new TextView(this);
		line.setBackgroundColor(Color.WHITE);
		line.setTextSize(1);
		ll.addHeaderView(line, null, false);

		PopupListAdapter adapter = new PopupListAdapter(this, 0,
				new ArrayList<String>());
		adapter.add("Yes");
		adapter.add("Not Now");
		ll.setAdapter(adapter);
		ll.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.d("POSITION", " " + pos);
				// "Yes" opens the Kick screen; "Not Now" only shows a toast and leaves the session
				// as it was.
				if (pos == 2) {
					Intent i = new Intent(Main.this, Kick.class);
					startActivity(i);
				}

				if (pos == 3) {
					Toast.makeText(Main.this,
							"Kick Session is still active, but not opening it right now",
							Toast.LENGTH_SHORT).show();
				}
				if (al2 != null)
					al2.dismiss();

			}

		});

		alert.setView(ll);
		alert.setNegativeButton("Cancel", null);
		al2 = alert.show();
	}

	/**
	 * Mirrors showKickPrompt, but "Yes" opens ContractionTracker.
	 */
	public void showContractionPrompt(Contraction con) {
		Builder alert = new Builder(this);
		ListView ll = new ListView(this);
		ll.setCacheColorHint(0);

		TextView tv = new TextView(this);
		// A one-element array lets the anonymous listener, created before the dialog exists, reach
		// the dialog assigned later by show().
		final AlertDialog[] dialog = new AlertDialog[1];
		tv.setText("There is a contraction session in progress. Do you want to continue it?");
		tv.setTextSize(22);
		tv.setPadding(10, 3, 10, 5);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addHeaderView(tv, null, false);

		TextView line = new TextView(this);
		line.setBackgroundColor(Color.WHITE);
		line.setTextSize(1);
		ll.addHeaderView(line, null, false);

		PopupListAdapter adapter = new PopupListAdapter(this, 0,
				new ArrayList<String>());
		adapter.add("Yes");
		adapter.add("Not Now");
		ll.setAdapter(adapter);
		ll.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.d("POSITION", " " + pos);
				if (pos == 2) {
					Intent i = new Intent(Main.this, ContractionTracker.class);
					startActivity(i);
				}

				if (pos == 3) {
					Toast.makeText(Main.this,
							"Contraction Session is active, but not opening it right now",
							Toast.LENGTH_SHORT).show();
				}
				if (dialog[0] != null)
					dialog[0].dismiss();

			}

		});

		alert.setView(ll);
		alert.setNegativeButton("Cancel", null);
		dialog[0] = alert.show();
		// Also stored in al2, which the kick prompt replaces if it is shown afterwards.
		al2 = dialog[0];
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 50 is the id matched in onOptionsItemSelected to open Settings.
		menu.add(0, 50, 0, "Settings")
				.setIcon(android.R.drawable.ic_menu_preferences);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 50: {
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
		}
			break;
		}
		// Returns false in every case, including after Settings has been started.
		return false;
	}
}
