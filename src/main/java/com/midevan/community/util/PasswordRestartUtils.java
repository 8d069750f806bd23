package com.midevan.community.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.midevan.community.R;

/**
 * The password lock. When the app's settings require a password (SlipConfig.requirePassword), it
 * is asked for when the app starts and whenever the user comes back to it: when the screen that
 * was left is the one resumed. Moving from one screen of the app to another asks nothing.
 */
public class PasswordRestartUtils {

	/** Whether the password was given since the app started. */
	private static boolean sUnlocked = false;

	/** The screen last left, by class name. */
	private static String sExitedActivity = null;

	private static AlertDialog sPasswordDialog = null;

	public static void requirePasswordIfNecessary(Context aAppContext, Activity aActivity) {
		if (!SlipConfig.requirePassword(aAppContext)) {
			return;
		}
		boolean returning = aActivity.getClass().getName().equals(sExitedActivity);
		if (!sUnlocked || returning) {
			sUnlocked = false;
			showPasswordDialog(aAppContext, aActivity, false);
		}
	}

	/**
	 * Called as a screen goes out of view. A screen only turning (rotating) is not left.
	 */
	public static void storeExitedActivity(Context aAppContext, Activity aActivity) {
		if (!aActivity.isChangingConfigurations()) {
			sExitedActivity = aActivity.getClass().getName();
		}
	}

	/**
	 * Asks until the right password is typed; the dialog can't be dismissed otherwise.
	 */
	private static void showPasswordDialog(final Context aAppContext, final Activity aActivity, boolean aWrongPassword) {
		if (sPasswordDialog != null && sPasswordDialog.isShowing()) {
			sPasswordDialog.dismiss();
		}
		final EditText passwordText = new EditText(aActivity);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder builder = Utils.getAlertDialogBuilder(aActivity)
				.setTitle(R.string.enter_password)
				.setView(passwordText)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (passwordText.getText().toString().equals(SlipConfig.getRequiredPassword(aAppContext))) {
							sUnlocked = true;
							sExitedActivity = null;
							sPasswordDialog = null;
							SlipConfig.onEnteredPassword(aAppContext, aActivity);
						} else {
							showPasswordDialog(aAppContext, aActivity, true);
						}
					}
				});
		if (aWrongPassword) {
			builder.setMessage(R.string.wrong_password);
		}
		sPasswordDialog = builder.create();
		sPasswordDialog.show();
	}
}
