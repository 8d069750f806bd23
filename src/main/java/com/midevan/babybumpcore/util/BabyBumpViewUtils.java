package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midevan.community.util.SlipConfig;
import com.midevan.community.widget.SliderRelativeLayout;

public class BabyBumpViewUtils {

	// The home-screen widget refreshes on the same broadcast as the midnight alarm (NotificationUtils).
	public static final String UPDATE_WIDGET_ACTION = "com.midevan.babybumpcore.MIDNIGHT_ALARM";

	// Asks the widget to redraw, e.g. after the data was restored from a backup.
	public static void sendUpdateWidgetBroadcast(Context context) {
		Intent intent = new Intent(UPDATE_WIDGET_ACTION);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	// The profile (the app's main screen) is brought to the front, as the left navigation's profile entry does.
	public static void switchToProfileTab(Activity activity) {
		SliderRelativeLayout.startActivity(activity, SlipConfig.getMainClass());
	}
}
