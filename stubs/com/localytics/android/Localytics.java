/*
 * Stand-in for the Localytics SDK (it can't be had). It keeps, in memory and in the log, the
 * events it is tagged with and the intents the app was opened by; nothing is sent anywhere.
 */
package com.localytics.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Localytics {

	private static final String TAG = "Localytics";

	private static final List<String> sEvents = new ArrayList<String>();
	private static final List<Map<String, String>> sAttributes = new ArrayList<Map<String, String>>();
	private static final List<Intent> sIntents = new ArrayList<Intent>();

	public static synchronized void onNewIntent(Activity activity, Intent intent) {
		sIntents.add(intent);
		Log.i(TAG, "new intent " + intent);
	}

	public static void tagEvent(String event) {
		tagEvent(event, null);
	}

	public static synchronized void tagEvent(String event, Map<String, String> attributes) {
		sEvents.add(event);
		sAttributes.add(attributes == null ? null : new HashMap<String, String>(attributes));
		Log.i(TAG, "event " + event + (attributes == null ? "" : " " + attributes));
	}
}
