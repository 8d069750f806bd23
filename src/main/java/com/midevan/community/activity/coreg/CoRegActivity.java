/*
 * Shows a full-screen web page for accepting the terms of service and privacy policy, and keeps
 * the user on it, because the back key and the home menu item do nothing. The page URL comes from
 * CoRegUtils.getWelcomeURL and is loaded only after a background check finds an internet
 * connection. A connectivity broadcast receiver, registered from onStart to onStop, repeats that
 * check, and a reusable alert is shown while offline. A WebViewClient watches navigation and
 * resource requests: links matching isTOSOrPPLinkClick open outside the WebView, and several URL
 * patterns call CoRegUtils to record acceptance, steered by mLoggedIn and mHasLoadedTOS.
 */
package com.midevan.community.activity.coreg;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midevan.community.R;
import com.midevan.community.activity.BaseActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.os.AsyncTask;
import com.midevan.community.util.CoRegUtils;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class CoRegActivity extends BaseActivity {

    /** Logging support for Android. */
    @SuppressWarnings("unused")
    private static final String TAG = CoRegActivity.class.getName();

    private WebView mWebView;

    /**
     * True until the welcome URL has been handed to the WebView; it is cleared only in
     * onPostExecute, after which later checks and broadcasts skip loading.
     */
    private boolean mNeedsToLoadURL = true;
    /**
     * Built on the first offline result and reused for every later one.
     */
    private AlertDialog mNoInternetDialog;
    private InternetBroadcastReceiver mInternetBroadcastReceiver;
    /**
     * Read once in onCreate, so a login change while this screen is open is not seen.
     */
    private boolean mLoggedIn;
    /**
     * Set by the first intercepted request whose URL contains "coreg/tos"; the next such request,
     * when the user is not logged in, records acceptance.
     */
    private boolean mHasLoadedTOS;

    /**
     * Substring entries: a URL containing any of these, for example one ending in "/privacy", is
     * opened outside the WebView.
     */
    private String[] partialMatchURLs = { "brand.example", "brandstore.example", "/privacy", "/community/groups",
                                          "mailto", "adr.org", "networkadvertising.org", "aboutads.info",
                                          "allaboutcookies.org", "dev.flurry.com"
                                        };

    /**
     * Compared with equals, so any extra path or query after the address means no match.
     */
    private String[] exactMatchURLs = { "https://www.company.example/" };

    /**
     * Returns true if url contains any partial entry or equals any exact entry; a null url gives
     * false, and a partial hit followed by the exact loop still returns true.
     */
    private boolean isTOSOrPPLinkClick(String url) {
        boolean result = false;
        if (url != null) {
            for (int i = 0; i < partialMatchURLs.length; ++i) {
                if (url.contains(partialMatchURLs[i])) {
                    result = true;
                    break;
                }
            }
            for (int i = 0; i < exactMatchURLs.length; ++i) {
                if (url.equals(exactMatchURLs[i])) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Utils.getCurrentTheme(this));
        ViewUtils.setContentView(this, R.layout.coreg_activity);

        mLoggedIn = CommunitySharedPreferences.isLoggedIn(getApplicationContext());

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setBackgroundColor(0); // 0 is transparent
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // For transparency
        mWebView.getSettings().setJavaScriptEnabled(true); //disabled by default, need to enable

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // Returning true tells the WebView the app handled the URL, so the page stays put
                // while the link opens in another app; other URLs get the default handling.
                if (isTOSOrPPLinkClick(url)) {
                    // Launch an implicit intent
                    CoRegUtils.showLinkInExternalBrowser(CoRegActivity.this, url);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            // Same routing for API 21 and later, where the WebView passes a request object; the
            // string overload still serves older versions.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean result;
                String url = request.getUrl().toString();
                if (isTOSOrPPLinkClick(url)) {
                    // Launch an implicit intent
                    CoRegUtils.showLinkInExternalBrowser(CoRegActivity.this, url);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, request);
                }
                return result;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // dev_note: We can hook into onLoadResource() to get all the resources loaded by the page
                // (such as HTML, images, JavaScript, CSS, etc)
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a terms URL carrying a fragment after "coreg/tos#" counts here; a plain
                // "coreg/tos" load does not record acceptance.
                if (url.contains("coreg/tos#")) {
                    // At this point we can assume that user has accepted the TOS & PP, and we can mark it in the
                    // user's local settings
                    CoRegUtils.markHasAcceptedTOS(CoRegActivity.this);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The WebView calls this off the main thread for every resource. Trace: first
                // "coreg/tos" request with the flag false sets the flag; a later one while logged
                // out records acceptance; while logged in it only sets the flag again.
                if (url.contains("coreg/tos")
                        && mHasLoadedTOS && !mLoggedIn) {
                    CoRegUtils.markHasAcceptedTOS(CoRegActivity.this);
                } else if (url.contains("coreg/tos")) {
                    mHasLoadedTOS = true;
                } else if (url.equals("http://www.brand.example/")
                        || url.equals("https://www.brand.example/")) {
                    CoRegUtils.showHonestHomeAndMarkHasAcceptedTOS(CoRegActivity.this);
                }
                // Always falls through to the default, so this hook only observes requests and
                // never supplies its own response.
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String method = request.getMethod();
                // On API 21 and later the HTTP method is visible, so only a POST whose path
                // contains "coreg/tos", such as a form submission, counts, and only for a
                // logged-out user.
                if (method.equals("POST") && request.getUrl().getPath().contains("coreg/tos")
                        && !mLoggedIn) {
                    CoRegUtils.markHasAcceptedTOS(CoRegActivity.this);
                }

                if (request.getUrl().getPath().equals("http://www.brand.example/")
                        || request.getUrl().getPath().equals("https://www.brand.example/")) {
                        CoRegUtils.showHonestHomeAndMarkHasAcceptedTOS(CoRegActivity.this);
                    }

                return super.shouldInterceptRequest(view, request);
            }
        });

        // First attempt; each connectivity broadcast calls it again until the page has been
        // loaded.
        tryLoadWelcomeURL();
    }


    private void tryLoadWelcomeURL() {
        // Enable the WebView to _try_ to load a page if there is an internet connection.
        if (mNeedsToLoadURL) {
            // The connection check runs in doInBackground, and the result is handled in
            // onPostExecute, where the WebView and dialog can be touched.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return InternetUtils.hasActiveInternetConnection(CoRegActivity.this);
                }

                @Override
                protected void onPostExecute(Boolean activeInternetConnection) {
                    // Several checks can be in flight at once, from onCreate and from broadcasts;
                    // checking the flag again here means only the first one that finds a
                    // connection loads the page.
                    if (!mNeedsToLoadURL) {
                        return;
                    }
                    if (activeInternetConnection) {
                        mNeedsToLoadURL = false;
                        mWebView.loadUrl(CoRegUtils.getWelcomeURL(CoRegActivity.this));
                    } else {
                        // render a pop up alert to tell the user that there is no internet connection.
                        showNoInternetDialog();
                    }
                }
            }.execute();
        }
    }

    private void showNoInternetDialog() {
        // Built once, so repeated offline results reuse the same dialog instead of creating new
        // ones.
        if (mNoInternetDialog == null) {
            synchronized(this) {
                if (mNoInternetDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("You need an internet connection to review our updated Terms of Service "
                            + "and Privacy Policy.");
                    // A null listener means OK only dismisses the dialog.
                    builder.setPositiveButton("OK", null);
                    mNoInternetDialog = builder.create();
                }
            }
        }
        // Showing a dialog for an activity that is finishing would attach it to a window that is
        // going away.
        if (!isFinishing()) {
            mNoInternetDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Do nothing -- don't let users leave this screen through the home button.
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    // -----------------------------------------------------------------------------------
    // Override lifecycle methods and Activity's methods.
    // -----------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Do nothing here. Don't allow users to back out of this screen.
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh receiver on each start, paired with the unregister in onStop, so connectivity
        // broadcasts arrive only while the screen is visible.
        mInternetBroadcastReceiver = new InternetBroadcastReceiver();
        registerReceiver(mInternetBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mInternetBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
    }


    /**
     * Each connectivity broadcast retries the load; once the page is loaded, tryLoadWelcomeURL
     * does nothing because mNeedsToLoadURL is false.
     */
    private class InternetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                tryLoadWelcomeURL();
        }

    }

}
