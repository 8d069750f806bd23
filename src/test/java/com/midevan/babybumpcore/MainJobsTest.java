/*
 * Drives the dashboard activity and the screens it opens through Robolectric, with a freshly
 * migrated database and a due date 100 days ahead set before each test. Each test builds an
 * activity and acts on its views, dialogs or menu. It then checks the intent the shadow activity
 * recorded as started and builds the target activity from that intent, so the target's setup runs
 * too. The test that needs community login points the global base URL at a local test server and
 * restores it in a finally block. The database is closed after each test so the next setUp opens
 * and migrates it again.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.babybumpcore.activity.JournalActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesActivity;
import com.midevan.babybumpcore.activity.birth.BirthActivity;
import com.midevan.babybumpcore.activity.settings.Settings;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.model.KickSession;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.activity.CategorizedGroupsActivity;
import com.midevan.community.activity.MyMessagesActivity;
import com.midevan.community.activity.my_friends.MyFriendsActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.User;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.Filename;
import com.midevan.server.CommunityServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Main's dashboard and profile photo, day and week info, the resume prompts and the left navigation. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/**
	 * Application context for preferences and database calls, reassigned in each setUp.
	 */
	private Application app;

	/** Due in 100 days: day 180 of the pregnancy, week 25. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_YEAR, 100);
		Preferences.put(app, "mothersname", "Anna");
		Preferences.put(app, "datetype", "duedate");
		// The date is stored as day-month-year using Calendar.MONTH, which is zero-based, so a due
		// date in March is written with month 2.
		Preferences.put(app, "selecteddate", due.get(Calendar.DAY_OF_MONTH) + "-" + due.get(Calendar.MONTH) + "-" + due.get(Calendar.YEAR));
	}

	@After
	public void closeDatabase() {
		// Releases the database opened in setUp, so each test starts from its own migration.
		DBManager.closeDB(app);
	}

	/**
	 * Casts the found view to TextView, so a wrong id fails with a null or cast exception rather
	 * than an assertion message.
	 */
	private static String text(Activity aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}

	@Test
	public void dashboardShowsTheWeekDayTrimesterDaysLeftAndTip() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The expected strings follow from the setUp date: day 180 is 25 full weeks (175 days)
		// plus 5 more, so the screen shows week 25 and, counting days from one, day 6. The
		// progress knob shows the week number.
		assertEquals("25 weeks, day 6", text(main, R.id.curdate));
		assertEquals("2nd trimester", text(main, R.id.trimester));
		assertEquals("100 more days!", text(main, R.id.daysremaining));
		assertEquals("25", text(main, R.id.profileProgressKnobText));
		assertEquals("Day 180 Tip:", text(main, R.id.profileTipDayCounter));
		assertEquals("Day 180: your baby is growing.", text(main, R.id.profileTipTitle));
	}

	@Test
	public void profilePhotoFromTheCameraOrTheGallery() throws Exception {
		// Makes the shadow environment report external storage as mounted before the activity is
		// built, so the camera path runs with storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ImageView photo = (ImageView) main.findViewById(R.id.default_profile_photo);

		// Camera: the picture is written to the capture file the intent names
		photo.performClick();
		// Item 0 of the photo source dialog is the camera, as the asserted capture action shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture directory may not exist in the test sandbox, so it is created first. The PNG
		// must be on disk before the result is delivered, because the result handler works from
		// that file.
		new File(Filename.getCaptureImageFilename()).getParentFile().mkdirs();
		writePicture(new FileOutputStream(Filename.getCaptureImageFilename()));
		// The camera result carries no data intent, so only the capture file gives the handler its
		// picture.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// Runs work the result handler posted to the main looper before the stored path is read.
		shadowOf(Looper.getMainLooper()).idle();
		String cameraPath = Preferences.get(main, "profile_photo_path");
		assertTrue(new File(cameraPath).exists());
		Drawable shown = photo.getDrawable();
		// A createdFromResId of -1 means the drawable was built from a bitmap, not from a drawable
		// resource.
		assertEquals(-1, shadowOf(shown).getCreatedFromResId());

		// Gallery: the picked picture's file comes from the media store
		photo.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		final String picked = new File(app.getCacheDir(), "picked.png").getPath();
		writePicture(new FileOutputStream(picked));
		Uri uri = Uri.parse("content://gallery/images/7");
		// The fake cursor resolves only the DATA column (index 0, anything else -1), always has a
		// first row and returns the picked file's path for every column. This lets the result
		// handler turn the picked Uri into a file path.
		shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public int getColumnIndex(String aColumn) {
				return MediaStore.Images.Media.DATA.equals(aColumn) ? 0 : -1;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int aColumn) {
				return picked;
			}
		});
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		shadowOf(Looper.getMainLooper()).idle();
		String galleryPath = Preferences.get(main, "profile_photo_path");
		// The gallery pick stores a new path rather than the camera photo's path. Two photo rows,
		// one per source, show that both pictures were recorded.
		assertTrue(!galleryPath.equals(cameraPath) && new File(galleryPath).exists());
		assertEquals(2, DBManager.getPhotos(app).size());
		// Only checks that the ImageView received a new drawable object, not its pixels.
		assertNotSame(shown, photo.getDrawable());
	}

	/**
	 * Writes a blank 60 by 80 ARGB bitmap as PNG, whose quality argument is ignored because PNG is
	 * lossless. It then closes the stream, so callers pass a freshly opened stream and must not
	 * reuse it.
	 */
	private static void writePicture(OutputStream aOut) throws Exception {
		Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, aOut);
		aOut.close();
	}

	/**
	 * Reads the action-bar title, which is how the info screen shows whether it is in day or week
	 * mode.
	 */
	private static String shownTitle(DayWeekInfoActivity aInfo) {
		return aInfo.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void dayAndWeekInfoOpenTheirGalleries() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Tapping the daily tip container starts the info screen, and the recorded intent is
		// reused so the screen sees the same extras.
		main.findViewById(R.id.profileDailyContainer).performClick();
		Intent dayIntent = shadowOf(main).getNextStartedActivity();
		DayWeekInfoActivity info = Robolectric.buildActivity(DayWeekInfoActivity.class, dayIntent).setup().get();
		assertEquals("Day 180", shownTitle(info));
		// Switching to the weekly tab changes the title to the week and stores mode "1" in
		// preferences.
		info.findViewById(R.id.weeklyTabTextView).performClick();
		assertEquals("Week 25", shownTitle(info));
		assertEquals("1", Preferences.get(app, "lastSelectedDayWeekMode"));

		// The three week images map in order to gallery types 0, 1 and 2, so the loop index
		// doubles as the expected galleryType extra.
		int[] images = { R.id.imagewk, R.id.imagewk1, R.id.imagewk2 };
		for (int type = 0; type < 3; type++) {
			info.findViewById(images[type]).performClick();
			Intent gallery = shadowOf(info).getNextStartedActivity();
			assertEquals(type, gallery.getIntExtra("galleryType", -1));
			assertEquals(25, gallery.getIntExtra("weekNumber", -1));
			// Building each gallery only checks that it sets up from the recorded intent without
			// throwing.
			Robolectric.buildActivity(PhotoGalleryActivity.class, gallery).setup();
		}
	}

	@Test
	public void anOpenKickSessionOrContractionIsOfferedToContinue() throws InterruptedException {
		Contraction contraction = new Contraction();
		// Both the contraction and the kick session start a minute ago and have no end set, so
		// each counts as still open.
		contraction.contractionDate = contraction.startTime = System.currentTimeMillis() - 60000;
		DBManager.addContraction(app, contraction);
		KickSession session = new KickSession();
		session.startTime = session.sessionDate = System.currentTimeMillis() - 60000;
		DBManager.addKickSession(app, session);

		// The "tru" extra marks a launch from the loader, which this test relies on to raise the
		// resume prompts.
		Intent fromLoader = new Intent(app, Main.class).putExtra("fromLoader", "tru");
		Main main = Robolectric.buildActivity(Main.class, fromLoader).setup().get();
		// Dialog 0 is the contraction prompt and dialog 1 the kick prompt, as the activities
		// started below show. Item 0 in each chooses to continue.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).clickOnItem(0);
		Intent tracker = shadowOf(main).getNextStartedActivity();
		assertEquals(ContractionTracker.class.getName(), tracker.getComponent().getClassName());
		// Answering the contraction prompt leaves the kick prompt open
		assertTrue(ShadowDialog.getShownDialogs().get(1).isShowing());
		shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(1)).clickOnItem(0);
		Intent kick = shadowOf(main).getNextStartedActivity();
		assertEquals(Kick.class.getName(), kick.getComponent().getClassName());
		// Both screens time in threads of their own, which must not outlive the test.
		KickCounterTest.pause(Robolectric.buildActivity(Kick.class, kick).setup());
		Robolectric.buildActivity(ContractionTracker.class, tracker).setup().get().stopTracking();
		// With a session open, the left navigation's kick counter reopens it
		new BabyBumpLeftNav(main).startActivity(main, R.id.lnv_kick_counter);
		assertEquals(Kick.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachLeftNavigationEntryOpensItsScreen() throws Exception {
		// Starts a local community server. The base URL is swapped in here and restored in
		// finally, so later tests do not call a stopped server.
		CommunityServer server = CommunityServer.start();
		String baseURL = GlobalConfig.baseURL;
		try {
			GlobalConfig.baseURL = server.url();
			User user = new User();
			user.setUsername("ann");
			user.setPassword("secret");
			user.setEmail("ann@example.com");
			// Creating the account on the test server returns a login whose user id and token are
			// stored below, so community screens see a logged-in user. Without them, messages and
			// friends open the welcome screen instead.
			LoginResponse login = (LoginResponse) ApiProxy.RESTAccount.create(null, user).getObj();
			CommunitySharedPreferences.setUserId(app, "" + login.getUser().getId());
			CommunitySharedPreferences.setUsername(app, "ann");
			CommunitySharedPreferences.setToken(app, login.getToken());
			CommunityHttpUtils.setContextParams(app, true);

			Main main = Robolectric.buildActivity(Main.class).setup().get();
			BabyBumpLeftNav leftNav = new BabyBumpLeftNav(main);
			// screens and entries are parallel arrays of twelve, where entries[i] must start
			// screens[i]. Adding an entry means adding its screen at the same index.
			Class<?>[] screens = { Main.class, DayWeekInfoActivity.class, CategorizedGroupsActivity.class, Photos.class, MyMessagesActivity.class,
					MyFriendsActivity.class, JournalActivity.class, BabyNamesActivity.class, KickHistory.class, ContractionTracker.class,
					BirthActivity.class, Settings.class };
			int[] entries = { R.id.lnv_profile, R.id.lnv_pregnancy_info, R.id.lnv_groups, R.id.lnv_my_photos, R.id.lnv_messages, R.id.lnv_friends,
					R.id.lnv_journal, R.id.lnv_baby_names, R.id.lnv_kick_counter, R.id.lnv_contraction, R.id.lnv_birth_planning, R.id.lnv_settings };
			for (int i = 0; i < entries.length; i++) {
				leftNav.startActivity(main, entries[i]);
				Intent next = shadowOf(main).getNextStartedActivity();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
				// asSubclass narrows Class<?> to an Activity type for buildActivity. Building each
				// target checks that it sets up from the navigation's intent.
				Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
				// Drains queued main-looper work before the next entry is tapped, so one screen's
				// work cannot spill into the next check.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			GlobalConfig.baseURL = baseURL;
			server.stop();
		}
	}
}
