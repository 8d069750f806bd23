/*
 * Holds process-wide static state in public mutable fields. This covers app-store identifiers and
 * the selected store, the theme, the current forum and post selection, service URLs and integer
 * codes, which any code can read or overwrite. init stores the application context, and
 * getSharedPreferences lazily caches a single preferences object. The remaining helpers show
 * toasts, check external storage, convert temperatures to strings and read an HTTP response body
 * into a string.
 */
package com.midevan.babybump.community.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.midevan.babybumpcore.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class GlobalConfig {
	
    //MARK: - App store constants ---
	private static String TAG = "GlobalConfig";
	public static final String APP_STORE_ANDROID_MARKET = "google";
	public static final String APP_STORE_FUHU = "fuhu";
	public static final String APP_STORE_AMAZON = "amazon";
	public static final String APP_STORE_VERIZON = "verizon";
	public static final String APP_STORE_ARVATO = "arvato";
	public static final String APP_STORE_VODAFONE = "vodafone";
	public static final String APP_STORE_NOOK = "nook";

    //MARK: - Theme ---
	public static int CURRENT_THEME = R.style.pinkTheme;

	public static boolean REFRESH_PREVIOUS_ACTIVITY = false;

	//MARK: - Global ---
	public static Context applicationContext = null;

	/**
	 * Filled once by the first getSharedPreferences call with a non-null activity, then reused.
	 */
	public static SharedPreferences userSettings = null;

	public static String currentForumId;
	public static String currentForumIsFav;
	public static String currentForumName;
	public static String currentReplyId;
	public static String currentPostId;

	public static String baseURL = "http://app.vendor.example/";
	public static String URL = GlobalConfig.baseURL + "community/";
	public static String accURL = "https://www.vendor.example/babybump/service/";
	public static String serviceURL = GlobalConfig.baseURL + "babybump/service/";
	public static String tosURL = "http://www.vendor.example/tos?device_type=android";

	public static int DO_NOTHING = 100;
	public static int NEW_THEME = 103;
	public static int REFRESH_ACTIVITY = 104;
	public static int CLOSE_ACTIVITY = 105;
	public static int NEW_POST = 106;
	public static int TO_LOGIN = 107;
	public static int TO_CREATE_ACC = 108;
	public static int REPORT_ABUSE = 109;
	public static int NEXT_ACTIVITY = 110;
	public static int TO_GLOGIN = 111;
	public static int REPORT_ABUSIVE_REPLY = 112;
	public static int REFRESH_LIST_VIEW = 113;
	
	// Set the app store!!!!!!!!!
	public static String appStore = APP_STORE_ANDROID_MARKET;


	//MARK: - Device Specific ---
	public static int width = 0;

	//MARK: - Methods ---
	public static void init(Context appContext)
	{
		applicationContext = appContext;
	}


	public static void showToast(Context context, String msg, int duration)
	{
		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}

	public static boolean isExternalStorageReady()
	{
		// True only for the exact MEDIA_MOUNTED state, so read-only mounted storage counts as not
		// ready.
		boolean ready = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
			return ready;
	}
	
	public static String getFahrenheit(float tempInC) {
		// F = (C * 9/5) + 32
		float f = ((9.0f / 5.0f) * tempInC) + 32;
		return String.valueOf(f);
	}

	public static String getCelsius(float tempInF) {
		// C = (F - 32) * 5/9
		float c = (tempInF - 32) * 5.0f / 9.0f;
		return String.valueOf(c);
	}


	public static String getStringFromResponse(HttpResponse resp)
	{
		InputStream inStream = null;
		try {                   
			inStream = resp.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inStream));

			StringBuilder builder = new StringBuilder();
			String aux = "";

			while ((aux = reader.readLine()) != null)
			{
				// readLine strips line endings, so each line is re-terminated with "\n". The trim
				// below then drops the final one along with any leading or trailing whitespace. An
				// empty body yields "".
				builder.append(aux + "\n");
			}

			String respStr = builder.toString().trim();
			Log.d(TAG, "resp:" + respStr);
			inStream.close();
			return respStr;
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage());
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached only after an exception or error was caught and logged, so null means the body
		// could not be read.
		return null;
	}


	public static SharedPreferences getSharedPreferences(Activity activity) {
		// Once cached, later calls return the first activity's preferences, whichever activity
		// they pass. While nothing is cached, a null activity makes this return null.
		if ((GlobalConfig.userSettings == null) && (activity != null)) {
			GlobalConfig.userSettings = activity.getPreferences(Activity.MODE_PRIVATE);
		}
		return GlobalConfig.userSettings;
	}
	
	public static int getTabLeftTabDrawable(int theme) {
			// Returns the pink drawable for any theme value passed in.
			return R.drawable.pink_tab_left;
	}
	
	public static int getTabRightTabDrawable(int theme) {
			return R.drawable.pink_tab_right;
	}
	
	public static String getAppStore() {
		return appStore;
	}

	public static void setAppStore(String appStore) {
		GlobalConfig.appStore = appStore;
	}


}
