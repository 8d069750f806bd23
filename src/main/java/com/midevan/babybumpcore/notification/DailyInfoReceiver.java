package com.midevan.babybumpcore.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.WeeklyInfoUtils;
import com.midevan.community.util.SlipDateUtils;

import java.util.Date;

/**
 * Receives the daily alarm NotificationUtils sets (action DAILY_INFO_ACTION, extra "dueDate") and
 * posts the pregnancy info of the day. Tapping the notification opens the app.
 */
public class DailyInfoReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "daily_info";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Days pregnant are counted from the last menstrual period, 280 days before the due date,
		// as PregnancySummary does.
		Date dueDate = (Date) intent.getSerializableExtra("dueDate");
		Date today = SlipDateUtils.removeTime(context, new Date());
		Date lastMenstrualPeriod = SlipDateUtils.subtractFromDate(context, dueDate, 280);
		int day = SlipDateUtils.differenceInDaysBetweenDates(context, lastMenstrualPeriod, today);
		int week = day / 7;

		// The entry's first line is its title and the rest its body. A day with no entry posts
		// nothing.
		String info = new WeeklyInfoUtils().loadDailyInfoTextContent(context, day, week);
		if (info == null) {
			return;
		}
		int indexCrLf = info.indexOf("\n");
		String title = info.substring(0, indexCrLf);
		String body = info.substring(indexCrLf + 1).trim();

		Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(WeeklyInfoUtils.getEmbryoDrawableResourceId(week))
				.setContentTitle(title)
				.setContentText(body)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
