/*
 * Stand-in for Google Cloud Messaging (Google's push service can't be had). register() gives the
 * app a registration id as the service would: one per sender, kept in the stand-in's own
 * preferences so the same app keeps the same id until it unregisters. No message is ever pushed.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFS_NAME = "com.google.android.gms.gcm.standin";

	private static GoogleCloudMessaging sInstance;

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging(context);
		}
		return sInstance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
			throw new IOException("INVALID_SENDER");
		}
		String key = mContext.getPackageName() + ":" + Arrays.toString(senderIds);
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(key, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			prefs.edit().putString(key, registrationId).commit();
		}
		return registrationId;
	}
}
