package com.midevan.community.util;

import android.content.Context;

public class AppRaterUtils {

	/**
	 * StartupMessageUtils' launch count: it starts at 1 and goes up with each app open.
	 */
	private static final String KEY_RUN_COUNT = "runCount";

	/**
	 * The launches counted before this one, so 0 on a fresh install.
	 */
	public static int getNumberOfRuns(Context context) {
		return Prefs.getInt(context, KEY_RUN_COUNT, 1) - 1;
	}
}
