/*
 * Holds the app's SlipConfigInterface implementation and an application Context in static fields,
 * and exposes the implementation's settings through static methods that delegate to it.
 * startSliproseWithConfig stores both, records the implementation's class name in preferences, and
 * on first setup may start the category cache build and registers for GCM. getSlipConfig restores
 * the implementation from that stored name whenever the field is null, registering for GCM again.
 * The setSlipConfig overloads only replace the fields.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midevan.community.model.Post;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.util.notification.GcmUtils;
import com.midevan.community.widget.NavLeft;

/**
 * Static class for retrieving/initializing app-specific properties.
 */
public class SlipConfig {
	
	private static final String TAG = SlipConfig.class.getSimpleName();
	
	private static final String KEY_SLIP_CONFIG = "SlipConfig";
	
	/**
	 * Set by startSliproseWithConfig or the two-argument setSlipConfig; getSlipConfig needs it, or
	 * an active activity, to restore a lost config.
	 */
	private static Context appContext;
	private static SlipConfigInterface slipConfig;
	
	public static void startSliproseWithConfig( Context context, SlipConfigInterface slipConfig ) {
		
		// Must be computed before the fields are assigned below. Example: a first call with both
		// fields null gives true, so caching and GCM registration run; a later call with both set
		// gives false and skips them even if a different config is passed.
		boolean needCache = (appContext == null || SlipConfig.slipConfig == null) ?true: false;  // for check between setSlipConfig & startSliproseWithConfig methods, do on only first run
		
		appContext = context;
		SlipConfig.slipConfig = slipConfig;	
		
		if( needCache ) {
			// build the category cache
			if( shouldCacheCategorizedGroups() ) {
				SlipCacheUtils.asyncBuildCache(context);
			}
		}
		
		if( SlipConfig.slipConfig != null ) {
			// Saves the fully qualified class name so getSlipConfig can rebuild the config later;
			// when null is passed nothing is saved and any earlier name stays.
			PrefsManager.put( context, KEY_SLIP_CONFIG, slipConfig.getClass().getName());
		}
		if( needCache ) {
			// Passes true here, while the restore path in getSlipConfig uses the one-argument
			// form.
			GcmUtils.registerForGcm(context, true);
		}
	}
	
	public static SlipConfigInterface getSlipConfig() {
		
		// appContext is preferred, then the active activity's application context; if neither
		// exists, null is returned and every delegating getter below throws NullPointerException.
		if( slipConfig == null ) {
			//we recreate the class by using reflection
			try {
				if( appContext != null ) {
					// The cast means a stored class that does not implement SlipConfigInterface
					// fails here; that, like any other Throwable, ends in the RuntimeException
					// below.
					slipConfig = (SlipConfigInterface) PrefsManager.getClass( appContext, KEY_SLIP_CONFIG );
	
					GcmUtils.registerForGcm(appContext);
				} else if( ViewUtils.getActiveActivity() != null ) {
					Context context =  ViewUtils.getActiveActivity().getApplicationContext();
					slipConfig = (SlipConfigInterface) PrefsManager.getClass( context, KEY_SLIP_CONFIG );
					GcmUtils.registerForGcm(context);
				}

			} catch (Throwable t) {
				// Only the message is kept; the original Throwable is not attached as the cause.
				throw new RuntimeException("Config restore failed:"+t.getMessage());
			}
		}

		return slipConfig;
	}
	/**
	 * Sets the config without running the startup initialization of startSliproseWithConfig().
	 */
	public static void setSlipConfig(SlipConfigInterface slipConfig) {
		// appContext is left as it was, so if it is still null a later startSliproseWithConfig
		// runs its first-setup steps.
		SlipConfig.slipConfig = slipConfig;
	}
	
	public static void setSlipConfig(SlipConfigInterface slipConfig, Context appContext) {
		SlipConfig.slipConfig = slipConfig;
		SlipConfig.appContext = appContext;
	}
	
	/**
	 * Each getter below calls getSlipConfig, so the first one used after the field is lost
	 * triggers the restore and its GCM registration.
	 */
	public static String getApplicationId() {
		return getSlipConfig().getApplicationId();
	}
	
	public static String getApplicationName() {
		return getSlipConfig().getApplicationName();
	}

	public static int getAppIconResourceId() {
		return getSlipConfig().getAppIconResourceId();
	}
	
	public static String getBaseServerURL() {
		return getSlipConfig().getBaseServerURL();
	}
	
	public static String getSecureBaseServerURL() {
		return getSlipConfig().getSecureBaseServerURL();
	}
	
	public static String getSubdomain() {
		return getSlipConfig().getSubdomain();
	}
	
	public static String getCategorizedGroupsExtraParams() {
		return getSlipConfig().getCategorizedGroupsExtraParams();
	}

	public static boolean shouldCacheCategorizedGroups() {
		// Checking the field first means this returns false instead of starting the restore when
		// no config is set.
		return slipConfig != null && getSlipConfig().shouldCacheCategorizedGroups();
	}

	public static boolean shouldShowPaperclip() {
		return getSlipConfig().shouldShowPaperclip();
	}
	
	public static boolean hasActionBar() {
		return getSlipConfig().hasActionBar();
	}
	
	public static boolean requirePassword(final Context aAppContext) {
		return getSlipConfig().requirePassword(aAppContext);
	}

	public static void onEnteredPassword(final Context aAppContext, final Activity passwordActivity) {
		getSlipConfig().onEnteredPassword(aAppContext, passwordActivity);
	}

	public static String getRequiredPassword( final Context aAppContext ) {
		return getSlipConfig().getRequiredPassword( aAppContext );
	}
	
	public static String getDefaultThemeName() {
		return getSlipConfig().getDefaultThemeName();
	}

	public static boolean isMineEditSettingEnabled() {
		return getSlipConfig().isMineEditSettingEnabled();
	}

	public static String getFlurryAPIKey(final Context context) {
		return getSlipConfig().getFlurryAPIKey(context);
	}
	
	public static String getGoogleAnalyticsKey(final Context context) {
		return getSlipConfig().getGoogleAnalyticsKey(context);
	}

	public static String getFacebookApiKey() {
		return getSlipConfig().getFacebookApiKey();
	}
	
	public static String getTwitterOAuthKey() {
		return getSlipConfig().getTwitterOAuthKey();
	}

	public static String getTwitterOAuthSecret() {
		return getSlipConfig().getTwitterOAuthSecret();
	}

    public static String getAmazonCognitoAccountId() {
        return getSlipConfig().getAmazonCognitoAccountId();
    }

    public static String getAmazonCognitoIdentityPoolId() {
        return getSlipConfig().getAmazonCognitoIdentityPoolId();
    }

    public static String getAmazonCognitoAuthorizedRoleArn() {
        return getSlipConfig().getAmazonCognitoAuthorizedRoleArn();
    }

    public static String getAmazonCognitoUnauthorizedRoleArn() {
        return getSlipConfig().getAmazonCognitoUnauthorizedRoleArn();
    }

    public static String getAmazonMobileAnalyticsAppId() { return getSlipConfig().getAmazonMobileAnalyticsAppId(); }
	
	public static String getFacebookFanPage() {
		return getSlipConfig().getFacebookFanPage();
	}

	public static String getTwitterPage() {
		return getSlipConfig().getTwitterPage();
	}
	
	public static String getFAQPage() {
		return getSlipConfig().getFAQPage();
	}
	
	public static boolean shouldNotShowEditMilestoneActivity( final Activity activity, final Post post ) {
		// Inverts the interface's answer: true means the milestone editor should be skipped.
		return ! getSlipConfig().showEditMilestoneActivity( activity, post );
	}
	
	public static int getThemeResId(String aThemeName) {
		return getSlipConfig().getThemeResId(aThemeName);
	}

	public static String getThemeName(int aThemeResId) {
		return getSlipConfig().getThemeName(aThemeResId);
	}

	public static String getDefaultTTFFontName() {
		return getSlipConfig().getDefaultTTFFontName();
	}
	
	public static String getActionbarTitleFontName() {
		return getSlipConfig().getActionbarTitleFontName();
	}

	public static boolean isNavLeft(int aResId, Intent intent) {
		return getSlipConfig().isNavLeft(aResId, intent);
	}

	public static NavLeft getNavLeft(Activity aActivity) {
		return getSlipConfig().getNavLeft(aActivity);

	}

	public static int[][] getWelcomeResId() {
		return getSlipConfig().getWelcomeResId();
	}
	
	public static Class<?> getMainClass() {
		return getSlipConfig().getMainClass();
	}
	
	public static boolean notifyLoggedIn(Activity activity, User user) {
		return getSlipConfig().notifyLoggedIn(activity, user);
	}

	public static void notifyLoggedOut(Context context) {
		getSlipConfig().notifyLoggedOut(context);
	}

	public static void notifyProfileChanged(Context context, UserProfile newUserProfile) {
		getSlipConfig().notifyProfileChanged(context, newUserProfile);
	}

	public static String customNotificationRowTitle(Context context) {
		return getSlipConfig().customNotificationRowTitle(context);
	}

	public static void didPressCustomNotificationRow(Activity activity) {
		getSlipConfig().didPressCustomNotificationRow(activity);
	}
}
