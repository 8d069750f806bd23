package com.midevan.community.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the rest of the app that something happened: the event type goes out as the action of a
 * local broadcast, which any part of the app may register for.
 */
public class EventManager {

	public static void send(Context context, String eventType) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(eventType));
	}
}
