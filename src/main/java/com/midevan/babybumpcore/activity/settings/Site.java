/*
 * Loads one fixed web address into the site layout's WebView when the screen is created, under the
 * alt12_apps title.
 */
package com.midevan.babybumpcore.activity.settings;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;

/**
 * The app's site, opened from About. Links stay in this WebView.
 */
public class Site extends BabyBumpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.site);

		this.setTitle(R.string.alt12_apps);

		// The site layout must hold a WebView with id wv, or these calls fail.
		WebView wv = (WebView) findViewById(R.id.wv);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl("http://pregnancy-app.example");
	}
}
