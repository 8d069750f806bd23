package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midevan.babybump.community.model.BabyBumpGlobalConfig;
import com.midevan.babybumpcore.BabyBumpLeftNav;
import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.Main;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.activity.settings.NotificationsActivity;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.community.model.Post;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.util.SlipConfigInterface;
import com.midevan.community.widget.NavLeft;

/**
 * BabyBump's settings for the community library. The server URLs come from the one server setting,
 * BabyBumpGlobalConfig.baseURL, read on every call.
 */
public class BabyBumpSlipConfig implements SlipConfigInterface {

	/** The vendor's keys for these services are not in the tree; empty means none. */
	private static final String FLURRY_API_KEY = "";
	private static final String GOOGLE_ANALYTICS_KEY = "";
	private static final String FACEBOOK_APP_ID = "";

	private static final String FACEBOOK_FAN_PAGE = "http://www.facebook.com/pages/Example-App/100000000000";
	private static final String TWITTER_PAGE = "http://twitter.com/example_app";
	private static final String FAQ_PAGE = "http://support.example";

	@Override
	public String getApplicationId() {
		return "babybump";
	}

	@Override
	public String getApplicationName() {
		return "BabyBump";
	}

	@Override
	public int getAppIconResourceId() {
		return R.drawable.settings_babybump_login;
	}

	@Override
	public String getBaseServerURL() {
		return BabyBumpGlobalConfig.baseURL;
	}

	@Override
	public String getSecureBaseServerURL() {
		return BabyBumpGlobalConfig.baseURL;
	}

	@Override
	public String getSubdomain() {
		return "babybump";
	}

	@Override
	public String getCustomerCareEmail() {
		return "support@app.example";
	}

	@Override
	public String getCategorizedGroupsExtraParams() {
		return "";
	}

	/** The groups are loaded when the groups screen opens. */
	@Override
	public boolean shouldCacheCategorizedGroups() {
		return false;
	}

	@Override
	public boolean shouldShowPaperclip() {
		return true;
	}

	@Override
	public boolean hasActionBar() {
		return true;
	}

	/**
	 * The passcode lock is kept in the preferences table (requirePassword 1, password).
	 */
	@Override
	public boolean requirePassword(Context context) {
		Prefs prefs = DBManager.loadPrefs(context);
		return prefs != null && prefs.getRequirePassword() == 1;
	}

	/** The lock's dialog closes itself; the screen under it goes on. */
	@Override
	public void onEnteredPassword(Context context, Activity passwordActivity) {
	}

	@Override
	public String getRequiredPassword(Context context) {
		return DBManager.loadPrefs(context).getPassword();
	}

	@Override
	public String getDefaultThemeName() {
		return ThemeUtils.themeNameFromThemeResource(R.style.BabyBumpThemePink);
	}

	@Override
	public boolean isMineEditSettingEnabled() {
		return true;
	}

	@Override
	public String getFlurryAPIKey(Context context) {
		return FLURRY_API_KEY;
	}

	@Override
	public String getGoogleAnalyticsKey(Context context) {
		return GOOGLE_ANALYTICS_KEY;
	}

	@Override
	public String getFacebookApiKey() {
		return FACEBOOK_APP_ID;
	}

	/** Sharing to Twitter goes through the tweet composer, which needs no key. */
	@Override
	public String getTwitterOAuthKey() {
		return "";
	}

	@Override
	public String getTwitterOAuthSecret() {
		return "";
	}

	/** BabyBump uses no Amazon services. */
	@Override
	public String getAmazonCognitoAccountId() {
		return "";
	}

	@Override
	public String getAmazonCognitoIdentityPoolId() {
		return "";
	}

	@Override
	public String getAmazonCognitoAuthorizedRoleArn() {
		return "";
	}

	@Override
	public String getAmazonCognitoUnauthorizedRoleArn() {
		return "";
	}

	@Override
	public String getAmazonMobileAnalyticsAppId() {
		return "";
	}

	@Override
	public String getFacebookFanPage() {
		return FACEBOOK_FAN_PAGE;
	}

	@Override
	public String getTwitterPage() {
		return TWITTER_PAGE;
	}

	@Override
	public String getFAQPage() {
		return FAQ_PAGE;
	}

	/** BabyBump has no milestones. */
	@Override
	public boolean showEditMilestoneActivity(Activity activity, Post post) {
		return false;
	}

	@Override
	public int getThemeResId(String aThemeName) {
		return ThemeUtils.themeResourceIdFromThemeName(aThemeName);
	}

	@Override
	public String getThemeName(int aThemeResId) {
		return ThemeUtils.themeNameFromThemeResource(aThemeResId);
	}

	/** Paths in the assets. */
	@Override
	public String getDefaultTTFFontName() {
		return "fonts/DejaVuSans.ttf";
	}

	/** None: the app's screens set their titles on the action bar itself, which a title view in the title font would hide. */
	@Override
	public String getActionbarTitleFontName() {
		return null;
	}

	@Override
	public boolean isNavLeft(int aResId, Intent intent) {
		return BabyBumpLeftNav.isNavOn(aResId, intent);
	}

	@Override
	public NavLeft getNavLeft(Activity aActivity) {
		return new BabyBumpLeftNav(aActivity);
	}

	/**
	 * Rows: first launch, nag, join. Columns: title, image, description (the join screen shows
	 * the reason it is given instead).
	 */
	@Override
	public int[][] getWelcomeResId() {
		return new int[][] {
				{ R.string.welcome_first_title, R.drawable.settings_babybump_login, R.string.welcome_first_description },
				{ R.string.welcome_nag_title, R.drawable.settings_babybump_login, R.string.welcome_nag_description },
				{ R.string.welcome_join_title, R.drawable.settings_babybump_login, 0 } };
	}

	@Override
	public Class<?> getMainClass() {
		return Main.class;
	}

	/**
	 * A new login gets the due date the app holds; the sign-in screen then goes on as usual.
	 */
	@Override
	public boolean notifyLoggedIn(Activity activity, User user) {
		BabyBumpStartupUtils.updateServerDemographics(activity.getApplicationContext());
		return false;
	}

	/** The pregnancy data stays on the device after a logout. */
	@Override
	public void notifyLoggedOut(Context context) {
	}

	/** The community profile does not change the pregnancy data the app keeps. */
	@Override
	public void notifyProfileChanged(Context context, UserProfile newUserProfile) {
	}

	/**
	 * Logged-in users reach the community notification settings from Settings, so the app's own
	 * reminders are a row there.
	 */
	@Override
	public String customNotificationRowTitle(Context context) {
		return context.getString(R.string.pregnancy_notifications);
	}

	@Override
	public void didPressCustomNotificationRow(Activity activity) {
		activity.startActivity(new Intent(activity, NotificationsActivity.class));
	}
}
