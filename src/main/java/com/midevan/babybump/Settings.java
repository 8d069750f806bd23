/*
 * A menu screen with five buttons, each opening another screen. onCreate finds every button by id
 * and registers this activity as the one shared click listener. onClick then compares the clicked
 * view against each button field and starts the matching activity.
 */
package com.midevan.babybump;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.midevan.babybump.activity.settings.SettingsKickSessions;

public class Settings extends BaseActivity implements View.OnClickListener {
	Button goToNameAndDue = null;
	Button goToMeasurements = null;
	Button goToSharing = null;
	Button goToAbout = null;
	Button goToKickSessions = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Android requires window features to be requested before any content view is set, so this
		// call has to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);

		goToAbout = (Button) findViewById(R.id.goToAbout);
		goToMeasurements = (Button) findViewById(R.id.goToMeasurements);
		goToNameAndDue = (Button) findViewById(R.id.goToNameDueDate);
		goToKickSessions = (Button) findViewById(R.id.goToKickSessions);
		goToSharing = (Button) findViewById(R.id.goToSharing);

		goToAbout.setOnClickListener(this);
		goToMeasurements.setOnClickListener(this);
		goToKickSessions.setOnClickListener(this);
		goToNameAndDue.setOnClickListener(this);
		goToSharing.setOnClickListener(this);

	}

	/**
	 * Each check compares the view by reference against a button field filled in onCreate. A view
	 * that matches none of the fields starts nothing.
	 */
	public void onClick(View v) {
				
		if (v == goToNameAndDue) {
			Intent i = new Intent(this, NameDueDate.class);
			startActivity(i);
		}
		if (v == goToAbout) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		}
		if (v == goToMeasurements) {
			Intent i = new Intent(this, Measurements.class);
			startActivity(i);
		}
		if (v == goToKickSessions) {
			Intent i = new Intent(this, SettingsKickSessions.class);
			startActivity(i);
		}
		if (v == goToSharing) {
			Intent i = new Intent(this, Sharing.class);
			startActivity(i);
		}
		
	}

}
