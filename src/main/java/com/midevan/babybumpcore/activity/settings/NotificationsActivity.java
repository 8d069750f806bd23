/*
 * Lets the user turn daily notifications on or off and pick the time they fire. onCreate loads the
 * stored enabled flag, hour and minute into the widgets. The checkbox click and the time picker
 * change each write straight to BabyBumpSharedPreferences and reschedule through
 * NotificationUtils, so there is no separate save step.
 */
package com.midevan.babybumpcore.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.BabyBumpSharedPreferences;
import com.midevan.babybumpcore.util.NotificationUtils;

public class NotificationsActivity extends BabyBumpBaseActivity implements TimePicker.OnTimeChangedListener, View.OnClickListener {
	private CheckBox mNotificationsEnabledCheckBox;
	private TextView mNotificationTimeTextView;
	private LinearLayout mNotificationTimePickerContainer;
	private TimePicker mNotificationTimePicker;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications);
        setTitle(R.string.notifications);
        
        mNotificationsEnabledCheckBox = (CheckBox)findViewById(R.id.notificationsEnabled);
        mNotificationTimeTextView = (TextView)findViewById(R.id.notificationTimeTextView);
        mNotificationTimePickerContainer = (LinearLayout)findViewById(R.id.notificationTimePickerContainer);
        mNotificationTimePicker = (TimePicker)findViewById(R.id.notificationTimePicker);
        
        mNotificationTimePicker.setOnTimeChangedListener(this);
        mNotificationsEnabledCheckBox.setOnClickListener(this);
        
        mNotificationsEnabledCheckBox.setChecked(BabyBumpSharedPreferences.getNotificationsEnabled(this));
        
        // The time label and picker are hidden whenever notifications are off.
        int visibility = BabyBumpSharedPreferences.getNotificationsEnabled(this) ? View.VISIBLE : View.GONE;
        mNotificationTimeTextView.setVisibility(visibility);
        mNotificationTimePickerContainer.setVisibility(visibility);
        
        // The minute is read before the hour is set because the listener is already attached, and
        // setCurrentHour calls onTimeChanged, which would overwrite the stored minute with the
        // picker's current one.
        int savedMinute = BabyBumpSharedPreferences.getNotificationMinute(this);
        mNotificationTimePicker.setCurrentHour(BabyBumpSharedPreferences.getNotificationHour(this));
        mNotificationTimePicker.setCurrentMinute(savedMinute);
    }

	@Override
	public void onClick(View v) {
        int visibility = mNotificationsEnabledCheckBox.isChecked() ? View.VISIBLE : View.GONE;
        mNotificationTimeTextView.setVisibility(visibility);
        mNotificationTimePickerContainer.setVisibility(visibility);
        
        BabyBumpSharedPreferences.setNotificationsEnabled(this, mNotificationsEnabledCheckBox.isChecked());
        // The second argument is true exactly when the user has just turned notifications off.
        NotificationUtils.scheduleNotifications(getApplicationContext(), !mNotificationsEnabledCheckBox.isChecked());
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Each hour or minute step saves both fields and reschedules, whether or not notifications
		// are enabled.
		BabyBumpSharedPreferences.setNotificationHour(this, hourOfDay);
		BabyBumpSharedPreferences.setNotificationMinute(this, minute);
		NotificationUtils.scheduleNotifications(getApplicationContext());
	}
}
