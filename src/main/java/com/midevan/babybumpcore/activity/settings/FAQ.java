/*
 * Shows a web page inside the activity with JavaScript and image loading on, and keeps a progress
 * dialog up until the page finishes loading. onCreate loads the page and opens dialog 1,
 * onCreateDialog builds that dialog, and the inner client closes it from onPageFinished; the
 * shared id 1 ties these three steps together.
 */
package com.midevan.babybumpcore.activity.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;

@SuppressLint("SetJavaScriptEnabled")
public class FAQ extends BabyBumpBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.site);

        this.setTitle(R.string.alt12_apps);

        WebView wv = (WebView) findViewById(R.id.wv);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        
        String url = "http://support.example";
        
        wv.loadUrl(url);
        
        wv.setWebViewClient(new HelloWebViewClient());

        // loading dialog, dismissed once the page has finished loading
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {      
        // Any id other than 1 returns null, so no dialog is built for it.
        ProgressDialog dialog = null;
        if (id == 1) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("Loading data...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setTitle("Please wait");
        }
        return dialog;
    }

    class HelloWebViewClient extends WebViewClient {
        /**
         * Loading the URL here and returning true keeps followed links inside this WebView instead
         * of handing them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	
            super.onPageFinished(view, url);
            
            // A failure to dismiss the dialog is logged rather than thrown out of the web
            // callback.
            try {
                dismissDialog(1);
            }
            catch ( Exception e ) {
                Log.e("BaseActivity", e.getMessage(), e);
            }
        }
    }
}
