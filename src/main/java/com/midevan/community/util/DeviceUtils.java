package com.midevan.community.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

	private static final String KEY_DEVICE_ID = "DeviceId";

	/**
	 * The device's ANDROID_ID. A device that has none gets a random id, made once and kept in the
	 * preferences, so the same device always sends the same id.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = Prefs.getString(context, KEY_DEVICE_ID, null);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				Prefs.putString(context, KEY_DEVICE_ID, deviceId);
			}
		}
		return deviceId;
	}
}
