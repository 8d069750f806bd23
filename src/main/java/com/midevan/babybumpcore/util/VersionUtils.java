/*
 * Works out whether the app is running as the free edition and records an in-app upgrade to pro.
 * It also shows version-history dialogs for either edition. The edition check compares the
 * manifest's Application class name against the free build's class. The upgrade state lives in two
 * boolean preferences: upgradeToPro writes both, and hasUpgradedToPro reads them back.
 * isFreeVersion returns false on the free build only after upgradeToPro has run on that install.
 * The two history methods only build a fixed text and show it in a dialog.
 */
package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.midevan.babybumpcore.R;
import com.midevan.community.util.DeviceUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.Utils;

public class VersionUtils {

	// Returns true if running the Free version of BabyBump
	public static boolean isFreeVersionSimpleCheck(Context appContext) {
		// ApplicationInfo.className holds the fully qualified Application subclass named in the
		// manifest, so only the free build matches. Unlike isFreeVersion, this ignores any in-app
		// upgrade and stays true on the free build after upgradeToPro.
		return appContext.getApplicationInfo().className.equals("com.midevan.babybumpfree.BabyBumpFreeApplication");
	}
	
	// Returns true if running the Free version of BabyBump and has not previously done an in-app upgrade to Pro
	public static boolean isFreeVersion(Context appContext) {
		// The && short-circuits. On a build whose Application class is not the free one, the
		// result is false without reading preferences. On the free build, the result flips to
		// false once either upgrade flag is set.
		return appContext.getApplicationInfo().className.equals("com.midevan.babybumpfree.BabyBumpFreeApplication") && !hasUpgradedToPro(appContext);
	}

	// Sets the appropriate flags in shared prefs for running the Pro version
	public static void upgradeToPro(final Activity aActivity, Context appContext) {
		
		// Both flags are written, and hasUpgradedToPro accepts either one. The first key is
		// derived from the device id at the time of the call, and the second is a constant. So the
		// upgrade still reads as done if the derived key later comes out different.
		Prefs.putBoolean(appContext, proVersionPrefsKey(appContext), true);
		Prefs.putBoolean(appContext, proVersionPrefsKey2(appContext), true);

		// The info dialog opens only after both flags are stored. The upgrade therefore holds even
		// if the user never taps the button.
		Utils.ThemeAlertDialog.showInfo(aActivity, R.string.after_upgrading, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping the dialog's button moves the activity to its profile tab. aActivity is
				// declared final so this anonymous listener can capture it.
				BabyBumpViewUtils.switchToProfileTab(aActivity);
			}
		});
	}

	// Returns true if the version has been upgrade to BabyBump Pro
	private static boolean hasUpgradedToPro(Context appContext) {
		// The device-derived key is checked first, passing false as the default. The constant key
		// is read only when the first gives false, so either flag alone is enough.
		boolean hasUpgraded = Prefs.getBoolean(appContext, proVersionPrefsKey(appContext), false);
		if (!hasUpgraded) {
			hasUpgraded = Prefs.getBoolean(appContext, proVersionPrefsKey2(appContext), false);
		}
		return hasUpgraded;
	}
	
	private static String proVersionPrefsKey(Context appContext) {
		// replaceAll treats "a" as a regular expression, but it matches just the literal lowercase
		// letter. Uppercase "A" and other characters are kept. For a device id of "a1fa", the key
		// is "b1fb_pro". The key is recomputed from the device id on every call, so reader and
		// writer agree only while that id stays the same.
		return DeviceUtils.getDeviceId(appContext).replaceAll("a", "b")+"_pro";
	}
	
	private static String proVersionPrefsKey2(Context appContext) {
		// Ignores its context and returns the same key on every device. This fixed key is the
		// fallback flag that does not depend on the device id.
		return "YearOfTheDragon";
	}
	
	/**
	 * Show a dialog containing the app version history.
	 * 
	 * @param context
	 *        Context in which the dialog will be launched.
	 */
	public static void showFreeVersionInfo(Context context) {
		// The message is built newest version first. Every entry after the leading note starts
		// with an empty line, followed by a "version:" line and lines starting with " - ". New
		// entries go directly after the note to keep that order.
		StringBuilder versionHistory = new StringBuilder();
		// The storage note always comes first, ahead of every version entry, in both the free and
		// pro histories.
		versionHistory.append("NOTE: If you install the app on your SD Card, the home screen widget will disappear whenever you plug your phone into your computer via USB and you will have to press and hold on the widget, drag it to the trash and re-add it.  This is an Android limitation.  If you use the home screen widget, it is recommended that you install the app on your phone's internal storage instead of on the SD Card.  You can control where apps are stored by going to Settings / Appications / Manage Applications on your device.\n");

		// Each entry begins with its own blank-line append rather than ending with one. This keeps
		// the spacing even from the note down to the last entry.
		versionHistory.append("\n");
		versionHistory.append("5.9.3:\n");
		versionHistory.append(" - Fixed ability to invite users to groups\n");
		versionHistory.append(" - Fixed ability to edit user profile settings on tablets\n");

		versionHistory.append("\n");
		versionHistory.append("5.9.2:\n");
		// This item appears only in the free history. The pro history's 5.9.2 entry leaves it out
		// and keeps the other two lines.
		versionHistory.append(" - Fixed upgrade link to the Pro version\n");
		versionHistory.append(" - Fixed crash when editing your notification preferences\n");
		versionHistory.append(" - Updated some of the daily information\n");

		versionHistory.append("\n");
		versionHistory.append("5.9.1:\n");
		versionHistory.append(" - Fixed weekly bump photos\n");

		versionHistory.append("\n");
		versionHistory.append("5.9.0:\n");
		versionHistory.append(" - Cloud Backups! In addition to SD card backups, you can now go to Settings / Backups and backup your data to our cloud servers. This is more reliable than SD backups and recommended. If you are logged in, you can auto-backup your data each time the app starts!\n");

		versionHistory.append("\n");
		versionHistory.append("5.2.0:\n");
		versionHistory.append(" - Fixed adding weekly photos and ability to pick photos from Picasa in the device library\n");
		versionHistory.append(" - Improved Facebook integration\n");
		versionHistory.append(" - Fixed SD Card Backups\n");
		
		versionHistory.append("\n");
		versionHistory.append("5.0:\n");
		versionHistory.append(" - New profile screen that shows off your weekly belly photos and gives you a hint at your current info\n");
		versionHistory.append(" - New left slider navigation so you can easily get to all areas of BabyBump quickly\n");
		versionHistory.append(" - All new storefront (US Only)\n");
		
		versionHistory.append("\n");
		versionHistory.append("4.0:\n");
		versionHistory.append(" - All new community features, including ability to create your own groups, photos, and polls!\n");

		versionHistory.append("\n");
		versionHistory.append("3.2:\n");
		versionHistory.append(" - Fixed ability to add photos from library on NOOK Color\n");
		versionHistory.append(" - Fixed black scrolling in baby names on some devices\n");
		versionHistory.append(" - Fixed missing day 7 in calendar on HTC Sensation\n");

		versionHistory.append("\n");
		versionHistory.append("3.1.6:\n");
		versionHistory.append(" - Fixed crashes in weekly info\n");
		// In Java source "\\n" is a backslash followed by n, so the dialog shows those two
		// characters literally. The trailing "\n" is the real line break.
		versionHistory.append(" - Fixed extra \\n characters from appearing in new posts\n");
		versionHistory.append(" - Now shows 'Due Date' instead of 'Delivery Date' on due date and 'Past Due Date' when past due date\n");
		
		versionHistory.append("\n");
		versionHistory.append("3.1.5:\n");
		versionHistory.append(" - Fixed some errors some users experienced on startup\n");
		versionHistory.append(" - The widget now respects the Current/Completed weekly info settings\n");

		versionHistory.append("\n");
		versionHistory.append("3.1.4:\n");
		versionHistory.append(" - Access the community on your desktop or laptop at http://community-site.example where you can create your own private, public, or secret groups!\n");
		versionHistory.append(" - Add private or secret groups as favorites on the web and access them in the mobile app on the Mine page.\n");

		versionHistory.append("\n");
		versionHistory.append("3.1.0:\n");
		// The free history stops at 3.1.0, and its entry is a welcome text. The pro history's
		// 3.1.0 entry lists backup and post-editing changes instead.
		versionHistory.append(" - Welcome to the Free version of BabyBump!  With BabyBump, you can learn about and track your pregnancy and make new friends who share the same experience.\n");
		versionHistory.append(" - We invite you to explore the Info section to learn about your pregnancy.\n");
		versionHistory.append(" - Record your weight and waist measurements, as well as your feelings in cravings using the Journal.\n");
		versionHistory.append(" - Add belly photos each week to create a swipeable slideshow of your progress.\n");
		versionHistory.append(" - Make new friends in our active and supportive Community organized by groups.\n");
		versionHistory.append(" - When you are ready, upgrade to BabyBump Pro which offers over 24,000 Baby Names, a Contraction Tracker, Kick Counter, a Birth section with a birth video and sections where you can create a list of Newborn Essentials to buy as well as create a Birth Plan, and more!\n");
		
		// StringBuilder is a CharSequence, so setMessage takes it directly without toString.
		// AlertDialog.Builder needs a context that can host a window, such as an Activity. The
		// neutral button's listener does nothing, and the dialog closes through the button's
		// default dismiss behaviour.
		AlertDialog alert = new AlertDialog.Builder(context).setTitle("Version History").setMessage(versionHistory).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				// Do nothing
			}
		}).create();
		// show() displays the dialog without blocking. The method returns right away and nothing
		// waits for the button press.
		alert.show();
	}
	
	/**
	 * Show a dialog containing the app version history.
	 * 
	 * @param context
	 *        Context in which the dialog will be launched.
	 */
	public static void showProVersionInfo(Context context) {
		// Built like the free history, but it adds the 6.x entries above 5.9.3 and continues past
		// 3.1.0 down to 1.0.0. Some shared entries differ in wording, so edits to one history are
		// not copied into the other.
		StringBuilder versionHistory = new StringBuilder();
		versionHistory.append("NOTE: If you install the app on your SD Card, the home screen widget will disappear whenever you plug your phone into your computer via USB and you will have to press and hold on the widget, drag it to the trash and re-add it.  This is an Android limitation.  If you use the home screen widget, it is recommended that you install the app on your phone's internal storage instead of on the SD Card.  You can control where apps are stored by going to Settings / Appications / Manage Applications on your device.\n");

		versionHistory.append("\n");
		versionHistory.append("6.2.0:\n");
		versionHistory.append(" - You can now see a user's posts, comments, and friends on their user profile page in the community.\n");
		versionHistory.append(" - Badge icons will show after usernames in the community for users that have earned them.\n");

		versionHistory.append("\n");
		versionHistory.append("6.1.5:\n");
		versionHistory.append(" - Fixed notifications.\n");
		versionHistory.append(" - Fixed ability to share to Facebook.\n");
		versionHistory.append(" - If you joined or favorited more than 25 groups, you can now see them all on your Mine page.\n");

		versionHistory.append("\n");
		versionHistory.append("6.1.3:\n");
		versionHistory.append(" - You can now tap on links in posts to open the corresponding web page.\n");

		versionHistory.append("\n");
		versionHistory.append("6.1.0:\n");
		versionHistory.append(" - BabyBump themes are now available! Go to Settings -> Themes to pick another color!\n");

		versionHistory.append("\n");
		versionHistory.append("6.0.0:\n");
		versionHistory.append(" - BabyBump has been redesigned for Android Lollipop!\n");
		// Everything from this entry down is shown to pro users. The free history has no 6.x
		// entries at all.
		versionHistory.append(" - BabyBump Pro is now available to all users free of charge!\n");
		
		versionHistory.append("\n");
		versionHistory.append("5.9.3:\n");
		versionHistory.append(" - Fixed ability to invite users to groups\n");
		versionHistory.append(" - Fixed ability to edit user profile settings on tablets\n");

		versionHistory.append("\n");
		versionHistory.append("5.9.2:\n");
		versionHistory.append(" - Fixed crash when editing your notification preferences\n");
		versionHistory.append(" - Updated some of the daily information\n");

		versionHistory.append("\n");
		versionHistory.append("5.9.1:\n");
		versionHistory.append(" - Fixed weekly bump photos\n");

		versionHistory.append("\n");
		versionHistory.append("5.9.0:\n");
		versionHistory.append(" - Cloud Backups! In addition to SD card backups, you can now go to Settings / Backups and backup your data to our cloud servers. This is more reliable than SD backups and recommended. If you are logged in, you can auto-backup your data each time the app starts!\n");

		versionHistory.append("\n");
		versionHistory.append("5.2.0:\n");
		versionHistory.append(" - Fixed adding weekly photos and ability to pick photos from Picasa in the device library\n");
		versionHistory.append(" - Improved Facebook integration\n");
		versionHistory.append(" - Fixed SD Card Backups\n");
		
		versionHistory.append("\n");
		versionHistory.append("5.0:\n");
		versionHistory.append(" - New profile screen that shows off your weekly belly photos and gives you a hint at your current info\n");
		versionHistory.append(" - New left slider navigation so you can easily get to all areas of BabyBump quickly\n");
		versionHistory.append(" - All new storefront (US Only)\n");
		
		versionHistory.append("\n");
		versionHistory.append("4.0:\n");
		versionHistory.append(" - All new community features, including ability to create your own groups, photos, and polls!\n");

		versionHistory.append("\n");
		versionHistory.append("3.2:\n");
		versionHistory.append(" - Fixed ability to add photos from library on NOOK Color\n");
		versionHistory.append(" - Fixed black scrolling in baby names on some devices\n");
		versionHistory.append(" - Fixed missing day 7 in calendar on HTC Sensation\n");

		versionHistory.append("\n");
		versionHistory.append("3.1.6:\n");
		versionHistory.append(" - Fixed crashes in weekly info\n");
		versionHistory.append(" - Fixed extra \\n characters from appearing in new posts\n");
		versionHistory.append(" - Now shows 'Due Date' instead of 'Delivery Date' on due date and 'Past Due Date' when past due date\n");
		
		versionHistory.append("\n");
		versionHistory.append("3.1.5:\n");
		versionHistory.append(" - Fixed some errors some users experienced on startup\n");
		versionHistory.append(" - The widget now respects the Current/Completed weekly info settings\n");

		versionHistory.append("\n");
		versionHistory.append("3.1.4:\n");
		versionHistory.append(" - Access the community on your desktop or laptop at http://community-site.example where you can create your own private, public, or secret groups!\n");
		versionHistory.append(" - Add private or secret groups as favorites on the web and access them in the mobile app on the Mine page.\n");

		versionHistory.append("\n");
		versionHistory.append("3.1.0:\n");
		versionHistory.append(" - Create backups of your data to your SD Card.  Restore your backed-up data from your SD card even if you have to reset your phone or switch Android phones.  This is available in the Backups section of the Settings.\n");
		versionHistory.append(" - In the Community, pressing on one of your posts or replies now gives you options to Edit or Delete them.\n");
		
		versionHistory.append("\n");
		versionHistory.append("3.0.0:\n");
		// The 3.0.0 entry has no " - " line right after its heading. Instead it uses a tagline and
		// uppercase section titles separated by blank lines. These inner blank lines are part of
		// the entry, not separators between versions.
		versionHistory.append("Two entirely new sections!\n");
		versionHistory.append("\n");
		versionHistory.append("BABY NAMER\n");
		versionHistory.append(" - Searchable database of over 24,000 BABY NAMES with gender, origin, and meaning\n");
		versionHistory.append(" - Browse by by origin, popularity, meaning, and beginning and ending sounds\n");
		versionHistory.append(" - Keep a favorite list of boy and girl names\n");
		versionHistory.append(" - Email your list of favorites to friends or family members\n");
		versionHistory.append("\n");
		versionHistory.append("BIRTH\n");
		versionHistory.append(" - Watch a schematically drawn vaginal birth video\n");
		versionHistory.append(" - Create a birth plan for the big day\n");
		versionHistory.append(" - Keep a checklist of Newborn Essentials to gather before your child arrives\n");
		versionHistory.append("\n");
		// This is the last section title inside the 3.0.0 entry. The next blank line starts a new
		// version entry.
		versionHistory.append("OTHER CHANGES\n");
		versionHistory.append(" - More navigation buttons for easier use\n");
		versionHistory.append(" - Support for mini screens and improved tablet support\n");
		versionHistory.append(" - SD Card Installation (NOTE: home screen widget will not work properly when the app is installed on the SD Card)\n");

		versionHistory.append("\n");
		versionHistory.append("2.0.4:\n");
		versionHistory.append(" - Fixed the Charts to properly convert between units\n");
		
		versionHistory.append("\n");
		versionHistory.append("2.0.3:\n");
		versionHistory.append(" - In the community, we fixed the Load More button so you can now see all of the replies for a post\n");
		
		versionHistory.append("\n");
		// Two releases share one entry heading, with their changes joined in a single item line.
		versionHistory.append("2.0.1 & 2.0.2:\n");
		versionHistory.append(" - Fixed ability to create a community account.  Reduced file size.  Fixed conversion of pre-pregnancy weight to kg if kg is selected.\n");

		versionHistory.append("\n");
		versionHistory.append("2.0.0:\n");
		versionHistory.append(" - All new Community section! Ask questions and exchange advice with other moms-to-be! Press the Android menu button within forums or posts in order to create posts, reply, favorite, or report abusives.\n");
		versionHistory.append(" - Daily content! Now you can get helpful advice and information every day, in addition to weekly.\n");
		versionHistory.append(" - The Baby and Body sections are now combined into a single Information section that has a toggle at the bottom that allows you to switch between Daily and Weekly.\n");
		versionHistory.append(" - New weekly body images have been added with an embedded schematic image of the embryo.  Press on the images in the Information section to see larger versions!\n");
		versionHistory.append(" - Within the Information section, press on the body photo on the lower right to add your own weekly body photos.  Swipe left or right to quickly see how your body photos change over time.\n");

		versionHistory.append("\n");
		versionHistory.append("1.3.0:\n");
		versionHistory.append(" - Fixed days and weeks countdown on profile page for daylight savings.\n");
		versionHistory.append(" - Added a Weekly Info section to the Settings that allows customizing the profile countdown options (press menu to get to Settings).\n");
		versionHistory.append(" - Fixed Twitter sharing of kick counts and contractions. Please re-login to Twitter.\n");
		versionHistory.append(" - Fixed Facebook sharing of kick counts and contractions. Please re-login to Facebook.\n");
		versionHistory.append(" - Tapping on one of the home screen widgets now opens the BabyBump app.\n");

		versionHistory.append("\n");
		versionHistory.append("1.2.6:\n");
		versionHistory.append(" - Fixed saving of journal fields.\n");
		versionHistory.append(" - Fixed saving of height in Measurements.\n");

		versionHistory.append("\n");
		versionHistory.append("1.2.5:\n");
		versionHistory.append(" - Fix for journal one day behind.  Improved accuracy of # days remaining.\n");
		versionHistory.append(" - Landscape support for journal text entry.\n");

		versionHistory.append("\n");
		versionHistory.append("1.2.4:\n");
		// This item carries a help contact inside the user-visible text. Changing support details
		// means editing this string directly.
		versionHistory.append(" - Fixes for Droid Eris, Samsung Moment, and G1 users. If you are having widget problems, remove the widget by press-and-holding on it and dragging it to the trash, and then re-add it.  Please write to help@vendor.example for help with any widget, force close, or data issues.  Thank you!\n");
		
		versionHistory.append("\n");
		versionHistory.append("1.2.0:\n");
		versionHistory.append(" - Added high-res graphics so the app looks great on devices like the Droid, Nexus One, and Xperia.\n");
		versionHistory.append(" - When exporting the journal by email, the app no longer prints the journal date for days without data\n");
		versionHistory.append(" - On some devices, the keyboard would automatically display on screens like the Contraction Tracker and Journal.  This is no longer the case, since it was a bit annoying.  Just press the field for which you want to enter data and the keyboard will appear.\n");

		versionHistory.append("\n");
		versionHistory.append("1.1.0:\n");
		versionHistory.append(" - Added Version History.  The Version History is shown the first time your run a new version.  It is also available by pressing the menu button from the Profile screen, then going to About -> Version History\n");
		versionHistory.append(" - Added vibration of kicks in the Kick Counter each time you press Kick.  This can be turned off in the Settings.\n");
		versionHistory.append(" - Fixed bug: When 10 kicks are reached, the kick session is stopped even if you press back instead of OK.\n");

		versionHistory.append("\n");
		versionHistory.append("1.0.3:\n");
		versionHistory.append(" - Numerous bug fixes, including fixes for all home screen widgets.\n");

		versionHistory.append("\n");
		versionHistory.append("1.0.0:\n");
		// The oldest entry closes the text. Nothing is appended after it besides the dialog setup,
		// so the message ends with this line's newline.
		versionHistory.append(" - Initial Version\n");

		
		// Same dialog setup as the free history, including the do-nothing neutral button. Only the
		// message text differs.
		AlertDialog alert = new AlertDialog.Builder(context).setTitle("Version History").setMessage(versionHistory).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				// Do nothing
			}
		}).create();
		// Shown the same way as the free history, so the same Activity-context requirement
		// applies.
		alert.show();
	}
}
