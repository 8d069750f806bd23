package com.midevan.community.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.midevan.community.os.Log;

public class LocationUtils {

	private static final String TAG = LocationUtils.class.getSimpleName();

	/**
	 * The newest fix any enabled provider still holds, without asking for a new one. Null when
	 * there is none or the app may not read the location.
	 */
	public static Location getLastKnownLocation(Context context) {
		Location lastKnownLocation = null;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
					lastKnownLocation = location;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission: " + e.getMessage());
		}
		return lastKnownLocation;
	}
}
