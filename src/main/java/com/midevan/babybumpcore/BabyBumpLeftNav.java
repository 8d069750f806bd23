/*
 * Left navigation drawer: it fills the header with the profile photo, the name stored under the
 * "mothersname" preference and a message-count badge, and supplies NavLeft with its layout,
 * selection drawables, button ids and scroll view id. When a button is picked, startActivity saves
 * its id in preferences and then opens the matching screen through SliderRelativeLayout. Users who
 * are not logged in are sent to a welcome screen when they pick messages or friends. Static
 * helpers mark a button as pressed, and isNavOn checks a content layout against the list of
 * layouts that host the slider.
 */
package com.midevan.babybumpcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.babybumpcore.activity.JournalActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesActivity;
import com.midevan.babybumpcore.activity.birth.BirthActivity;
import com.midevan.babybumpcore.activity.settings.Settings;
import com.midevan.babybumpcore.util.FileUtils;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.activity.CategorizedGroupsActivity;
import com.midevan.community.activity.MyMessagesActivity;
import com.midevan.community.activity.my_friends.MyFriendsActivity;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.util.Prefs;
import com.midevan.community.widget.NavLeft;
import com.midevan.community.widget.SliderRelativeLayout;

public class BabyBumpLeftNav extends NavLeft {
    public BabyBumpLeftNav(Activity aActivity) {
        // The profile button id is handed to NavLeft along with the activity.
        super(aActivity, R.id.lnv_profile);

        setUserPhoto(aActivity);

        // Must be set before setUserName below, which falls back to this string when the stored
        // name is missing or blank.
        mDefaultUsername = aActivity.getResources().getString(R.string.your_name);
        setUserName(Preferences.get(aActivity, "mothersname"));

        // A count of zero hides the badge at start.
        setMessageCount(0);
    }

    public void setMessageCount(int aCount) {
        View view = getView().findViewById(R.id.lnv_message_count);
        // Zero or negative counts hide the badge with INVISIBLE, which keeps its space in the
        // layout; a positive count such as 3 shows the badge and writes "3" into its text view.
        if (aCount <= 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            TextView textView = (TextView) getView().findViewById(R.id.lnv_message_count_text);
            textView.setText("" + aCount);
        }
    }

    public void setUserName(String aName) {
        // A null name, or one of only spaces such as "  ", is replaced by the default name read in
        // the constructor.
        if (aName == null || aName.trim().length() == 0) {
            aName = mDefaultUsername;
        }

        TextView textView = (TextView) getView().findViewById(R.id.lnv_user_name);
        textView.setText(aName);
    }

    /**
     * Works on any activity whose layout contains the name view and does nothing if that view is
     * absent; unlike the instance method, it applies no default for empty names.
     */
    public static void setUserName(Activity aActivity, String aName) {
        TextView textView = (TextView) aActivity.findViewById(R.id.lnv_user_name);
        if (textView != null) {
            textView.setText(aName);
        }
    }

    public void setUserPhoto(Context aContext) {
        ImageView imageView = (ImageView) getView().findViewById(R.id.lnv_user_photo);
        Bitmap photoBitmap = FileUtils.getProfilePhoto(aContext);
        // With no stored profile photo, the bundled default image is shown.
        if (photoBitmap == null) {
            imageView.setImageResource(R.drawable.profile_user_photo_default);
        } else {
            imageView.setImageBitmap(photoBitmap);
        }
    }

    @Override
    protected int getLayoutResId(Activity aActivity) {
        return R.layout.nav_left;
    }

    @Override
    protected int getButtonSelectedResId() {
        return R.drawable.lnv_selected;
    }

    @Override
    protected int getButtonUnselectedResId() {
        return R.drawable.lnv_unselected;
    }

    /**
     * Each of these twelve ids has a matching branch in startActivity below.
     */
    @Override
    protected int[] getButtonResIds() {
        return sButtonResIds;
    }

    @Override
    protected int getScrollResId() {
        return R.id.lnv_scroll;        
    }

    @Override
    protected void startActivity(Activity aActivity, int aResId) {
        // The id is saved first, so it is recorded even if no branch below matches it.
        Prefs.putInt(aActivity, LAST_PICKED_LEFT_NAV_RESOURCE_ID, aResId);

        // The checks are separate ifs rather than an else chain; each compares against a different
        // button id, so at most one screen is launched per call.
        if (R.id.lnv_profile == aResId) {
            SliderRelativeLayout.startActivity(aActivity, Main.class);
        }

        if (R.id.lnv_pregnancy_info == aResId) {
            SliderRelativeLayout.startActivity(aActivity, DayWeekInfoActivity.class);
        }

        if (R.id.lnv_groups == aResId) {
            SliderRelativeLayout.startActivity(aActivity, CategorizedGroupsActivity.class);
        }

        if (R.id.lnv_my_photos == aResId) {
            SliderRelativeLayout.startActivity(aActivity, Photos.class);
        }

        if (R.id.lnv_messages == aResId) {
            // Logged-in users go straight to messages; others get the welcome screen with a
            // bundle, under the key "LoginBundle", naming the messages screen and the explanatory
            // string.
            if (CommunitySharedPreferences.isLoggedIn(aActivity)) {
                SliderRelativeLayout.startActivity(aActivity, MyMessagesActivity.class);
            } else {
                Bundle loginBundle = WelcomeActivity.getBundle(MyMessagesActivity.class, R.string.must_be_logged_in_to_view_your_messages);
                SliderRelativeLayout.startActivity(aActivity, WelcomeActivity.class, "LoginBundle", loginBundle);
            }
        }

        if (R.id.lnv_friends == aResId) {
            // Same login gate as messages, with the friends screen and its own message.
            if (CommunitySharedPreferences.isLoggedIn(aActivity)) {
                SliderRelativeLayout.startActivity(aActivity, MyFriendsActivity.class);
            } else {
                Bundle loginBundle = WelcomeActivity.getBundle(MyFriendsActivity.class, R.string.must_be_logged_in_to_view_your_friends);
                SliderRelativeLayout.startActivity(aActivity, WelcomeActivity.class, "LoginBundle", loginBundle);
            }
        }

        if (R.id.lnv_journal == aResId) {
            SliderRelativeLayout.startActivity(aActivity, JournalActivity.class);
        }

        if (R.id.lnv_baby_names == aResId) {
            SliderRelativeLayout.startActivity(aActivity, BabyNamesActivity.class);
        }

        if (R.id.lnv_kick_counter == aResId) {
        	// An active kick-counting session reopens the counter; otherwise the history list is
        	// shown.
        	if(Kick.isActiveSession(aActivity))
        	{
        		SliderRelativeLayout.startActivity(aActivity, Kick.class);
        	}else
        	{
        		SliderRelativeLayout.startActivity(aActivity, KickHistory.class);        		
        	}

        }

        if (R.id.lnv_contraction == aResId) {
            SliderRelativeLayout.startActivity(aActivity, ContractionTracker.class);
        }

        if (R.id.lnv_birth_planning == aResId) {
            SliderRelativeLayout.startActivity(aActivity, BirthActivity.class);
        }

        if (R.id.lnv_settings == aResId) {
            SliderRelativeLayout.startActivity(aActivity, Settings.class);
        }
    }

    public static boolean isNavOn(int aContentViewResId, Intent intent) {
        // Passes the list of layouts that host the sliding navigation, so the caller's content
        // layout is matched against it.
        return isNavOn(sSliderLayoutResIds, aContentViewResId, intent);
    }

    /**
     * Static helpers take the activity whose button should be marked; the groups, messages and
     * friends variants below are instead instance overrides of NavLeft methods.
     */
    public static void setPressedProfile(Activity aActivity) {
        setPressed(aActivity, R.id.lnv_profile);
    }

    public static void setPressedPregnancy(Activity aActivity) {
        setPressed(aActivity, R.id.lnv_pregnancy_info);
    }

    @Override
    public void setPressedGroups(Activity aActivity) {
        setPressed(aActivity, R.id.lnv_groups);
    }

    @Override
    public void setPressedMyMessages(Activity aActivity) {
        setPressed(aActivity, R.id.lnv_messages);
    }

    @Override
    public void setPressedMyFriends(Activity aActivity) {
        setPressed(aActivity, R.id.lnv_friends);
    }

    public static void setPressedSettings(Activity aActivity) {
        setPressed(aActivity, R.id.lnv_settings);
    }

    public static void setPressedJournal(Activity aActivity) {
        setPressed(aActivity, R.id.lnv_journal);
    }

    // ^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v   CONSTANTS   ^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v //
    // ^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v   CONSTANTS   ^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v^v //

    /** Preference key of the last picked left nav resource id. */
    private static final String LAST_PICKED_LEFT_NAV_RESOURCE_ID = "LastPickedLeftNavResourceId";

    /** Each button resource id. */
    private static final int[] sButtonResIds = new int[] {
            R.id.lnv_profile, R.id.lnv_pregnancy_info, R.id.lnv_groups, R.id.lnv_my_photos, R.id.lnv_messages,
            R.id.lnv_friends, R.id.lnv_journal, R.id.lnv_baby_names, R.id.lnv_kick_counter, R.id.lnv_contraction,
            R.id.lnv_birth_planning, R.id.lnv_settings
    };

    /** The SliderRelativeLayout resources. */
    private static final int[] sSliderLayoutResIds = {
            R.layout.profile_main,
            R.layout.journalday, R.layout.journalmonth, R.layout.journalmonth_small,
            R.layout.baby_names,
            R.layout.kick, R.layout.kickhistory,
            R.layout.contractiontrack,
            R.layout.birth,
            R.layout.settings,
            R.layout.community_categorized_groups_activity,
            R.layout.community_mine_activity,
            R.layout.photos,
            R.layout.community_my_messages_activity,
            R.layout.community_my_friends_activity,
            R.layout.day_week_info,
            R.layout.journal
    };

    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^   CONSTANTS   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ //
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^   CONSTANTS   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ //

    private String mDefaultUsername;
}
