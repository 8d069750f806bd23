package com.midevan.community.os;

/**
 * The app's log. It writes through android.util.Log, but takes a null message (as from
 * getMessage() of an exception without one) and logs it as "null" instead of throwing.
 */
public class Log {

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
