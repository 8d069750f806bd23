/*
 * Schedules or cancels two repeating alarms: a daily pregnancy-info notification and a daily
 * widget refresh. Each alarm is cancelled before it is set again, so repeated calls do not stack
 * alarms. The info alarm is only cancelled when notifications are off or the user is not pregnant.
 */
package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.BabyBumpSharedPreferences;
import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.community.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;

public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getName();

    public static String DAILY_INFO_ACTION = "com.midevan.babybump.notification.DAILY_INFO";

    public static void scheduleNotifications(Context context) {
        scheduleNotifications(context, false);
    }

    /**
     * cancelOnly removes the daily info alarm without setting a new one. Disabled notifications
     * force it to true.
     */
    public static void scheduleNotifications(Context context, boolean cancelOnly) {

        boolean enabled = BabyBumpSharedPreferences.getNotificationsEnabled(context);

        try {
            if (!enabled) {
                cancelOnly = true;
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                PregnancySummary pregnancySummary = new PregnancySummary(context);
                if (!Preferences.getNotPregnant(context)) {
                    Date dueDate = pregnancySummary.getDueDate();
                    Calendar now = Calendar.getInstance();
                    // The first alarm is tomorrow at the chosen hour and minute. Milliseconds are
                    // not reset, so the current millisecond value carries over.
                    now.add(Calendar.DATE, 1);
                    now.set(Calendar.HOUR_OF_DAY, BabyBumpSharedPreferences.getNotificationHour(context));
                    now.set(Calendar.MINUTE, BabyBumpSharedPreferences.getNotificationMinute(context));
                    now.set(Calendar.SECOND, 0);
                    Intent infoIntent = new Intent(DAILY_INFO_ACTION).setPackage(context.getPackageName());
                    infoIntent.putExtra("dueDate", dueDate);
                    // The request code is 0 in both branches, and PendingIntent matching ignores
                    // extras. So the not-pregnant branch cancels the same alarm even without the
                    // dueDate extra.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, infoIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    try {
                        am.cancel(pi);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    if (!cancelOnly) {
                        // RTC_WAKEUP fires the alarm even while the device sleeps, repeating every
                        // day from the first time.
                        am.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
                    }
                } else {
                    Intent infoIntent = new Intent(DAILY_INFO_ACTION).setPackage(context.getPackageName());
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, infoIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    try {
                        am.cancel(pi);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void scheduleMidnightWidgetUpdate(Context context) {

        try {
            // *** Set alarm to fire at midnight
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                Calendar now = Calendar.getInstance();
                // This is today's midnight, which has already passed. AlarmManager fires a past
                // start time right away, then repeats daily.
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                Intent i = new Intent("com.midevan.babybumpcore.MIDNIGHT_ALARM");
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    am.cancel(pi);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // RTC, unlike the wake-up type above, waits until the device is awake to deliver.
                am.setRepeating(AlarmManager.RTC, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Shows a single alert built from the notifications title and intro message resources.
     */
    public static void showWeeklyNotificationIntroMessage(Activity context) {
        ViewUtils.showAlert(context, context.getString(R.string.notifications), context.getString(R.string.notifications_intro_message));

    }
}
