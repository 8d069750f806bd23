package com.midevan.babybumpcore;

import android.app.Application;

import com.facebook.Settings;
import com.midevan.babybumpcore.util.BabyBumpSlipConfig;
import com.midevan.babybumpcore.util.ThemeUtils;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.SlipConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * BabyBump's application: sets up once what every screen needs, and keeps the objects screens hand
 * to each other (StaticStorage) for the life of the process.
 */
public class BabyBumpApplication extends Application implements StaticStorage {

	private final Map<String, Object> mStatics = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();

		CommunityHttpUtils.init(this);

		// Theme names are looked up by the community library through the config below.
		ThemeUtils.init(this);

		// Any screen may be the first one (the launcher, a link, a notification).
		SlipConfig.startSliproseWithConfig(this, new BabyBumpSlipConfig());

		// The Facebook SDK's own dialogs and events read the app id from its settings.
		Settings.setApplicationId(SlipConfig.getFacebookApiKey());

		AnalyticsUtils.startFromContext(this);
	}

	@Override
	public Object getStatic(String aKey) {
		return mStatics.get(aKey);
	}

	/**
	 * Returns aDefault when nothing, or null, is stored under aKey.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getStatic(String aKey, T aDefault) {
		Object value = mStatics.get(aKey);
		return value != null ? (T) value : aDefault;
	}

	@Override
	public void setStatic(String aKey, Object aValue) {
		mStatics.put(aKey, aValue);
	}
}
