/*
 * Runs the startup work for each app open: it throttles repeat calls, counts launches, asks the
 * server for startup instructions, and acts on the reply. openedApp skips calls made within 60
 * seconds of the last accepted one, unless a forced update is still being evaluated and the
 * installed version has not moved past the version recorded for it. Accepted calls store the time,
 * bump the persisted "runCount" and send it, with any extra parameters and the last known
 * location, through ApiProxy.openedApp on a background task. On success it may record and show a
 * forced update screen, then shows either an interstitial ad or a once-per-title startup dialog.
 * Cross-call state lives in preferences: the last-call timestamp, the evaluating flag and
 * from-version, "runCount", and one shown-flag per message title.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.midevan.community.R;
import com.midevan.community.activity.InterstitialAdActivity;
import com.midevan.community.activity.force.GeneralForceActivity;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.InterstitialAd;
import com.midevan.community.model.response.OpenedAppResponse;
import com.midevan.community.task.ApiAsyncTask;

import java.util.Date;
import java.util.Map;

/**
 * Contains things that need to be done on the initial opened app call.
 * <p/>
 * Currently:
 * - Tracking number of launches
 * - Forced updates
 * - Interstitial ads
 * - Startup messages
 */
public class StartupMessageUtils {

    /**
     * Log tag for every error this class records.
     */
    private static final String TAG = StartupMessageUtils.class.getName();

    private static final String LAST_CALLED_OPENED_APP = "LastCalledOpenedApp";
    /**
     * 60,000 ms, so the ignore window is 60 seconds.
     */
    private static final long OPENED_APP_IGNORE_WINDOW_IN_MSECS = 60000;

    //Tracks if a forced update has been requested and is still being evaluated
    public static final String EVALUATING_FORCED_UPDATE = "ForceUpdateCurrentlyEvaluating";
    //While evaluating a forced update, the app version at the time the update was requested
    public static final String EVALUATING_FROM_VERSION = "ForceUpdateFromVersionToEvaluate";

    /**
     * Passing null extra parameters means the reply is always handled, since the do_not_increment
     * check is skipped on null.
     */
    public static void openedApp(final Context context) {
        openedApp(context, null);
    }

    public static void openedApp(final Context context, final Map<String, String> extraParams) {
        try {
            // The default of 0 means the very first call is always outside the window.
            long lastCalledOpenedApp = Prefs.getLong(context, LAST_CALLED_OPENED_APP, 0);
            long timeNowInMsecs = new Date().getTime();
            //ignore call since within window of cutoff, unless we are in forced update
            if (timeNowInMsecs - lastCalledOpenedApp < OPENED_APP_IGNORE_WINDOW_IN_MSECS) {
                // Inside the window, only a pending forced update lets the call go on; otherwise
                // it returns.
                if (Prefs.getBoolean(context, EVALUATING_FORCED_UPDATE, false)) {
                    String fromVersion = Prefs.getString(context, EVALUATING_FROM_VERSION, "0");
                    String currentFromVersion = "2";
                    try {
                        currentFromVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        //This shouldn't happen
                    }
                    // Lexicographic String comparison of version names; if the installed name
                    // sorts after the recorded one, the call is dropped, otherwise it falls
                    // through and asks the server again.
                    if (currentFromVersion.compareTo(fromVersion) > 0) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // Outside the window the evaluating flag is cleared, so a pending forced update
                // only bypasses the window within 60 seconds of the previous accepted call.
                Prefs.putBoolean(context, EVALUATING_FORCED_UPDATE, false);
            }
            // Stored before the request runs, so calls in the next 60 seconds are ignored even if
            // this request fails.
            Prefs.putLong(context, LAST_CALLED_OPENED_APP, timeNowInMsecs);

            // The value sent is the count before the increment: with 5 stored it sends 5 and
            // stores 6.
            final int launchCount = incLaunchCount(context);

            new ApiAsyncTask() {

                @Override
                protected ApiResponse doInBackground(Void... params) {
                    ApiResponse response = null;
                    try {
                        // Any error is logged and null is returned as the response.
                        response = ApiProxy.openedApp(launchCount, extraParams, LocationUtils.getLastKnownLocation(context));
                    } catch (Throwable t) {
                        Log.e(TAG, t.getMessage(), t);
                    }
                    return response;
                }

                @Override
                protected void onPostSuccess(Object aObject) {
                    try {
                        // The mere presence of the "do_not_increment" key skips all handling of
                        // the reply.
                        if (extraParams == null || !extraParams.containsKey("do_not_increment")) {
                            // A reply of another type throws ClassCastException here, which the
                            // outer catch logs.
                            OpenedAppResponse oar = (OpenedAppResponse) aObject;
                            // Stored on the reply so showStartupMessage can compare it with the
                            // minimum run count.
                            oar.setLaunchCount(launchCount);

                            if (shouldShowForceUpdate(oar.getMinimumVersionNumber(), context)) {
                                // The flag and the version recorded below let later openedApp
                                // calls inside the window keep asking the server until the
                                // installed version changes.
                                Prefs.putBoolean(context, EVALUATING_FORCED_UPDATE, true);
                                String currentFromVersion = "0";
                                try {
                                    currentFromVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    //This shouldn't happen
                                }
                                Prefs.putString(context, EVALUATING_FROM_VERSION, currentFromVersion);
                                // With no active activity the flag stays set but no screen is
                                // shown.
                                Activity forceActivity = ViewUtils.getActiveActivity();
                                if (forceActivity != null) {
                                    showForceUpdateMessage(forceActivity);
                                }
                            }

                            // An ad with a non-empty URL takes precedence; the startup message is
                            // only considered when there is no such ad.
                            if (oar.getInterstitialAd() != null && oar.getInterstitialAd().getUrl() != null && oar.getInterstitialAd().getUrl().length() > 0) {
                                showInterstitialAd(ViewUtils.getActiveActivity(), oar.getInterstitialAd());
                            } else {
                                showStartupMessage(ViewUtils.getActiveActivity(), oar);
                            }

                            // - native ad configuration
                            processAdConfig(ViewUtils.getActiveActivity(), oar);
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, t.getMessage(), t);
                    }
                }

            }.execute();
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
    }

    /**
     * Reads "runCount" (default 1), commits value + 1 synchronously and returns the old value: the
     * first launch returns 1 and stores 2; on any error it returns 1.
     */
    public static int incLaunchCount(Context context) {
        int i;
        try {
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
            i = sharedPreference.getInt("runCount", 1);
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putInt("runCount", i + 1);
            editor.commit();
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            i = 1;
        }
        return i;
    }

    /**
     * Returns the stored value without changing it, which is the number the next incLaunchCount
     * will return: after calls returning 1, 2 and 3 it gives 4.
     */
    public static int getLaunchCount(Context context) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        int i = sharedPreference.getInt("runCount", 1);
        return i;
    }


    /**
     * Shows the interstitialAd
     */
    protected static void showInterstitialAd(Context context, InterstitialAd interstitialAd) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // The ad is launched only if the "HasShown" + id flag is false and an activity is active.
        boolean hasShownInterstitialAdId = sharedPreference.getBoolean("HasShown" + interstitialAd.getId(), false);
        if (!hasShownInterstitialAdId && ViewUtils.getActiveActivity() != null) {
            InterstitialAdActivity.callInterstitialAdActivity(context, interstitialAd);
        }
    }

    //Returns true if it should force an update
    protected static boolean shouldShowForceUpdate(String versionProvided, Context context) {
        // Returns false when the package info can't be read.
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String myVersionName;
        try {
            myVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Both version strings need at least three dot-separated integers; fewer parts or
        // non-numbers throw here, and extra parts such as a fourth are ignored.
        String[] splitVersionString = versionProvided.split("\\.");
        int majorVersionReq = Integer.parseInt(splitVersionString[0]);
        int minorVersionReq = Integer.parseInt(splitVersionString[1]);
        int patchVersionReq = Integer.parseInt(splitVersionString[2]);

        String[] bundleVersion = myVersionName.split("\\.");
        int majorBundleVersion = Integer.parseInt(bundleVersion[0]);
        int minorBundleVersion = Integer.parseInt(bundleVersion[1]);
        int patchBundleVersion = Integer.parseInt(bundleVersion[2]);

        boolean majorRequired = majorVersionReq > majorBundleVersion;
        boolean majorMatches = majorVersionReq == majorBundleVersion;
        boolean minorRequired = minorVersionReq > minorBundleVersion;
        boolean minorMatches = minorVersionReq == minorBundleVersion;
        boolean patchRequired = patchVersionReq > patchBundleVersion;

        // Example: required 2.1.0 against installed 2.0.9 gives major equal and minor 1 > 0, so
        // true; required 2.0.5 against 2.1.0 gives minor 0 < 1, so false.
        return (majorRequired ? true : (majorMatches && minorRequired) ? true : (majorMatches && minorMatches && patchRequired));
    }

    protected static void showForceUpdateMessage(Activity activeActivity) {
        Intent i = new Intent(activeActivity, GeneralForceActivity.class);
        // Starts the force screen with clear-top and a forceUpdate extra, then finishes the
        // current activity so the user can't return to it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("forceUpdate", true);
        activeActivity.startActivity(i);
        activeActivity.finish();
    }

    protected static void showStartupMessage(final Context context, final OpenedAppResponse oar) {
        try {
            // A positive minimum run count holds the message back: minimum 3 with launch count 2
            // returns early; 0 or less turns the check off.
            if (oar.getMinimumRuns() > 0
                    && oar.getLaunchCount() < oar.getMinimumRuns()) {
                return;
            }

            if (oar.getMessageText() == null || oar.getMessageTitle() == null) {
                return;
            }

            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
            // The message title is the preference key, so each distinct title is shown at most
            // once, and a later message reusing a title is never shown.
            boolean hasShownMessage = sharedPreference.getBoolean(oar.getMessageTitle(), false);
            if (!hasShownMessage && ViewUtils.getActiveActivity() != null) {
                // The flag is committed before the delayed dialog, so the message is not retried
                // if no activity is there a second later.
                SharedPreferences.Editor editor = sharedPreference.edit();
                editor.putBoolean(oar.getMessageTitle(), true);
                editor.commit();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The active activity is fetched again when the delay ends, since it may
                        // have changed or be finishing.
                        Activity dialogActivity = ViewUtils.getActiveActivity();
                        if (dialogActivity == null || dialogActivity.isFinishing()) {
                            return;
                        }
                        AlertDialog.Builder alert = Utils.getAlertDialogBuilder(dialogActivity);
                        alert.setTitle(oar.getMessageTitle()).setMessage(oar.getMessageText())
                                .setNeutralButton(R.string.ok, null);

                        //If there is an alt button provide it
                        if (oar.getAltButtonText() != null && oar.getAltButtonLink() != null) {
                            alert.setPositiveButton(oar.getAltButtonText(),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            try {
                                                // Opens the link with ACTION_VIEW through the
                                                // context passed in; any failure, such as no app to
                                                // handle it, is only logged.
                                                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oar.getAltButtonLink()));
                                                context.startActivity(urlIntent);
                                            } catch (Throwable e) {
                                                Log.e(TAG, e.getMessage(), e);
                                            }
                                        }
                                    });
                        }
                        alert.show();
                    }
                }, 1000L);
            }

        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    protected static void processAdConfig(final Context context, final OpenedAppResponse oar) {
    }

}
