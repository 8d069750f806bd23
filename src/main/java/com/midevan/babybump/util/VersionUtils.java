/*
 * Builds a fixed release-notes text, newest release first, and shows it in an alert dialog titled
 * Version History with a single OK button. Nothing is stored or returned; each call appends the
 * same lines again and opens a new dialog.
 */
package com.midevan.babybump.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class VersionUtils {

	public static void showVersionInfo(final Context context) {
		// The builder is passed straight to setMessage, which accepts a CharSequence, so it is
		// never converted with toString.
		StringBuilder versionHistory = new StringBuilder();

		// Each release is a version header line followed by lines that start with a dash, and
		// releases are added in descending version order.
		versionHistory.append("1.2.6:\n");
		versionHistory.append(" - Fixed saving of journal fields.\n");
		versionHistory.append(" - Fixed saving of height in Measurements.\n");

		// An empty line separates one release block from the next.
		versionHistory.append("\n");
		versionHistory.append("1.2.5:\n");
		versionHistory.append(" - Fix for journal one day behind.  Improved accuracy of # days remaining.\n");
		versionHistory.append(" - Landscape support for journal text entry.\n");

		versionHistory.append("\n");
		versionHistory.append("1.2.4:\n");
		versionHistory.append(" - Fixes for Droid Eris, Samsung Moment, and G1 users. If you are having widget problems, remove the widget by press-and-holding on it and dragging it to the trash, and then re-add it.  Please write to support@helpdesk.example for help with any widget, force close, or data issues.  Thank you!\n");
		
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
		versionHistory.append(" - Initial Version\n");

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// create builds the dialog without displaying it; the show call below displays it.
		AlertDialog versionHistoryDialog = builder
		.setTitle("Version History")
		.setMessage(versionHistory)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			// Left empty because the neutral button already dismisses the dialog after its
			// listener runs.
			public void onClick(DialogInterface dialog, int wich) {
			}
		}).create();
		// show returns at once without waiting for the user to press OK.
		versionHistoryDialog.show();

	}

}
