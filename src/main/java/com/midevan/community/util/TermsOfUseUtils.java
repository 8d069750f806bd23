/*
 * Shows the terms of service and the privacy policy in full-screen popup dialogs that load server
 * pages, and keeps a flag recording agreement to the terms.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.widget.CustomPopupDialog;

public class TermsOfUseUtils {

    private static final String TAG = TermsOfUseUtils.class.getName();

    public static final String SHOWED_TERMS_OF_USE = "showedTermsOfUse";

    /**
     * Showing the terms does not set the flag; only agreedToTermsOfUse does, so the popup returns
     * on each call until then. Any exception here is dropped without logging.
     */
    public static void showTermsOfUseIfNeverViewed(Activity activity){
        try{
            //Check whether the TOS popup was already shown
            boolean alreadyShowedTOS = CommunitySharedPreferences.getBoolean(activity.getApplicationContext(),SHOWED_TERMS_OF_USE,false);
            //Show the TOS if hasn't ever viewed it
            if (!alreadyShowedTOS) showTermsOfUse(activity);
        } catch (Exception e) {
        }
    }

    public static void showTermsOfUse(Activity activity){
        try{
            // The terms page uses the base server URL, while the privacy page uses the secure base
            // URL.
            CustomPopupDialog tosPopup = new CustomPopupDialog(activity, "Terms of Service", "I Agree", SlipConfig.getBaseServerURL() + "tos_mobile?device_type=android", null);
            tosPopup.show();
            // Sized after show() so the popup window fills the screen.
            tosPopup.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void showPrivacyPolicy(Activity activity) {
        try{
            CustomPopupDialog privacyPopup = new CustomPopupDialog(activity, "Privacy Policy", "I Agree", SlipConfig.getSecureBaseServerURL() + "privacy_mobile?device_type=android", null);
            privacyPopup.show();
            privacyPopup.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void agreedToTermsOfUse(Activity activity){
        try{
            CommunitySharedPreferences.putBoolean(activity.getApplicationContext(),SHOWED_TERMS_OF_USE,true);
        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
