/*
 * Opens a Twitter share intent with the given status text and shows a themed error dialog if it
 * cannot be started.
 */
package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.content.Intent;

import com.midevan.babybumpcore.R;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.Utils;

public class TwitterUtils {
  public static void updateStatus(Activity activity, String status) {
    try {
      Intent intent = SystemServices.Twitter.getIntent(activity, status);
      activity.startActivity(intent);
    }
    catch (SystemServices.Twitter.ClientNotFoundException e) {
      Utils.ThemeAlertDialog.showError(activity, R.string.share_twitter_no_client);
    }
    catch (Throwable t) {
      Utils.ThemeAlertDialog.showError(activity, R.string.share_error);
    }
  }
}
