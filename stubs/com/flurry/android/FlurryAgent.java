/*
 * Stand-in for Flurry's analytics agent (the Flurry SDK can't be had). It keeps, in memory and in
 * the log, the sessions, events and demographics it is handed; nothing is sent anywhere.
 */
package com.flurry.android;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static final List<String> sEvents = new ArrayList<String>();
	private static final List<Map<String, String>> sEventParams = new ArrayList<Map<String, String>>();
	private static final List<Activity> sSessions = new ArrayList<Activity>();
	private static String sApiKey;
	private static boolean sUseHttps;
	private static boolean sReportLocation;
	private static boolean sLogEvents;
	private static int sAge;
	private static byte sGender;

	public static synchronized void setUseHttps(boolean useHttps) {
		sUseHttps = useHttps;
	}

	public static synchronized void setReportLocation(boolean reportLocation) {
		sReportLocation = reportLocation;
	}

	public static synchronized void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	public static synchronized void onStartSession(Activity activity, String apiKey) {
		sApiKey = apiKey;
		sSessions.add(activity);
		Log.i(TAG, "session start " + activity.getClass().getSimpleName() + " (" + sSessions.size() + " open)");
	}

	public static synchronized void onEndSession(Activity activity) {
		sSessions.remove(activity);
		Log.i(TAG, "session end " + activity.getClass().getSimpleName() + " (" + sSessions.size() + " open)");
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	/**
	 * Unlike Flurry's agent, this stub keeps events in memory and the log and never sends them; it
	 * also drops every event until setLogEvents(true) has been called.
	 */
	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		if (!sLogEvents) {
			return;
		}
		sEvents.add(eventId);
		sEventParams.add(parameters == null ? null : new HashMap<String, String>(parameters));
		Log.i(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters));
	}

	public static synchronized void setAge(int age) {
		sAge = age;
	}

	public static synchronized void setGender(byte gender) {
		sGender = gender;
	}
}
