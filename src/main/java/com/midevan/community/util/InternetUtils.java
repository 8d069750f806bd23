package com.midevan.community.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.midevan.community.os.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class InternetUtils {

	private static final String TAG = InternetUtils.class.getSimpleName();

	private static final int CHECK_TIMEOUT_IN_MSECS = 5000;

	/**
	 * True when the device has a connected network. It says nothing about whether the server can
	 * be reached; hasActiveInternetConnection asks the server itself.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Opens a connection to the community server and counts any HTTP answer as a working
	 * connection. Blocks for up to the timeout, so it must not run on the main thread.
	 */
	public static Boolean hasActiveInternetConnection(Context context) {
		if (!isInternetAvailable(context)) {
			return false;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(SlipConfig.getBaseServerURL()).openConnection();
			connection.setConnectTimeout(CHECK_TIMEOUT_IN_MSECS);
			connection.setReadTimeout(CHECK_TIMEOUT_IN_MSECS);
			connection.setUseCaches(false);
			return connection.getResponseCode() != -1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
