package com.midevan.community.util;

import android.content.Context;

/**
 * Keeps small settings in the app's preferences (the same store as Prefs), and objects by their
 * class name: getClass makes a new instance of the class whose name was put under the key.
 */
public class PrefsManager {

	public static void put(Context context, String key, int value) {
		Prefs.putInt(context, key, value);
	}

	public static void put(Context context, String key, String value) {
		Prefs.putString(context, key, value);
	}

	public static int getInt(Context context, String key, int defValue) {
		return Prefs.getInt(context, key, defValue);
	}

	/**
	 * Returns null when no class name is stored under the key. The class needs a public no-argument
	 * constructor; reflection failures are thrown to the caller.
	 */
	public static Object getClass(Context context, String key) throws Exception {
		String className = Prefs.getString(context, key, null);
		if (className == null) {
			return null;
		}
		return Class.forName(className).newInstance();
	}
}
