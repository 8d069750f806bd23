/*
 * Static, typed accessors for this application's shared preferences, built on the inherited Prefs
 * put and get helpers so callers never handle key strings themselves. Each setter writes one value
 * under its key constant, and the matching getter reads it back with a fixed fallback: false for
 * the flags, 0 for the backup time and data id, -1 for the forum id, "Main Profile" for the data
 * name, null for the user strings and the backup JSON, and a caller-supplied default for the
 * theme. isLoggedIn derives login state from the stored username alone.
 */
package com.midevan.community.model;

import android.content.Context;

import com.midevan.community.util.Prefs;

/**
 * Static methods for accessing and altering the global shared preferences for this application.  
 * 
 *
 */
public class CommunitySharedPreferences extends Prefs {
	
	/**
	 * These strings are the keys the values are persisted under, so renaming one leaves anything
	 * saved under the old string unreachable through these methods.
	 */
	private static final String SHARED_PREFERENCE_FBUSERID = "fbuserid";
	private static final String SHARED_PREFERENCE_USERID = "userid";
	private static final String SHARED_PREFERENCE_USERNAME = "username";
	private static final String SHARED_PREFERENCE_EMAIL = "email";
	private static final String SHARED_PREFERENCE_TOKEN = "token";
	private static final String SHARED_PREFERENCE_FORUMID = "forum_id";
	private static final String SHARED_PREFERENCE_THEME_NAME = "CurrentThemeName";
	private static final String SHARED_PREFERENCE_LAST_PICKED_MINE = "last_picked_mine";
	
	private static final String SHARED_PREFERENCE_APPLICATION_DATA_LAST_BACKUP_TIME = "applicationDataLastBackupTime";
	private static final String SHARED_PREFERENCE_APPLICATION_DATA_ID = "applicationDataId";
	private static final String SHARED_PREFERENCE_APPLICATION_DATA_NAME = "applicationDataName";
	
	/**
	 * Lookups use the stored key string "last_backup_json", not the constant's name, so keep the
	 * string unchanged even if the constant is renamed.
	 */
	private static final String SHARED_PREFERENCE_APPLICATION_DATA_JSON = "last_backup_json";
	
	private static final String SHARED_PREFERENCE_LOCATION_WARNING = "LocationWarning";
	
	/**
	 * Reload flags are plain booleans read back with a false fallback, so a flag that was never
	 * set reads the same as one cleared with false.
	 */
	private static final String SHARED_PREFERENCE_RELOAD_MINE = "ReloadMine";
	private static final String SHARED_PREFERENCE_RELOAD_GROUP = "ReloadGroup";
	
	private static final String SHARED_PREFERENCE_RELOAD_MORE_GROUPS = "reload_more_groups";
	private static final String SHARED_PREFERENCE_RELOAD_POST_WITH_REPLIES = "reload_post_with_replies";
	/**
	 * The age-gate flag is stored under "age_gate_active", and this class provides only a read for
	 * it.
	 */
	private static final String SHARED_PREFERENCE_SHOWN_AGE_GATE = "age_gate_active";
	
	
	public static void setLastPickedMine(Context context, boolean bool)
	{
		putBoolean(context, SHARED_PREFERENCE_LAST_PICKED_MINE, bool);
	}
	
	public static boolean getLastPickedMine(Context context)
	{
		// Passes false as the fallback, so nothing reads as picked until true has been stored.
		return getBoolean(context, SHARED_PREFERENCE_LAST_PICKED_MINE, false);
	}
	
	public static void setApplicationDataLastBackupTime(Context aContext, long thetime) {
		putLong(aContext, SHARED_PREFERENCE_APPLICATION_DATA_LAST_BACKUP_TIME, thetime);
	}
	
	public static long getApplicationDataLastBackupTime(Context aContext) {
		// 0 is passed as the fallback, so a caller cannot tell a backup time that was never set
		// from a stored 0.
		return getLong(aContext, SHARED_PREFERENCE_APPLICATION_DATA_LAST_BACKUP_TIME, 0);
	}
	
	public static void setApplicationDataId(Context aContext, int thetime) {
		putInt(aContext, SHARED_PREFERENCE_APPLICATION_DATA_ID, thetime);
	}
	
	public static int getApplicationDataId(Context aContext) {
		return getInt(aContext, SHARED_PREFERENCE_APPLICATION_DATA_ID, 0);
	}
	
	public static void setApplicationDataName(Context aContext, String aName) {
		putString(aContext, SHARED_PREFERENCE_APPLICATION_DATA_NAME, aName);
	}
	
	public static String getApplicationDataName(Context aContext) {
		// Falls back to the fixed name "Main Profile" rather than null, so callers always receive
		// a displayable name when none was set.
		return getString(aContext, SHARED_PREFERENCE_APPLICATION_DATA_NAME, "Main Profile");
	}
	
	public static void setApplicationDataJson(Context aContext, String theJson) {
		putString(aContext, SHARED_PREFERENCE_APPLICATION_DATA_JSON, theJson);
	}
	
	public static String getApplicationDataJson(Context aContext) {
		// Passes null as the fallback, so callers must handle a null result before parsing the
		// JSON.
		return getString(aContext, SHARED_PREFERENCE_APPLICATION_DATA_JSON, null);
	}
	
	
	public static void setReloadMine(Context aContext, boolean aValue) {
		putBoolean(aContext, SHARED_PREFERENCE_RELOAD_MINE, aValue);
	}
	
	public static boolean getReloadMine(Context aContext) {
		return getBoolean(aContext, SHARED_PREFERENCE_RELOAD_MINE, false);
	}
		
	public static void setReloadGroup(Context aContext, boolean aValue) {
		putBoolean(aContext, SHARED_PREFERENCE_RELOAD_GROUP, aValue);
	}
	
	public static boolean getReloadGroup(Context aContext) {
		return getBoolean(aContext, SHARED_PREFERENCE_RELOAD_GROUP, false);
	}
	
	public static void setReloadPostWithReplies(Context aContext, boolean aValue) {
		putBoolean(aContext, SHARED_PREFERENCE_RELOAD_POST_WITH_REPLIES, aValue);
	}
	
	public static boolean getReloadPostWithReplies(Context aContext) {
		return getBoolean(aContext, SHARED_PREFERENCE_RELOAD_POST_WITH_REPLIES, false);
	}
	
	public static void setReloadMoreGroups(Context aContext, boolean aValue) {
		putBoolean(aContext, SHARED_PREFERENCE_RELOAD_MORE_GROUPS, aValue);
	}
	
	public static boolean getReloadMoreGroups(Context aContext) {
		return getBoolean(aContext, SHARED_PREFERENCE_RELOAD_MORE_GROUPS, false);
	}
	
	/**
	 * Reads the age-gate key with a false fallback.
	 */
	public static boolean getShownGate(Context aContext) {
		return getBoolean(aContext, SHARED_PREFERENCE_SHOWN_AGE_GATE, false);
	}	
	
	public static void setEmail(Context context, String emailId) {		
		putString(context, SHARED_PREFERENCE_EMAIL, emailId);
	}
	
	public static String getEmail(Context context) {
		// The user fields (email, username, user id, Facebook id, token) all fall back to null, so
		// each caller must null-check the result.
		return getString(context, SHARED_PREFERENCE_EMAIL, null);
	}
	
	public static void setUsername(Context context, String username) {		
		putString(context, SHARED_PREFERENCE_USERNAME, username);
	}
	
	public static String getUsername(Context context) {
		return getString(context, SHARED_PREFERENCE_USERNAME, null);
	}
	
	public static void setUserId(Context context, String username) {		
		putString(context, SHARED_PREFERENCE_USERID, username);
	}
	
	public static String getUserId(Context context) {
		return getString(context, SHARED_PREFERENCE_USERID, null);
	}
	
	public static void setFbUserId(Context context, String fBUserId) {		
		putString(context, SHARED_PREFERENCE_FBUSERID, fBUserId);
	}
	
	public static String getFbUserId(Context context) {
		return getString(context, SHARED_PREFERENCE_FBUSERID, null);
	}
	
	public static void setToken(Context context, String token) {
		putString(context, SHARED_PREFERENCE_TOKEN, token);
	}
	
	public static String getToken(Context context) {
		return getString(context, SHARED_PREFERENCE_TOKEN, null);
	}
	
	/**
	 * Login state depends only on the username: null or "" gives false, while "ann" gives true
	 * even if the token and user id are unset.
	 */
	public static boolean isLoggedIn(Context context) {
		String username = getUsername(context);
		if(username != null && username.length() > 0)
			return true;
		return false;
	}
	
	public static int getForumId(Context context) {
		// -1 rather than 0 is the fallback, so a stored forum id of 0 is not mistaken for the
		// fallback value.
		return getInt(context, SHARED_PREFERENCE_FORUMID, -1);
	}
	
	public static void setForumId(Context context, int forum_id) {
		putInt(context, SHARED_PREFERENCE_FORUMID, forum_id);
	}
	
	public static String getCurrentTheme(Context context, String aDefaultThemeName) {
		// The caller chooses the fallback, so the theme used when none is stored is decided at
		// each call site.
		return getString(context, SHARED_PREFERENCE_THEME_NAME, aDefaultThemeName);
	}
	
	public static void setCurrentTheme(Context aContext, String aThemeName) {
		putString(aContext, SHARED_PREFERENCE_THEME_NAME, aThemeName);
	}	
	
	/**
	 * Get whether or not the location warning has been shown to this user.  
	 * 
	 * @param aContext
	 * @return
	 */
	public static boolean isSeenLocationWarning(Context aContext) {
		return getBoolean(aContext, SHARED_PREFERENCE_LOCATION_WARNING, false);
	}
	
	/**
	 * Set whether or not the location warning has been shown.  
	 * 
	 * @param aContext
	 * @param aSeen
	 */
	public static void setSeenLocationWarning(Context aContext, boolean aSeen) {
		putBoolean(aContext, SHARED_PREFERENCE_LOCATION_WARNING, aSeen);
	}
	
	
	
}
