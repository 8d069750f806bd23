/*
 * Answers age-gate and account-type questions for one User and keeps its account flags in step
 * with per-user preferences. The constructor copies in stored flags when the user has none, then
 * wraps the user in UserAttributeUtils. Every flag query and setter below therefore reads and
 * writes that same User object. Setters that change a flag write the user's flags back to
 * preferences. hasShownAgeGate can itself update the birth date and the over-18 flag, and
 * shouldShowAgeGate reaches it through isFirstTimeUser.
 */
package com.midevan.community.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.midevan.community.model.User;
import com.midevan.community.model.UserAccountFlags;
import com.midevan.community.model.UserAttributeUtils;

import java.util.Date;

public class UserHelper {

    private static final String TAG = "QA :" + UserHelper.class.getSimpleName() + " ";
    private User mUser;
    private UserAttributeUtils mUserAccountFlagUtils;
    private UserAccountPreferences mUserPrefs;
    private Context mContext;

    public UserHelper(@NonNull User aUser, @NonNull Context aContext) {
        this.mUser = aUser;
        this.mContext = aContext;
        // Preferences are built before the flag check below because the fallback flags come from
        // them.
        this.mUserPrefs = new UserAccountPreferences(aUser, aContext);

        // Flags already on the user win. Stored flags are copied in only when the user carries
        // none, and this must happen before the flag helper wraps the user.
        if ((aUser.accountFlags == null) && mUserPrefs.hasAccountFlags()) {
            aUser.setAccountFlags(mUserPrefs.getUserAccountFlags());
        }

        this.mUserAccountFlagUtils = new UserAttributeUtils(aUser);
    }


    public boolean isLoggedIn(){
        // A null token and an empty token both count as logged out.
        return ((mUser != null) && (mUser.getToken() != null) && (mUser.getToken().length() > 0));
    }

    /**
     * Not a pure query. When the gate is reported as not shown but a birth date was stored
     * earlier, that date is re-applied, which recomputes the over-18 flag and saves the flags
     * before false is returned.
     */
    public boolean hasShownAgeGate() {
        AgeGateUtils gateUtils = new AgeGateUtils(mUser, mContext);
        boolean shownGate = gateUtils.hasShownAgeGate();

        if (!shownGate && mUserPrefs.hasUserBirthDate()) {
           updateBirthDate(new Date(mUserPrefs.getUserBirthDate()));
        }

        return shownGate;
    }

    private boolean isFirstTimeUser() {
        return (!isLoggedIn() && !hasShownAgeGate() && !isLegacyUser());
    }

    public boolean isLegacyUserBasedOnCreatedDate() {
        Date evalDate = mUserPrefs.getCreatedAtDate();

        return evalDate.before(AgeGateUtils.ageGateActivationDate());
    }


    public boolean isLegacyUser() {
        return mUserAccountFlagUtils.isFlagSet(UserAccountFlags.UserAccount_Legacy);
    }

    public boolean isPostGateUser() {
        return mUserAccountFlagUtils.isFlagSet(UserAccountFlags.UserAccount_Post_Age_Gate);
    }

    public static boolean legacyAccountType(Context aContext) {
        // Throwaway user with no token. Whether a legacy flag is seen depends on the constructor
        // copying stored flags into it.
        User abstractUser = new User();
        UserHelper abstractHelper = new UserHelper(abstractUser, aContext.getApplicationContext());
        return abstractHelper.isLegacyUser();
    }

    public static boolean postGateAccountType(Context aContext) {
        User abstractUser = new User();
        UserHelper abstractHelper = new UserHelper(abstractUser, aContext.getApplicationContext());
        return abstractHelper.isPostGateUser();
    }

    private boolean isUserOver18() {
        return mUserAccountFlagUtils.isFlagSet(UserAccountFlags.UserAccount_Over_18);
    }

    public boolean shouldShowAgeGate() {
        // Checks run in order and the first match hides the gate: legacy users, then first-time
        // users (logged out, gate not shown, not legacy), then users flagged over 18. For example,
        // a logged-in, non-legacy user whose flags lack over-18 gets true.
        boolean shouldShow = true;

        if(isLegacyUser()) {
            shouldShow = false;
        }else if (isFirstTimeUser()) {
            shouldShow = false;
        }else if (isUserOver18()) {
            shouldShow = false;
        }

        return shouldShow;
    }

    /**
     * Marks the user registered, applies the user's own birth date (skipped if that date is null)
     * and records the gate as shown.
     */
    public void updateAsGated() {
        this.setRegistered(true);
        updateBirthDate(mUser.getBirthDate());

        this.mUserPrefs.setGateShown(true);
    }

    public void setLegacyAccountType(boolean legacyUser) {
        // Preferences are rewritten only when the helper reports that the flag actually changed.
        // The log line below runs either way.
        if(mUserAccountFlagUtils.didSetUserAccountType(legacyUser)) {
            this.mUserPrefs.updateAccountFlags(mUser.getAccountFlags());
        }
        Log.d(TAG, String.format("LegacyAccountType() = %s : userId() = %d", mUser.getAccountFlags().toString(), mUser.getId()));
    }

    public void setRegistered(boolean registered) {
        if(mUserAccountFlagUtils.didSetRegistered(registered)) {
            this.mUserPrefs.updateAccountFlags(mUser.getAccountFlags());
        }
    }

    public void storeCreatedAtDate(Date createdAtDate) {
        long epochDate = createdAtDate.getTime();

        this.mUserPrefs.storeCreatedAtDate(epochDate);
    }

    public void updateBirthDate(Date birthDate) {
        // A null date leaves the flags and preferences untouched.
        if(birthDate != null) {
            boolean over18 = SlipDateUtils.dateIsOver18YearsAgo(birthDate);
            mUserAccountFlagUtils.setOver18(over18);
            this.mUserPrefs.setUserBirthDate(birthDate);
            this.mUserPrefs.updateAccountFlags(mUser.getAccountFlags());
        }
    }
}
