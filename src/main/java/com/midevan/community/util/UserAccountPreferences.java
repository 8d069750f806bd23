/*
 * Reads and writes one user's stored values in a preferences file named after that user's numeric
 * id: birth date, creation date and account flags. A second, app-wide file named after the package
 * holds whether the gate was shown. Each access opens the file again; some writes use commit,
 * which is synchronous, and others apply, which is asynchronous.
 */
package com.midevan.community.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.midevan.community.model.User;
import com.midevan.community.model.UserAccountFlags;

import java.util.Date;
import java.util.Map;

final class UserAccountPreferences {

    private User mUser;
    private Context mContext;

    private static final String TAG = "QA :UserAccountPrefs:";
    private static final String USER_PREFERENCES_CREATED_DATE = "UserCreatedDate";

    public static final String USER_PREFERENCES_BIRTH_DATE = "UserBirthDate";
    private static final String USER_PREFERENCES_ACCOUNT_FLAGS = "AccountFlags";
    private static final String APP_PREFERENCES_SHOWN_GATE = "ShownGate";

    UserAccountPreferences(@NonNull User user, @NonNull Context context) {
        mUser = user;
        mContext = context;
    }

    private SharedPreferences userPreferences() {
        // Example: a user with id 42 gets the file "42", which keeps each user's values apart.
        return mContext.getSharedPreferences(userID(), Context.MODE_PRIVATE);
    }

    private SharedPreferences appPreferences() {
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    private String userID() {
        int id = mUser.getId();
        return String.valueOf(id);
    }

    // ============
    // start date birth
    // ============
    long getUserBirthDate() {
        // With no stored birth date it returns the current time, so callers use hasUserBirthDate
        // to tell the cases apart.
        long defaultDate = new Date().getTime();
        return userPreferences().getLong(USER_PREFERENCES_BIRTH_DATE, defaultDate);
    }

    public boolean hasUserBirthDate() {
        return userPreferences().contains(USER_PREFERENCES_BIRTH_DATE);
    }

    void setUserBirthDate(Date birthDate) {
        // Write-once: a birth date that is already stored is never replaced.
        if(!isValidValue(USER_PREFERENCES_BIRTH_DATE)) {
            SharedPreferences.Editor editor = userPreferences().edit();
            editor.putLong(USER_PREFERENCES_BIRTH_DATE, birthDate.getTime());
            editor.apply();
        }
    }

    public boolean isValidValue(String key){
        // Checks only that the key is present, not what its value is.
        return userPreferences().contains(key);
    }
    // ============
    // end date birth
    // ============

    // ============
    // Start date created
    // ============
    public Date getCreatedAtDate(){
        // As with the birth date, a missing creation date comes back as the current time.
        long defaultStore = new Date().getTime();
        long storedDate = userPreferences().getLong(USER_PREFERENCES_CREATED_DATE, defaultStore);
        return new Date(storedDate);
    }

    public void storeCreatedAtDate(long date){
        SharedPreferences.Editor editor = userPreferences().edit();
        editor.putLong(USER_PREFERENCES_CREATED_DATE, date);
        editor.commit();
    }

    boolean hasShownGate() {
        return appPreferences().getBoolean(APP_PREFERENCES_SHOWN_GATE, false);
    }

    /**
     * Unlike hasShownGate, this tells a stored false apart from a flag that was never set.
     */
    public boolean containsGatedKey() {
        Map<String, ?> appPrefs = appPreferences().getAll();
        return appPrefs.containsKey(APP_PREFERENCES_SHOWN_GATE);
    }

    public void setGateShown(boolean gateShown){
        SharedPreferences.Editor editor = appPreferences().edit();
        editor.putBoolean(APP_PREFERENCES_SHOWN_GATE, gateShown);
        editor.commit();
    }


    UserAccountFlags getUserAccountFlags() {
        // A missing value is read as 0 before UserAccountFlags.forValue converts it.
        return UserAccountFlags.forValue(userPreferences().getInt(USER_PREFERENCES_ACCOUNT_FLAGS, 0));
    }

    boolean hasAccountFlags() {
        return userPreferences().contains(USER_PREFERENCES_ACCOUNT_FLAGS);
    }

    void updateAccountFlags(UserAccountFlags flags) {
        SharedPreferences.Editor editor = userPreferences().edit();
        editor.putInt(USER_PREFERENCES_ACCOUNT_FLAGS, flags.integer());
        editor.apply();
    }
}
