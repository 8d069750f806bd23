/*
 * Shows an informational screen whose buttons open related pages, start a feedback e-mail, show
 * the terms or privacy text, or show version notes, and which displays the installed version
 * string. onCreate looks up the views, registers the activity itself as the one click listener for
 * all six buttons, and then fills in the version label. onClick tells the buttons apart by
 * comparing the clicked view with the stored button references.
 */
package com.midevan.babybumpcore.activity.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.VersionUtils;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.TermsOfUseUtils;

public class About extends BabyBumpBaseActivity implements View.OnClickListener {
	
	private Button goToSendEmail;
	private Button goToSite;
	private Button goToFAQ;
	private Button goToDisclaimer;
	private Button goToPrivacyPolicy;
	private Button goToVersionHistory;
	private TextView title;
	private TextView versionNumberTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.about);
        setTitle(R.string.about);
        // Get a reference to each of the interface elements we need to set texts
        title = (TextView)findViewById(R.id.title);
       	goToFAQ = (Button)findViewById(R.id.goToFAQ);
       	goToSendEmail = (Button)findViewById(R.id.goToSendEmail);
       	goToSite = (Button)findViewById(R.id.goToSite);
       	goToDisclaimer = (Button)findViewById(R.id.goToDisclaimer);
        goToPrivacyPolicy = (Button)findViewById(R.id.goToPrivacyPolicy);
        goToVersionHistory = (Button)findViewById(R.id.goToVersionHistory);
       	versionNumberTextView = (TextView)findViewById(R.id.version_number_text_view);

       	// Because this same listener goes on every button, onClick must compare view identity to
       	// decide which action to run.
       	goToFAQ.setOnClickListener(this);
       	goToSendEmail.setOnClickListener(this);
       	goToSite.setOnClickListener(this);
       	goToDisclaimer.setOnClickListener(this);
       	goToPrivacyPolicy.setOnClickListener(this);
       	goToVersionHistory.setOnClickListener(this);
       	
       	// Runs only after the views have been looked up, because it writes into
       	// versionNumberTextView.
       	updateVersionNumber();
	}

	void updateVersionNumber() {
		try {
			// Reads the versionName of this app's own package; flags 0 asks for no extra package
			// details.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (versionName != null) {
				// With versionName "2.1", the label becomes "v2.1" followed directly by the
				// resource string, with no separator added here.
				versionNumberTextView.setText("v" + versionName +getString(R.string.by_alt12_apps_llc));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Any failure is only logged, so the label keeps whatever text the layout gave it.
			Log.e("About", e.getMessage(), e);
		} catch (Exception e) {
			Log.e("About", e.getMessage(), e);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == goToFAQ){
			Intent i = new Intent(this, FAQ.class);
			startActivity(i);
		}
		if (v == goToSendEmail){
			sendEmail();
		}
		if (v == goToSite){
			Intent i = new Intent(this, Site.class);
			startActivity(i);
		}
        if (v == goToDisclaimer) {
        	TermsOfUseUtils.showTermsOfUse(this);
        }
        if (v == goToPrivacyPolicy) {
        	TermsOfUseUtils.showPrivacyPolicy(this);
        }
        if (v == goToVersionHistory) {
        	// VersionUtils decides whether the app runs as the free edition, and that choice
        	// selects which version-notes screen is shown.
        	if (VersionUtils.isFreeVersion(this)) {
       			VersionUtils.showFreeVersionInfo(this);
        	} else {
       			VersionUtils.showProVersionInfo(this);
        	}
        }
	}

	// Sends e-mail (BabyBump feedback)
	void sendEmail() {
		
		// Passes the subject from resources, an empty body and a single recipient, the support
		// address from resources.
		SystemServices.Email.send(this,
				getString(R.string.babybump_feedback), "",
				new String[] { getString(R.string.support_email)} );
	}
}
