package com.midevan.community.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.midevan.community.activity.coreg.CoRegActivity;
import com.midevan.community.model.CommunitySharedPreferences;

/**
 * Terms of Use utilities (used for displaying the TOS)
 */
public class CoRegUtils {

	private static final String TAG = com.midevan.community.util.TermsOfUseUtils.class.getName();
	public static final String HONEST_HOME_URL = "http://www.honest.com/";
	public static final String HONEST_HOME_URL_SECURE = "https://www.honest.com/";
	public static final String COREG_URL_TERMS_OF_SERVICE = "coreg/tos";
	public static final String COREG_URL_JOINED_HONEST = "coreg/welcome";
	public static final String HAS_ACCEPTED_NEW_TERMS_OF_USE = "hasAcceptedNewTermsOfUse";

	private static Runnable mPostRunnable = null;

	/**
	 * Show the Terms of Use agreement screen if necessary.  Returns true if the screen is shown; false otherwise
	 * @param activity
	 */
	public static boolean showCoRegPopupIfRequired(Activity activity, Runnable postRunnable) {
		boolean acceptedNewTerms = false;
		if (userNeedsToAcceptTOS(activity)) {
			// Only one pending runnable is kept; a later call that shows the screen replaces it.
			mPostRunnable = postRunnable;    // Store runnable to be run after confirming ToU
			// This finishes the calling activity, so a caller that gets true should stop working
			// with it.
			showCoRegPopup(activity);
			acceptedNewTerms = true;
		}
		return acceptedNewTerms;
	}

	/** Determine if the user needs to accept new terms */
	public static boolean userNeedsToAcceptTOS(Activity activity) {
		boolean needsToAcceptTerms = false;
		try {
			boolean alreadyShowedTOS = CommunitySharedPreferences.getBoolean(activity.getApplicationContext(), HAS_ACCEPTED_NEW_TERMS_OF_USE, false);
			if (!alreadyShowedTOS) {
				// Don't show the ToU for new users in the their first run.
				// Just mark them as having accepted the ToU
				int numberOfRuns = AppRaterUtils.getNumberOfRuns(activity.getApplicationContext());
				Log.e(TAG, "CoRegUtils NUMBER OF RUNS is: " + numberOfRuns);
				// A run count of zero marks a fresh install. Setting the flag here means the
				// screen never appears for it unless resetHasAcceptedTOS clears the flag.
				if (numberOfRuns == 0) {
					CommunitySharedPreferences.putBoolean(activity.getApplicationContext(), HAS_ACCEPTED_NEW_TERMS_OF_USE, true);
				} else {
					needsToAcceptTerms = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			// If the preference or run count can't be read, the screen is shown rather than
			// skipped.
			needsToAcceptTerms = true;
		}
		return needsToAcceptTerms;
	}

	/** User accepted the Terms of Use and we want to mark that in the shared prefs */
	public static void markHasAcceptedTOS(Activity activity) {
		try {
			CommunitySharedPreferences.putBoolean(activity.getApplicationContext(), HAS_ACCEPTED_NEW_TERMS_OF_USE, true);
			// The flag is written first, so it is already set when the stored runnable runs.
			hasFinishedWithNewTOS(activity);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * User either accepted the Terms of Use or proceeded straight to the Honest home page.
	 * Both cases should mark them as a user that has accepted the Terms of Use, and launch a Honest Home browser activity
	 * @param activity
	 */
	public static void showHonestHomeAndMarkHasAcceptedTOS(Activity activity) {
		markHasAcceptedTOS(activity);
		// markHasAcceptedTOS has already finished the activity when the browser is started.
		showHonestHome(activity);
	}

	/** Show the Honest.com home page in the default browser */
	public static void showHonestHome(Activity activity) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(HONEST_HOME_URL_SECURE));
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// NEW_TASK with MULTIPLE_TASK opens the browser in a task of its own. NO_HISTORY drops it
		// once the user leaves it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		activity.startActivity(i);
	}
	

	/** View the given url in the browser */
	public static void showLinkInExternalBrowser(Activity activity, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		activity.startActivity(i);
	}

	/** Reset the flagged value of terms of use */
	public static void resetHasAcceptedTOS(Activity activity) {
		try {
			CommunitySharedPreferences.putBoolean(activity.getApplicationContext(), HAS_ACCEPTED_NEW_TERMS_OF_USE, false);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/** Use has finished with the new TOS (they accepted, or not, but they've gotten to the home view in the app) */
	public static void hasFinishedWithNewTOS(Activity activity) {
		if (mPostRunnable != null) {
			// The runnable runs before the activity finishes.
			mPostRunnable.run();
			mPostRunnable = null;    // ensure we don't run this runnable more than once
		}
		activity.finish();
	}

	public static void showCoRegPopup(Activity activity){
		Intent i = new Intent(activity, CoRegActivity.class);
		// Activities above an existing CoRegActivity in the task are closed rather than stacked
		// under a new copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		activity.finish();
	}
	
	public static String getWelcomeURL(Activity activity) {
		String resultURL = SlipConfig.getBaseServerURL() + COREG_URL_JOINED_HONEST;
		// overlay=1 always comes first, so every later parameter can begin with "&".
		resultURL += "?overlay=1"; // Apply standard query string params for the app		
		if (CommunitySharedPreferences.isLoggedIn(activity)) {
			resultURL += "&flow=registered&logged_in=true";
			String token = CommunitySharedPreferences.getToken(activity.getApplicationContext());
			// Logged in gives e.g.
			// ".../coreg/welcome?overlay=1&flow=registered&logged_in=true&token=<token>".
			resultURL += "&token="+token;
		}
		else {
			resultURL += "&flow=new"; 
		}
		return resultURL;
	}
	
	/**
	 * Built the same way as getWelcomeURL; only the path differs.
	 */
	public static String getTOSURL(Activity activity) {
		String resultURL = SlipConfig.getBaseServerURL() + COREG_URL_TERMS_OF_SERVICE;
		resultURL += "?overlay=1"; // Apply standard query string params for the app		
		if (CommunitySharedPreferences.isLoggedIn(activity)) {
			resultURL += "&flow=registered&logged_in=true";
			String token = CommunitySharedPreferences.getToken(activity.getApplicationContext());
			resultURL += "&token="+token;
		}
		else {
			resultURL += "&flow=new"; 
		}
		return resultURL;
	}
}
