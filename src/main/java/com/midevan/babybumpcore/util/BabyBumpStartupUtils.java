package com.midevan.babybumpcore.util;

import android.content.Context;
import android.util.Log;

import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.SlipDateUtils;

import org.json.JSONObject;

public class BabyBumpStartupUtils {

	private static final String TAG = BabyBumpStartupUtils.class.getSimpleName();

	/**
	 * Tells the community server the logged-in user's due date (SlipDateUtils.toUtc seconds), in the
	 * background. When not pregnant the due date sent is 0, which profiles show as none. A failure
	 * is only logged.
	 */
	public static void updateServerDemographics(final Context aContext) {
		new Thread() {
			@Override
			public void run() {
				try {
					long dueDate = 0;
					if (!Preferences.getNotPregnant(aContext)) {
						dueDate = SlipDateUtils.toUtc(aContext, new PregnancySummary(aContext).getDueDate().getTime());
					}
					JSONObject profile = new JSONObject().put("due_date", dueDate);
					ApiResponse response = ApiProxy.Http.put(ApiProxy.getBaseApiUrl() + "user_profile.json", new JSONObject().put("user_profile", profile), null);
					if (!response.isStatusSuccess()) {
						Log.e(TAG, "Due date not sent: " + response.getErrorMessage());
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}.start();
	}
}
