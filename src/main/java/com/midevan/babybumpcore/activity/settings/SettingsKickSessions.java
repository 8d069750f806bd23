/*
 * Shows a single checkbox bound to the "vibrateKicks" preference. The preference is read once when
 * the controls are set up and written again on every click.
 */
package com.midevan.babybumpcore.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.Preferences;

/**
 * This is the class that is used for the kick sessions setting page
 *
 */
public class SettingsKickSessions extends BabyBumpBaseActivity {
	private CheckBox vibrateKicksCheckbox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_kick_sessions);
		setTitle(R.string.kick_sessions);
		initControls();
	}
	
	protected void initControls() {
		vibrateKicksCheckbox = (CheckBox)findViewById(R.id.vibrate_kicks_checkbox);

		String vibrateKicksPref = Preferences.get(this, "vibrateKicks");
		// Only the stored strings "false" and "0" uncheck the box. A missing value (null) or any
		// other string, such as "true" or "1", leaves it checked.
		if (vibrateKicksPref != null && (vibrateKicksPref.equals("false") || vibrateKicksPref.equals("0"))) {
			vibrateKicksCheckbox.setChecked(false);
		} else {
			// Defaults to vibrating on kicks
			vibrateKicksCheckbox.setChecked(true);
		}

		vibrateKicksCheckbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The click listener runs after the checkbox toggles, so isChecked reports the new
				// state. The code writes only "true" or "false", never "0".
				if (vibrateKicksCheckbox.isChecked()) {
					Preferences.put(SettingsKickSessions.this, "vibrateKicks", "true");
				} else {
					Preferences.put(SettingsKickSessions.this, "vibrateKicks", "false");
				}
			}
		});
	}
}
