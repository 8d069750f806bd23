/*
 * Decides whether a logged-out user must see the age gate, and sends them to it. shouldShowAgeGate
 * returns false for logged-in users and before a fixed activation date; otherwise it defers to
 * UserHelper. presentGate marks the user as gated and replaces the current activity with the gate
 * screen. hasShownAgeGate reads the stored gate flag and clears it, logging an analytics event,
 * once SlipDateUtils reports that the stored birth date is over 18 years ago.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.midevan.community.activity.force.GeneralForceActivity;
import com.midevan.community.model.User;

import java.util.Date;

public class AgeGateUtils {
    private User mUser;
    private Context mContext;
    private UserHelper mUserHelper;
    private UserAccountPreferences mUserPrefs;

    public AgeGateUtils(@NonNull User user, @NonNull Context aContext) {
        mUser = user;
        mContext = aContext;
        mUserHelper = new UserHelper(mUser, mContext);
        mUserPrefs = new UserAccountPreferences(mUser, mContext);
    }

    private static boolean afterActivationDate() {
        Date today = new Date();
        // Date.compareTo returns only -1, 0 or 1, so == 1 means today is strictly after the
        // activation instant. At that exact instant the gate stays off.
        return today.compareTo(ageGateActivationDate()) == 1; // today occurs after ageGateDate
    }

    public static Date ageGateActivationDate() {
        return new Date(1497312000000L); //Tue, 13 Jun 2017 00:00:00 GMT
    }

    public boolean shouldShowAgeGate() {
        if (mUserHelper.isLoggedIn() || !afterActivationDate()) { return false; }

        // A user already gated stays gated, without asking UserHelper's shouldShowAgeGate again.
        if (mUserHelper.hasShownAgeGate()) { return true; }

        return mUserHelper.shouldShowAgeGate();
    }

    public void presentGate(Activity anActivity) {
        // The user is marked as gated before the screen changes, so the next check sees them as
        // gated.
        mUserHelper.updateAsGated();

        Intent ageGateIntent = new Intent(anActivity.getApplicationContext(), GeneralForceActivity.class);
        ageGateIntent.putExtra("forceAgeGate", true);
        ageGateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        anActivity.startActivity(ageGateIntent);
        // Finishing closes the calling screen once the gate activity has been started.
        anActivity.finish();
    }

    public boolean hasShownAgeGate() {
        boolean shownGate = mUserPrefs.hasShownGate();

        if (shownGate && mUserPrefs.hasUserBirthDate()) {
            long epochBirthDate = mUserPrefs.getUserBirthDate();

            boolean userIsOver18 = SlipDateUtils.dateIsOver18YearsAgo(new Date(epochBirthDate));
            if (userIsOver18) {
                // This branch runs only while the stored flag is true, so the flag is cleared and
                // the event is logged once per set flag.
                mUserPrefs.setGateShown(false);
                shownGate = false;
                AnalyticsUtils.logEvent(AnalyticsUtils.EVENT_POST_GATE_TURNS_18);
            }
        }

        return shownGate;
    }
}
