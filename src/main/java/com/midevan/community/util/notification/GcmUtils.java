package com.midevan.community.util.notification;

import android.content.Context;

import com.midevan.community.os.AsyncTask;
import com.midevan.community.os.Log;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.SlipConfig;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers the app for push notifications with Google Cloud Messaging and keeps the registration
 * id it gets. The community app's id is the sender it registers for.
 */
public class GcmUtils {

	private static final String TAG = GcmUtils.class.getSimpleName();

	private static final String KEY_REGISTRATION_ID = "GcmRegistrationId";

	public static void registerForGcm(Context aContext) {
		registerForGcm(aContext, false);
	}

	/**
	 * Registers in the background unless a registration id is kept already; aForce registers
	 * anyway (the user logging in or out changes whose device this is).
	 */
	public static void registerForGcm(final Context aContext, boolean aForce) {
		if (!aForce && getRegistrationId(aContext) != null) {
			return;
		}
		final Context appContext = aContext.getApplicationContext();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(appContext).register(SlipConfig.getApplicationId());
				} catch (Exception e) {
					Log.e(TAG, "GCM registration failed: " + e.getMessage(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String aRegistrationId) {
				if (aRegistrationId != null) {
					Prefs.putString(appContext, KEY_REGISTRATION_ID, aRegistrationId);
					AnalyticsUtils.logEvent(AnalyticsUtils.EVENT_REGISTERED_FOR_REMOTE_NOTIFICATIONS);
				} else {
					AnalyticsUtils.logEvent(AnalyticsUtils.EVENT_REMOTE_NOTIFICATION_FAILED_TO_REGISTER);
				}
			}
		}.execute();
	}

	/**
	 * The id this device is registered with, or null before the first registration.
	 */
	public static String getRegistrationId(Context aContext) {
		return Prefs.getString(aContext, KEY_REGISTRATION_ID, null);
	}
}
