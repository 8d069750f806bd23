/*
 * Every getter and setter reaches the same default SharedPreferences through getPrefs, so a value
 * stored by a put method is read back by the get method of the same type under the same key. Each
 * write is committed at once, and each read falls back to its default.
 */
package com.midevan.community.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static reads and writes of the app's default SharedPreferences. CommunitySharedPreferences and
 * BabyBumpSharedPreferences extend it with named keys.
 */
public class Prefs {

	/**
	 * Protected, so the classes extending Prefs reach this same store.
	 */
	protected static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns; commit's boolean
		// result goes unused.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// Gives defValue when the key is absent; a key holding another type makes
		// SharedPreferences throw ClassCastException.
		return getPrefs(context).getString(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}
}
