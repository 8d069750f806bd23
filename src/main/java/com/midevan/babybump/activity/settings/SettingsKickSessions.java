/*
 * Lets the user turn kick vibration on or off with one checkbox tied to the "vibrateKicks"
 * preference string. onCreate sets up an untitled window and the layout. initControls then loads
 * the stored value into the checkbox and adds a listener that saves each change.
 */
package com.midevan.babybump.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.midevan.babybump.BaseActivity;
import com.midevan.babybump.R;
import com.midevan.babybump.util.Preferences;

/**
 * Options for Kick Sessions settings
 *
 */
public class SettingsKickSessions extends BaseActivity {


    /**
     * - vibrate kick check box
     */
    private CheckBox vibrateKicksCheckbox;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_kick_sessions);
        initControls();
    }

    /**
     * intialize the screen
     */
    protected void initControls() {
		vibrateKicksCheckbox = (CheckBox)findViewById(R.id.vibrate_kicks_checkbox);
		
        String pref = Preferences.get(this, "vibrateKicks");
        // Only the exact string "false" unchecks the box; a null or any other value shows
        // vibration as on.
        if (pref!=null && pref.equals("false")) {
            vibrateKicksCheckbox.setChecked(false);
        } else {
            vibrateKicksCheckbox.setChecked(true);
        }

        vibrateKicksCheckbox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The box has already toggled by the time onClick runs, so isChecked gives the new
                // state to store.
                if (vibrateKicksCheckbox.isChecked()) {
                    Preferences.put(SettingsKickSessions.this, "vibrateKicks", "true");
                } else {
                    Preferences.put(SettingsKickSessions.this, "vibrateKicks", "false");
                }
            }

        });

    }

}
