package com.midevan.community.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The store this build is sold through. Its name goes to the server with every request
 * (app_store), and store links open its listing.
 */
public class AppStoreUtils {

	public static final String APP_STORE_GOOGLE = "google";

	public static String getAppStore() {
		return APP_STORE_GOOGLE;
	}

	/**
	 * Opens the package's listing in the store app, or in the browser when no store app is
	 * installed.
	 */
	public static void goToAppPackageInMarket(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
