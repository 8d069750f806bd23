/*
 * Stand-in for a Google Analytics tracker (Play services can't be had). It keeps, in memory and
 * in the log, the hits it is sent; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GoogleAnalytics";

	private final String mTrackingId;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
	private boolean mUseSecure;
	private boolean mAutoActivityTracking;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setUseSecure(boolean useSecure) {
		mUseSecure = useSecure;
	}

	public void enableAutoActivityTracking(boolean enabled) {
		mAutoActivityTracking = enabled;
	}

	public synchronized void send(Map<String, String> params) {
		mHits.add(new HashMap<String, String>(params));
		Log.i(TAG, mTrackingId + " hit " + params);
	}
}
