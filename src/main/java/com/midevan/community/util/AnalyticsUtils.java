/*
 * Sends analytics to Flurry, Google Analytics and Localytics through static methods.
 * startFromContext or startSession configures Flurry once and creates the shared Google Analytics
 * tracker when Google Play services are available. The logEvent overloads then send each event to
 * Flurry and Localytics, and to Google Analytics once the tracker exists. Each service call sits
 * in its own try/catch, so one failing service does not stop the others or the caller.
 * ToStringHelper renders lists, maps and sets as text, and storeDemographicsForUserId passes age
 * and gender to Flurry.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midevan.community.model.UserProfile;
import com.midevan.community.os.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtils {
        
    /**
     * Event names for logEvent. Each service records the string value exactly as given.
     */
    public static final String EVENT_APP_DID_BECOME_ACTIVE = "app_did_become_active";
    public static final String EVENT_MEMORY_WARNING = "memory_warning";
    public static final String EVENT_UPDATE_USER_PROFILE = "update_user_profile";
    public static final String EVENT_UPDATE_POST = "update_post";
    public static final String EVENT_ADD_FRIENDSHIP = "add_friendship";
    public static final String EVENT_REMOVE_FRIENDSHIP = "remove_friendship";
    public static final String EVENT_REVOKE_FRIENDSHIP = "revoke_friendship";
    public static final String EVENT_ACCEPT_FRIENDSHIP = "accept_friendship";
    public static final String EVENT_DECLINE_FRIENDSHIP = "decline_friendship";
    public static final String EVENT_INVITE_BY_EMAILS = "invite_by_emails";
    public static final String EVENT_INVITE_CONTACTS = "invite_contacts";
    public static final String EVENT_REQUEST_USER_PROFILE = "request_user_profile";
    
    public static final String EVENT_STORE_SLIDER = "store_slider";
    public static final String EVENT_MORE_GROUPS = "more_groups";
    public static final String EVENT_GROUP_CREATED = "group_created";
    public static final String EVENT_CATEGORIZED_GROUPS = "categorized_groups";
    public static final String EVENT_LEFT_SLIDER = "left_slider";    
    public static final String EVENT_COMMUNITY_FEED = "community_feed";
    public static final String EVENT_APP_OPEN_FB = "app_open_fb";
    public static final String EVENT_UPDATE_COMPLETED = "update_completed";

    public static final String EVENT_POST_FAVORITE_PRESSED = "Post - Favorite Pressed";
    public static final String EVENT_POST_UNFAVORITE_PRESSED = "Post - Unfavorite Pressed";
    public static final String EVENT_POST_REPORT_ABUSE_PRESSED = "Post - Report Abuse Pressed";
    public static final String EVENT_POST_EDIT_PRESSED = "Post - Edit Pressed";
    public static final String EVENT_POST_DELETE_PRESSED = "Post - Delete Pressed";
    public static final String EVENT_POST_SHARE_FACEBOOK_PRESSED = "Post - Share Facebook Pressed";
    public static final String EVENT_POST_SEND_EMAIL_PRESSED = "Post - Send Email Pressed";
    
    public static final String EVENT_REMOTE_NOTIFICATION = "remote_notification";
    public static final String EVENT_APP_START_REMOTE_NOTIFICATION = "app_start_remote_notification";
    public static final String EVENT_LOCAL_NOTIFICATION = "local_notification";
    public static final String EVENT_REGISTERED_FOR_REMOTE_NOTIFICATIONS = "remote_notifications_registered";
    public static final String EVENT_REMOTE_NOTIFICATION_FAILED_TO_REGISTER = "remote_notifications_failed_to_register";

    public static final String EVENT_APP_START = "App Start";
    public static final String EVENT_AGE_GATE_SHOWN = "age_gate_shown";
    public static final String EVENT_REGISTRATION_FAILED_AGE = "registration_failed_age_validation";
    public static final String EVENT_SIGN_IN_BACK = "sign_in_back";

    public static final String EVENT_BANNER_AD_UPSELL_PRESSED = "banner_ad_upsell_pressed";

    public static final String EVENT_FORCED_UPDATE_SHOWN = "forced_update_shown";
    public static final String EVENT_FORCED_UPDATE_LINK_PRESSED = "forced_update_store_link_pressed";
    public static final String EVENT_POST_GATE_USER_EXITS = "post_gate_user_exits";
    public static final String EVENT_POST_GATE_TURNS_18 = "post_gate_user_turns_18";
   
    /**
     * Set before the Flurry calls, so configuration is attempted only once per process even if
     * those calls throw.
     */
    private static boolean sHasSetFlurryConfig = false;
    
    /**
     * Null until startGoogleAnalyticsTracker succeeds. Every send checks it, so events logged
     * before then are not sent to Google Analytics.
     */
    private static Tracker sGoogleAnalyticsTracker;
    
    private final static String TAG = AnalyticsUtils.class.getName();

    protected static void configureFlurry() {
        if (!sHasSetFlurryConfig) {
            sHasSetFlurryConfig = true;
            try {
                FlurryAgent.setUseHttps(true);
                FlurryAgent.setReportLocation(true);
                FlurryAgent.setLogEvents(true);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        }
    }

    /**
     * Builds the tracker only once, and only when Google Play services report SUCCESS. Otherwise
     * it stays null, and a later call tries again.
     */
    private static void startGoogleAnalyticsTracker(final Context context) {
        try {
            if (sGoogleAnalyticsTracker == null) {
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                    sGoogleAnalyticsTracker = analytics.newTracker(SlipConfig.getGoogleAnalyticsKey(context));
                    sGoogleAnalyticsTracker.setUseSecure(true);
                    // Lets the tracker record activity screen views without explicit calls.
                    sGoogleAnalyticsTracker.enableAutoActivityTracking(true);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
    }
    
    public static void startFromContext(final Context context) {
        configureFlurry();
        startGoogleAnalyticsTracker(context);
    }
    
    public static void onPause(Activity activity) {
    }
    
    public static void onResume(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // Unlike the other service calls, this one has no try/catch, so a Localytics exception
        // reaches the caller.
        Localytics.onNewIntent(activity, intent);
    }
    
    /**
     * Starts a Flurry session with the key from SlipConfig. Flurry errors are only logged, so the
     * tracker setup that follows still runs.
     */
    public static void startSession(Activity activity) {
        try {
            configureFlurry();
            String apiKey = SlipConfig.getFlurryAPIKey(activity);    
            FlurryAgent.onStartSession(activity, apiKey);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
        
        startGoogleAnalyticsTracker(activity.getApplicationContext());
    }

    /**
     * Ends the Flurry session opened by startSession. Errors are only logged.
     */
    public static void endSession(Activity activity) {
        try {
            FlurryAgent.onEndSession(activity);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
    }
    
    /**
     * separator and arrow are static, so constructing any ToStringHelper changes them for every
     * instance and for the static map method.
     */
    public static class ToStringHelper
    {
    	private static String separator = ",";
    	private static String arrow = "=>";
    
    	public ToStringHelper(String sep, String arr){
    		separator = sep;
    		arrow = arr;
    	}
    	
    	/**
    	 * Wraps the elements in parentheses, joined by separator; with "," the list [1, 2] gives
    	 * "(1,2)". A null list gives "null", and a null element throws NullPointerException from
    	 * toString().
    	 */
    	public String toString( List<?> list){
    		String display = "";
    	
    		if(list == null){
    			display = "null";
    		}else{
    			display = "("; 
    			String curSep = "";
    		
    			for(Object curObject:list){
    				display = display + curSep + curObject.toString();
    				curSep = separator;
    			}
    			display = display + ")";
    		}	
    		return display;
    	}

    	/**
    	 * Renders each key, arrow and value inside square brackets; with the defaults, {a=1} gives
    	 * "[a=>1]". A null value prints "null" through concatenation, but a null key throws
    	 * NullPointerException.
    	 */
    	public static String toString( Map<?, ?> map){
    		String display = "";
    	
    		if(map == null){
    			display = "null";
    		}else{
    			display = "["; 
    			String curSep = "";
    		
    			for(Object curKey:map.keySet()){
    				display = display + curSep + curKey.toString() + arrow + "" + map.get(curKey);
    				curSep = separator;
    			}
    			display = display + "]";
    		}	
    		return display;
    	}

    	/**
    	 * Same as the list form but with braces. Elements appear in the set's iteration order.
    	 */
    	public String toString( Set<?> set){
    		String display = "";
    	
    		if(set == null){
    			display = "null";
    		}else{
    			display = "{"; 
    			String curSep = "";
    		
    			for(Object curObject:set){
    				display = display + curSep + curObject.toString();
    				curSep = separator;
    			}
    			display = display + "}";
    		}	
    		return display;
    	}
    }
 
    /**
     * Ignores null names. Each service is called in turn, and a throw from one is logged without
     * skipping the rest.
     */
    public static void logEvent(String category) {
        if (category != null)
        {
            try {
                FlurryAgent.logEvent(category);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
            
            try
            {
                if ( sGoogleAnalyticsTracker != null )
                {
                    // The category is always CustomEvent and the event name becomes the action, so
                    // all app events share one Google Analytics category.
                    sGoogleAnalyticsTracker.send( new HitBuilders.EventBuilder()
                                                      .setCategory( "CustomEvent" )
                                                      .setAction( category )
                                                      .build() );
                }
            }
            catch ( Throwable t )
            {
                Log.e( TAG, t.getMessage(), t );
            }

            try {
                Localytics.tagEvent(category);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
    
        }
    }
    
    /**
     * Logs category to the three services the same way as logEvent(String), but without the null
     * check on category.
     */
    public static void logEvent(String category, String action) {
        try {
            FlurryAgent.logEvent(category);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
        
        try
        {
            if ( sGoogleAnalyticsTracker != null )
            {
                sGoogleAnalyticsTracker.send( new HitBuilders.EventBuilder()
                                                  .setCategory( "CustomEvent" )
                                                  .setAction( category )
                                                  .build() );
            }
        }
        catch ( Throwable t )
        {
            Log.e( TAG, t.getMessage(), t );
        }

        try {
            Localytics.tagEvent(category);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
    }
    
    /**
     * Flurry and Localytics receive the full parameter map. Google Analytics gets only one key as
     * its label.
     */
    public static void logEvent(String category, Map<String, String> params) {
        if (category != null)
        {
            try {
                FlurryAgent.logEvent(category, params);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
            
            try
            {
                if ( sGoogleAnalyticsTracker != null )
                {
                    String label = null;
                    if ( params != null && params.keySet().size() > 0 )
                    {
                        // Takes whichever key the key set yields first. With a HashMap that order
                        // is not defined, so the chosen label can vary between maps that hold
                        // several keys.
                        label = params.keySet().toArray()[0].toString();
                    }

                    sGoogleAnalyticsTracker.send( new HitBuilders.EventBuilder()
                                                      .setCategory( "CustomEvent" )
                                                      .setAction( category )
                                                      .setLabel( label )
                                                      .build() );
                }
            }
            catch ( Throwable t )
            {
                Log.e( TAG, t.getMessage(), t );
            }

            try {
                Localytics.tagEvent(category, params);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
    
        }
    }
    
    /**
     * Same sends as logEvent(category, params), but without the null check on category.
     */
    public static void logEvent(String category, String shortName, Map<String, String> params) {
        try {
            FlurryAgent.logEvent(category, params);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
        
        try
        {
            if ( sGoogleAnalyticsTracker != null )
            {
                String label = null;
                if ( params != null && params.keySet().size() > 0 )
                {
                    label = params.keySet().toArray()[0].toString();
                }

                sGoogleAnalyticsTracker.send( new HitBuilders.EventBuilder()
                                                  .setCategory( "CustomEvent" )
                                                  .setAction( category )
                                                  .setLabel( label )
                                                  .build() );
            }
        }
        catch ( Throwable t )
        {
            Log.e( TAG, t.getMessage(), t );
        }
        
        try {
            Localytics.tagEvent(category, params);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
    }

    /**
     * Wraps a single pair in a one-entry map and delegates, so Google Analytics receives key as
     * its label.
     */
    public static void logEvent(String category, String key, String value) {
        Map<String,String> map = new HashMap<String,String>(1);
        map.put(key, value);
        logEvent(category, map);
    }

    /**
     * Same one-entry wrapping, delegating to the three-argument map overload.
     */
    public static void logEvent(String category, String shortName, String key, String value) {
        Map<String,String> map = new HashMap<String,String>(1);
        map.put(key, value);
        logEvent(category, shortName, map);
    }
    
    /**
     * For example, ("Share", "Feed") logs "Share Button Pressed" with {Button=Feed}, and Google
     * Analytics receives the label "Button".
     */
    public static void logEventButton(String button, String screen)
    {
        logEvent(button + " Button Pressed", "Button", screen);
    }

    public static void logEventButton(String button, String shortName, String screen)
    {
        logEvent(button + " Button Pressed", shortName, "Button", screen);
    }
    
    /**
     * The birth date is compared with the current time in seconds, so getBirthDate must be epoch
     * seconds. A value of 0 or below skips the age.
     */
    public static void storeDemographicsForUserId( UserProfile profile)
    {
        int age = -1;
        JSONObject flurryDemographics = new JSONObject();

        if (profile.getBirthDate() > 0) {
            long now = System.currentTimeMillis() / 1000;
            // Divides the elapsed seconds by 31,536,000, the seconds in a 365-day year, and
            // truncates. For example, 630,720,000 seconds elapsed gives an age of 20.
            age = (int) ((now - profile.getBirthDate()) / 31536000L);
            FlurryAgent.setAge(age);
            try {
                flurryDemographics.put("age", age);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        try {
            // A gender code of 1 maps to "M" and Flurry byte 1. Every other value maps to "F" and
            // byte 0.
            if (profile.getGender() == 1) {
                flurryDemographics.put("gender", "M");
            } else {
                flurryDemographics.put("gender", "F");
            }
            FlurryAgent.setGender(profile.getGender() == 1 ? (byte) 1 : (byte) 0);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    public static void storeDemographicsForUserId( String userId)
    {
    }

}
