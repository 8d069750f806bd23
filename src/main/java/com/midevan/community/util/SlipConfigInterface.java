package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midevan.community.model.Post;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.widget.NavLeft;

/**
 * Implementations are stored by class name in preferences and rebuilt from that name when the
 * static config is empty, so the class must be restorable by PrefsManager.getClass.
 */
public interface SlipConfigInterface {
	
	public String getApplicationId();

	public String getApplicationName();

	public int getAppIconResourceId();

	public String getBaseServerURL();
	
	public String getSecureBaseServerURL();
	
	/**
	 * This is the community's subdomain on the server.
	 */
	public String getSubdomain();
	
	/**
	 * SlipConfig has no static wrapper for this method, so callers must go through
	 * getSlipConfig().
	 */
	public String getCustomerCareEmail();
	
	public String getCategorizedGroupsExtraParams();
	
	/**
	 * Read by SlipConfig only on a first start, to decide whether the categorized-group cache is
	 * built in the background.
	 */
	public boolean shouldCacheCategorizedGroups();

	public boolean shouldShowPaperclip();
	
	public boolean hasActionBar();
	
	/**
	 * Queried through SlipConfig with the application context passed in by the caller.
	 */
	public boolean requirePassword(Context context);

	/**
	 * Is called once the password has been entered.
	 */
	public void onEnteredPassword(Context context, Activity passwordActivity);
	
	public String getRequiredPassword(Context context);
	
	public String getDefaultThemeName();

	public boolean isMineEditSettingEnabled();

	/**
	 * Flurry key to use for Flurry analytics
	 * @return key or empty
	 */
	public String getFlurryAPIKey(final Context context);

	/**
	 * Google Analytics key to use for GA analytics
	 * @return key or empty
	 */
	public String getGoogleAnalyticsKey(final Context context);
	
	/**
	 * Api key to use for your Facebook app.
	 */
	public String getFacebookApiKey();
	
	/**
	 * Api key to use for your Twitter app.
	 */
	public String getTwitterOAuthKey();

	/**
	 * Api secret to use for your Twitter app.
     */
	public String getTwitterOAuthSecret();

    /**
	 * Amazon Cognito credential parameters.
     */

    public String getAmazonCognitoAccountId();
    public String getAmazonCognitoIdentityPoolId();
    public String getAmazonCognitoAuthorizedRoleArn();
    public String getAmazonCognitoUnauthorizedRoleArn();

	/**
	 * AmazonMobileAnalytics key to use for AmazonMobileAnalytics analytics
	 * @return key or empty
	 */
	public String getAmazonMobileAnalyticsAppId();

	/**
	 * return facebook fan page of a community
	 */
	public String getFacebookFanPage();
	
	/**
	 * return twitter page of a community
	 */
	public String getTwitterPage();
	
	/**
	 * return faq url page of a community
	 */
	public String getFAQPage();
	
	/**
	 * If true, the CreateEditMilestoneActivity shows, otherwise it does not.
	 */
	public boolean showEditMilestoneActivity( Activity activity, Post post );
	
	public int getThemeResId( String aThemeName );
	
	public String getThemeName( int aThemeResId );
	
	public String getDefaultTTFFontName();
	
	public String getActionbarTitleFontName();
	
	public boolean isNavLeft( int aResId, Intent intent );
	
	/**
	 * 
	 * @param aActivity NavLeft
	 * 
	 * @return overriding NavLeft implementation
	 */
	public NavLeft getNavLeft( Activity aActivity );
	
	
	public int[][] getWelcomeResId();
	
	public Class<?> getMainClass();
	
	public boolean notifyLoggedIn(Activity activity, User user);

	public void notifyLoggedOut(Context context);

	public void notifyProfileChanged(Context context, UserProfile newUserProfile);

	public String customNotificationRowTitle(Context context);

	public void didPressCustomNotificationRow(Activity activity);
}
