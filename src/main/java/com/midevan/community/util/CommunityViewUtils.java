package com.midevan.community.util;

import android.content.Context;

import com.midevan.community.R;

public class CommunityViewUtils {

	/**
	 * Tells the user that the server could not be reached; OK only closes the message.
	 */
	public static void showNoInternetAlert(Context aContext) {
		Utils.getAlertDialogBuilder(aContext)
				.setTitle(R.string.no_internet_connection)
				.setMessage(R.string.no_internet_connection_message)
				.setPositiveButton(R.string.ok, null)
				.create()
				.show();
	}
}
