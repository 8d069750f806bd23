package com.midevan.community.util;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Instantiating this class with a WebView causes that web view to have a
 * callback interface. See Standard Android documentation about "Building Web
 * Apps in WebView" for details about this class.
 */
public class CallbackJavaScriptInterface {

	/**
	 * Tag used for every log line of this class.
	 */
	private final String TAG = "CallbackJS";

	private WebView mWebView = null;

	public CallbackJavaScriptInterface(WebView aWebView) {
		mWebView = aWebView;
		// The eval script is loaded as a "javascript:" URL, which only runs when JavaScript is
		// enabled.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, getInterfaceName());
	}

	/**
	 * The eval script calls back through a global of this name, so the web view must expose this
	 * object under exactly this name.
	 */
	public String getInterfaceName() {
		return "CallbackJavaScriptInterface";
	}

	/**
	 * Same as eval; returns the string value of the evaluated expression.
	 */
	public String stringByEvaluatingJavaScriptFromString(final String aEvalJS) {
		return eval(aEvalJS);
	}

	/**
	 * Synchronous functionality for evaluating. You can only use this in a
	 * thread that is not our UI thread. Background methods, for example, in an
	 * AysncTask would be allowed.
	 * 
	 * @param aEvalJS
	 */
	public String eval(final String aEvalJS) {
		Log.e(TAG, "eval:" + aEvalJS);
		// Both are cleared first because waitForValue stops as soon as mValue is non-null, so a
		// value left from an earlier call would end the wait at once.
		mValue = null;
		mError = null;
		// the script reports its result back through evalCallback / evalError,
		// so that mValue and mError are set in this class, and then we have a
		// loop that waits for the web view to call the callback
		// The expression goes in as a quoted JavaScript string, so quotes and backslashes in it
		// stay part of it.
		final String jsToEval = "javascript:" + getInterfaceName() + ".evalCallback( (function(){ "
				+ " try{ "
				+ "    return eval(" + JSONObject.quote(aEvalJS) + ") +\"\"; "
				+ " } catch (js_eval_err) {"
				+ "     " + getInterfaceName() + ".evalError(  ''+js_eval_err) ;  "
				+ "  return null ; "
				+ "  }})());";
		// The web view is only used on its own thread, while this one waits.
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.loadUrl(jsToEval);
			}
		});
		waitForValue();
		// Null when the script threw or no callback came within the wait; getError tells these
		// apart.
		return mValue;
	}

	private void waitForValue() {
		try {
			int seconds = 0;
			// wait up to about one second for the callback to set a value
			for (; (seconds < 50) && mValue == null; seconds++) {
				// 50 polls of 20 ms give 1000 ms at most.
				Thread.sleep(20);
			}
		} catch (InterruptedException e1) {

		}
	}

	/**
	 * This is the default return value of the eval function in common usability.
	 */
	private String mValue = null;

	/**
	 * This is what is called after an execution of the eval function. This will
	 * allow the waiting thread to know that something happened and move on.
	 * 
	 * @param aValue
	 */
	@JavascriptInterface
	public void evalCallback(String aValue) {
		Log.e(TAG, "eval callback:[" + aValue + "]");
		mValue = aValue;
	}

	/**
	 * If we had an error executing the javascript, we can know that in this
	 * class by inspecting the mError property.
	 */
	private String mError = null;

	/**
	 * Called when an eval has an error; stores the error and clears the value.
	 * 
	 * @param aValue
	 */
	@JavascriptInterface
	public void evalError(String aValue) {
		Log.e(TAG, "eval error:[" + aValue + "]");
		mValue = null;
		mError = aValue;
	}

	/**
	 * Get the mError that was parsed in an evalError method
	 */
	public String getError() {
		return mError;
	}

}
