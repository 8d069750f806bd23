/*
 * Provides static typed accessors for the notification settings, each stored under its own private
 * key through the inherited getBoolean, putBoolean, getInt and putInt helpers.
 */
package com.midevan.babybumpcore.model;

import android.content.Context;

public class BabyBumpSharedPreferences extends com.midevan.community.util.Prefs {
	private static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
	private static final String NOTIFICATION_HOUR = "notification_hour";
	private static final String NOTIFICATION_MINUTE = "notification_minute";
	
	public static boolean getNotificationsEnabled(Context aContext){
		return getBoolean(aContext, NOTIFICATIONS_ENABLED, true);
	}
	
	public static void setNotificationsEnabled(Context aContext, boolean aValue){
		putBoolean(aContext, NOTIFICATIONS_ENABLED, aValue);
	}
	
	public static int getNotificationHour(Context aContext){
		// Hour and minute are saved separately; when nothing is saved they combine to a reminder
		// time of 10:00 with notifications enabled.
		return getInt(aContext, NOTIFICATION_HOUR, 10);
	}
	public static void setNotificationHour(Context aContext, int aValue){
		putInt(aContext, NOTIFICATION_HOUR, aValue);
	}
	
	public static int getNotificationMinute(Context aContext){
		return getInt(aContext, NOTIFICATION_MINUTE, 0);
	}
	public static void setNotificationMinute(Context aContext, int aValue){
		putInt(aContext, NOTIFICATION_MINUTE, aValue);
	}
}
