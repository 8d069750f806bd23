/*
 * Checks the daily information notification. With a due date 180 days away and a chosen time of
 * 21:30, scheduleNotifications sets an alarm at that hour and minute. Firing the alarm posts a
 * notification naming the day of pregnancy and the days left. The database must be migrated before
 * the preferences are written. The main looper is idled after the alarm fires so the work it
 * posted runs before the notification is read.
 */
package com.midevan.babybumpcore.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.BabyBumpSharedPreferences;
import com.midevan.babybumpcore.util.NotificationUtils;
import com.midevan.babybumpcore.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DailyInfoReceiverTest {

	private Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		DBManager.closeDB(app);
	}

	@Test
	public void dailyAlarmAtTheChosenTimePostsTheDaysInfo() {
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
		// Due in 180 days: today is day 100 of 280. The stored month is 0-based.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 180);
		Preferences.put(app, "datetype", "duedate");
		Preferences.put(app, "selecteddate", due.get(Calendar.DAY_OF_MONTH) + "-" + due.get(Calendar.MONTH) + "-" + due.get(Calendar.YEAR));
		BabyBumpSharedPreferences.setNotificationHour(app, 21);
		BabyBumpSharedPreferences.setNotificationMinute(app, 30);

		NotificationUtils.scheduleNotifications(app);

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// peekNextScheduledAlarm returns the earliest alarm without removing it. Its trigger time
		// is read back through a local Calendar to compare the hour and minute.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		alarms.fireAlarm(alarm);
		// The notification is posted from work queued on the main looper, so idling is needed
		// before it can be read.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		// 280 - 180 = 100 gives the day number in the title.
		assertEquals("Day 100: your baby is growing.", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("180 days to go until your due date.", notification.extras.getString(Notification.EXTRA_TEXT));
	}
}
