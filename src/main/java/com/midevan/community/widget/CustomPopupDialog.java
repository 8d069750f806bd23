package com.midevan.community.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.community.R;

/**
 * A dialog showing a web page under a title, with one button that closes it.
 */
public class CustomPopupDialog extends Dialog {

	/**
	 * aOnClickButton runs when the button is pressed, after the dialog has closed; null if the
	 * button only closes it.
	 */
	public CustomPopupDialog(Activity aActivity, String aTitle, String aButtonText, String aUrl, final View.OnClickListener aOnClickButton) {
		super(aActivity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_popup_dialog);

		((TextView) findViewById(R.id.custom_popup_title)).setText(aTitle);

		WebView webView = (WebView) findViewById(R.id.custom_popup_webview);
		// links open in the dialog, not in the browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(aUrl);

		Button button = (Button) findViewById(R.id.custom_popup_button);
		button.setText(aButtonText);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (aOnClickButton != null) {
					aOnClickButton.onClick(v);
				}
			}
		});
	}
}
