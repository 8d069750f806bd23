/*
 * Shared UI helpers for theme persistence, dialog builders, and two nested helpers for alert and
 * progress dialogs. Themes are stored by name in CommunitySharedPreferences and converted to and
 * from resource ids through SlipConfig. Every alert shown through ThemeAlertDialog first dismisses
 * the single progress dialog tracked by ThemeProgressDialog, so a spinner opened that way never
 * stays under the alert. Both helpers log and swallow exceptions from building or showing a
 * dialog. Methods ending in OnUiThread post their work through Activity.runOnUiThread, so they can
 * be called from background threads.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.midevan.community.R;
import com.midevan.community.model.CommunitySharedPreferences;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	public static int getCurrentTheme(Activity aActivity) {
		// Falls back to the configured default theme name when none is stored, then maps the name
		// to a resource id.
		String themeName = CommunitySharedPreferences.getCurrentTheme(aActivity, SlipConfig.getDefaultThemeName());
		return SlipConfig.getThemeResId(themeName);
	}

	/**
	 * Stores the theme by name, not by id, and returns the given id unchanged.
	 */
	public static int setCurrentTheme(Context aContext, int aThemeResId) {
		String themeName = SlipConfig.getThemeName(aThemeResId);
		CommunitySharedPreferences.setCurrentTheme(aContext, themeName);
		return aThemeResId;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context aContext) {
		return new AlertDialog.Builder(aContext);
	}

	/**
	 * These overloads share the base builder and only add a title with either a message or a
	 * custom view. None of them adds buttons.
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(Context aContext, int aTitleResId, int aMessageResId) {
		AlertDialog.Builder builder = getAlertDialogBuilder(aContext);
		builder.setTitle(aTitleResId);
		builder.setMessage(aMessageResId);
		return builder;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context aContext, String aTitle, String aMessage) {
		AlertDialog.Builder builder = getAlertDialogBuilder(aContext);
		builder.setTitle(aTitle);
		builder.setMessage(aMessage);
		return builder;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context aContext, int aTitleResId, View aView) {
		AlertDialog.Builder builder = getAlertDialogBuilder(aContext);
		builder.setTitle(aTitleResId);
		builder.setView(aView);
		return builder;
	}
	
	public static class ThemeAlertDialog {
		/**
		 * All overloads funnel into the four-argument show or the view show. Resource ids are
		 * resolved with getString first. A null listener leaves the OK button simply closing the
		 * dialog.
		 */
		public static void show(Context aContext, int aTitleResid, int aMessageResid) {
			show(aContext, aContext.getString(aTitleResid), aContext.getString(aMessageResid), null);
		}
		
		public static void show(Context aContext, int aTitleResid, int aMessageResid, DialogInterface.OnClickListener onClickListener) {
			show(aContext, aContext.getString(aTitleResid), aContext.getString(aMessageResid), onClickListener);
		}

		public static void show(Context aContext, String aTitle, String aMessage) {
			show(aContext, aTitle, aMessage, null);
		}
		
		public static void show(Context aContext, String aTitle, String aMessage, DialogInterface.OnClickListener onClickListener) {
			// Closes any tracked progress dialog before the alert appears.
			ThemeProgressDialog.dismiss();
			
			try {
				AlertDialog.Builder builder = getAlertDialogBuilder(aContext);
				builder.setTitle(aTitle);
				builder.setMessage(aMessage);
				builder.setPositiveButton(R.string.ok, onClickListener);
				builder.create().show();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		public static void show(Context aContext, String aTitle, View aView) {
		    ThemeProgressDialog.dismiss();

		    try {
		        AlertDialog.Builder builder = getAlertDialogBuilder(aContext);
		        builder.setTitle(aTitle);
		        builder.setView(aView);
		        builder.setPositiveButton(R.string.ok, null);
		        builder.create().show();
		    } catch (Exception e) {
		        Log.e(TAG, e.getMessage(), e);
		    }
		}

		public static void showErrorOnUiThread(final Activity aActivity, final int resId) {
			// The Runnable runs on the activity's UI thread, so this may be called from a worker
			// thread. The resource id is resolved only when it runs.
			aActivity.runOnUiThread(new Runnable() {
				public void run() {
					ThemeAlertDialog.showError(aActivity, resId);
				}
			});
		}

		public static void showErrorOnUiThread(final Activity aActivity, final String aString) {
			aActivity.runOnUiThread(new Runnable() {
				public void run() {
					ThemeAlertDialog.showError(aActivity, aString);
				}
			});
		}

		public static void showError(Context aContext, Throwable t) {
			// Prints the stack trace, then uses the throwable's message as the body, which may be
			// null.
			t.printStackTrace();
			show(aContext, aContext.getString(R.string.alert_header_error), t.getMessage(), null);
		}

		public static void showError(Context aContext, String aMessage) {
			show(aContext, aContext.getString(R.string.alert_header_error), aMessage, null);
		}

		public static void showError(Context aContext, int resourceId) {
			show(aContext, aContext.getString(R.string.alert_header_error), aContext.getString(resourceId), null);
		}

		public static void showInfo(Context aContext, String aMessage) {
			show(aContext, aContext.getString(R.string.alert_header_info), aMessage, null);
		}

		public static void showInfo(Context aContext, int resourceId) {
			show(aContext, aContext.getString(R.string.alert_header_info), aContext.getString(resourceId), null);
		}

		public static void showInfo(Context aContext, int resourceId, DialogInterface.OnClickListener onClickListener) {
			show(aContext, aContext.getString(R.string.alert_header_info), aContext.getString(resourceId), onClickListener);
		}

		public static void showWarning(Context aContext, String aMessage) {
			show(aContext, aContext.getString(R.string.alert_header_warning), aMessage, null);
		}

		public static void showWarning(Context aContext, int resourceId) {
			show(aContext, aContext.getString(R.string.alert_header_warning), aContext.getString(resourceId), null);
		}
	}

	public static class ThemeProgressDialog {
		/**
		 * The one progress dialog this class tracks. It is shared across all callers and contexts,
		 * so a second show replaces the first.
		 */
		private static ProgressDialog sProgressDialog = null;

		public static void show(Context aContext, int resId) {
			show(aContext, aContext.getString(resId));
		}

		public static void showOnUiThread(final Activity aActivity, final int resId) {
			aActivity.runOnUiThread(new Runnable() {
				public void run() {
					show(aActivity, resId);
				}
			});
		}

		public static void show(Context aContext, String aString) {
			try {
				// Dismissing first keeps at most one tracked dialog. Without it, the old dialog
				// would lose its reference but stay on screen.
				dismiss();

				// Shown with no title, as indeterminate, cancelable, and with no cancel listener.
				sProgressDialog = ProgressDialog.show(aContext, null, aString, true, true, null);
			} catch (Exception e) {
				Log.e("Utils", e.getMessage(), e);
			}
		}

		public static void dismiss() {
			// Only a dialog that is still showing is cancelled and dismissed. Each call has its
			// own try, so a failure in cancel does not skip dismiss.
			if ((sProgressDialog != null) && sProgressDialog.isShowing()) {
				try {
					sProgressDialog.cancel();
				} catch (Exception e) {
				}

				try {
					sProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			// The reference is cleared even when nothing was showing, so a dialog that is no
			// longer showing is dropped too.
			sProgressDialog = null;
		}
	}
}
