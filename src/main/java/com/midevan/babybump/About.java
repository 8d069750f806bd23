/*
 * Shows an about screen whose five buttons each lead somewhere: three open other activities, one
 * sends feedback mail through a chooser, and one hands off to a version-history helper. onCreate
 * binds the views, registers this activity as the click listener for every button, then fills in
 * the version line. onClick tells the buttons apart by comparing the clicked view with the stored
 * references.
 */
package com.midevan.babybump;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.babybump.util.VersionUtils;

public class About extends BaseActivity implements View.OnClickListener {

	TextView versionNumberTextView;
	
	TextView title = null;
	Button goToFAQ = null;
	Button goToSendEmail = null;
	Button goToSite = null;
	Button goToDisclaimer = null;
	Button goToVersionHistory = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		title = (TextView) findViewById(R.id.title);
		goToFAQ = (Button) findViewById(R.id.goToFAQ);
		goToSendEmail = (Button) findViewById(R.id.goToSendEmail);
		goToSite = (Button) findViewById(R.id.goToSite);
		goToDisclaimer = (Button) findViewById(R.id.goToDisclaimer);
		goToVersionHistory = (Button) findViewById(R.id.goToVersionHistory);
		
		versionNumberTextView = (TextView) findViewById(R.id.version_number_text_view);

		goToFAQ.setOnClickListener(this);
		goToSendEmail.setOnClickListener(this);
		goToSite.setOnClickListener(this);
		goToDisclaimer.setOnClickListener(this);
		goToVersionHistory.setOnClickListener(this);
		
		updateVersionNumber();
	}
	
	/**
	 * Builds the label from the installed package's versionName with a "v" prefix and a fixed
	 * suffix. If versionName is null or the lookup throws, the view keeps its layout text and the
	 * error is only logged.
	 */
	protected void updateVersionNumber() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String versionName = packageInfo.versionName;
			
			if (versionName != null) {
				String fullVersion = "v" + versionName + " by Example Studio";
				versionNumberTextView.setText(fullVersion);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("About", e.getMessage(), e);
		} catch (Exception e) {
			Log.e("About", e.getMessage(), e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == goToFAQ) {
			Intent i = new Intent(this, FAQ.class);
			startActivity(i);
		}
		if (v == goToSendEmail) {
			sendEmail();
		}
		if (v == goToSite) {
			Intent i = new Intent(this, Site.class);
			startActivity(i);

		}
		if (v == goToDisclaimer) {
			Intent i = new Intent(this, Disclaimer.class);
			startActivity(i);
		}
		if (v == goToVersionHistory) {
			VersionUtils.showVersionInfo(About.this);
		}
	}

	public void sendEmail() {
		// The message/rfc822 type limits the chooser to mail apps, with the recipient and subject
		// already filled in.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "BabyBump Feedback");
	    sendIntent.setType("message/rfc822");
	    startActivity(Intent.createChooser(sendIntent, "Email:"));
	}
}
