/*
 * Stand-in for the store's Amazon in-app purchasing listener (Amazon's in-app purchasing SDK can't
 * be had). It answers that physical in-app purchase is not supported, so the store asks the
 * server for no Amazon products.
 */
package com.midevan.commerce.amazon;

import android.app.Activity;

public class AmazonShoppingListener {

	private static AmazonShoppingListener sInstance;

	public boolean isIAPPhysicalSupported = false;

	public static synchronized AmazonShoppingListener getInstance(Activity aActivity) {
		if (sInstance == null) {
			sInstance = new AmazonShoppingListener();
		}
		return sInstance;
	}
}
