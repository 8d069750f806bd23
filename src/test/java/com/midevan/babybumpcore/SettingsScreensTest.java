/*
 * Covers three settings screens with a last-period date 45 days back: the week and day format
 * samples, the daily notification time and its alarm, and the Facebook login state used for
 * sharing. Each test builds its screen and acts on its views. It then checks both the text shown
 * and what was persisted in preferences, the alarm manager or the SDK session. tearDown closes the
 * database and clears the SDK session, so a session opened in one test cannot carry into another.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.midevan.babybumpcore.activity.settings.NotificationsActivity;
import com.midevan.babybumpcore.activity.settings.Sharing;
import com.midevan.babybumpcore.activity.settings.WeeklyInfo;
import com.midevan.babybumpcore.model.BabyBumpSharedPreferences;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.util.FacebookSdk3Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Settings screens: week and day format, the daily notification time, Facebook for sharing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Application context, set before each test.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		// The last period began 45 days ago: 6 weeks and 3 days.
		Calendar lmp = Calendar.getInstance();
		lmp.add(Calendar.DATE, -45);
		Preferences.put(app, "datetype", "lmp");
		// Stored as day-month-year using the zero-based Calendar.MONTH.
		Preferences.put(app, "selecteddate", lmp.get(Calendar.DATE) + "-" + lmp.get(Calendar.MONTH) + "-" + lmp.get(Calendar.YEAR));
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
		// The Facebook SDK keeps the active session in a static field.
		Session.setActiveSession(null);
	}

	@Test
	public void weekAndDayFormats() {
		WeeklyInfo w = Robolectric.buildActivity(WeeklyInfo.class).setup().get();
		TextView days = (TextView) w.findViewById(R.id.weekly_info_days_and_weeks_sample);
		TextView week = (TextView) w.findViewById(R.id.weekly_info_week_number_sample);
		// By default the sample counts the day within the week from one (45 = 6·7 + 3, so day 4)
		// and numbers weeks by completed weeks (6).
		assertEquals("(6 weeks, day 4)", days.getText().toString());
		assertEquals("(Week 6)", week.getText().toString());
		w.findViewById(R.id.weekly_info_days_past).performClick();
		w.findViewById(R.id.weekly_info_current).performClick();
		// After choosing days past and current week, the same 45 days read as 6 weeks and 3 days
		// elapsed and as week 7 in progress. Both choices are persisted as "1".
		assertEquals("(6 weeks, 3 days)", days.getText().toString());
		assertEquals("(Week 7)", week.getText().toString());
		assertEquals("1", Preferences.get(app, "weeksAndDaysFormat"));
		assertEquals("1", Preferences.get(app, "defaultWeekFormat"));
	}

	@Test
	public void dailyNotificationTimeSchedulesTheAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationsActivity n = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
		TimePicker picker = (TimePicker) n.findViewById(R.id.notificationTimePicker);
		// No save step follows: changing the picker alone is expected to update the stored hour
		// and the alarm.
		picker.setCurrentHour(7);
		picker.setCurrentMinute(30);
		assertEquals(7, BabyBumpSharedPreferences.getNotificationHour(app));
		// The next scheduled alarm must fire at 7:30 local time and repeat once a day.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// Switching notifications off cancels the alarm.
		n.findViewById(R.id.notificationsEnabled).performClick();
		assertFalse(BabyBumpSharedPreferences.getNotificationsEnabled(app));
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void facebookLogoutAndLoginForSharing() {
		// With a session open, the screen offers to log out.
		Session session = new Session.Builder(app).setApplicationId("1234").build();
		session.open(AccessToken.createFromExistingAccessToken("token", null, null, null, null), null);
		Session.setActiveSession(session);
		Sharing s = Robolectric.buildActivity(Sharing.class).setup().get();
		TextView text = (TextView) s.findViewById(R.id.facebookText);
		assertEquals("You are logged into Facebook.", text.getText().toString());
		// When a session is active the same button logs out: the text changes and the active
		// session is cleared.
		s.findViewById(R.id.facebookLogin).performClick();
		assertEquals("You are no longer logged into Facebook.", text.getText().toString());
		assertEquals(null, Session.getActiveSession());

		// Logging in goes to the SDK's login screen.
		s = Robolectric.buildActivity(Sharing.class).setup().get();
		assertEquals("You are not logged into Facebook.", ((TextView) s.findViewById(R.id.facebookText)).getText().toString());
		s.findViewById(R.id.facebookLogin).performClick();
		// Drains the main looper so any login work posted by the click has run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(s).getNextStartedActivityForResult();
		assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
		// Backing out of Facebook's login leaves the screen logged out.
		shadowOf(s).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You are no longer logged into Facebook.", ((TextView) s.findViewById(R.id.facebookText)).getText().toString());
		assertFalse(FacebookSdk3Utils.isSessionValid());
	}
}
