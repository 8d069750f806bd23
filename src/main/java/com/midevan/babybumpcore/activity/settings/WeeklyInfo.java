/*
 * Edits two display preferences, "weeksAndDaysFormat" and "defaultWeekFormat", each through a pair
 * of radio buttons holding "0" or "1". The stored values pick the checked buttons on creation.
 * Each click writes its value and then regenerates the matching sample line from pregnancySummary.
 * Both segmented groups are tinted with the current theme's action bar colour.
 */
package com.midevan.babybumpcore.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.util.ViewUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

public class WeeklyInfo extends BabyBumpBaseActivity {

	protected TextView daysAndWeeksTextView;
	protected TextView weekNumberTextView;
	protected RadioButton currentDayButton;
	protected RadioButton daysPastButton;
	protected RadioButton weeksCompletedButton;
	protected RadioButton weeksCurrentButton;
	protected PregnancySummary pregnancySummary;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentViewWithGCRetry(this, R.layout.settings_weekly_info);
		setTitle(R.string.settings_weekly_info);
		
		// A single PregnancySummary is created per screen and reused for both sample lines.
		pregnancySummary = new PregnancySummary(this);
		
		currentDayButton = (RadioButton)findViewById(R.id.weekly_info_current_day);
		daysPastButton = (RadioButton)findViewById(R.id.weekly_info_days_past);
		weeksCompletedButton = (RadioButton)findViewById(R.id.weekly_info_completed);
		weeksCurrentButton = (RadioButton)findViewById(R.id.weekly_info_current);
		daysAndWeeksTextView = (TextView)findViewById(R.id.weekly_info_days_and_weeks_sample);
		weekNumberTextView = (TextView)findViewById(R.id.weekly_info_week_number_sample);

		currentDayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The preference is written before the sample is refreshed, so the refreshed text
				// is built after the new value is stored.
				Preferences.put(WeeklyInfo.this, "weeksAndDaysFormat", "0");
				updateWeeksAndDaysSampleText();
			}
		});
		daysPastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Preferences.put(WeeklyInfo.this, "weeksAndDaysFormat", "1");
				updateWeeksAndDaysSampleText();
			}
		});
		weeksCompletedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Preferences.put(WeeklyInfo.this, "defaultWeekFormat", "0");
				updateWeekNumberSampleText();
			}
		});
		weeksCurrentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Preferences.put(WeeklyInfo.this, "defaultWeekFormat", "1");
				updateWeekNumberSampleText();
			}
		});

		SegmentedGroup weeklyInfoCompletedSegmentedControl = (SegmentedGroup)findViewById(R.id.weeklyInfoCompletedCurrentSegmentedGroup);

		// The colour is resolved from the theme attribute actionBarBackground, so the segmented
		// controls follow the theme chosen in SettingsChooseTheme.
		int tintColor = ViewUtils.colorFromThemeAttribute(this, R.attr.actionBarBackground);
		weeklyInfoCompletedSegmentedControl.setTintColor(tintColor);

		SegmentedGroup weeklyInfoDaySegmentedGroup = (SegmentedGroup)findViewById(R.id.weeklyInfoDaySegmentedGroup);
		weeklyInfoDaySegmentedGroup.setTintColor(tintColor);


		// An unset preference defaults to "0". Any stored value other than "0" checks the second
		// button; for example "1" checks daysPastButton.
		String format = Preferences.get(this, "weeksAndDaysFormat", "0");
		if (format.equals("0")) {
			currentDayButton.setChecked(true);
		} else {
			daysPastButton.setChecked(true);
		}
		
		format = Preferences.get(this, "defaultWeekFormat", "0");
		if (format.equals("0")) {
			weeksCompletedButton.setChecked(true);
		} else {
			weeksCurrentButton.setChecked(true);
		}

		// Both samples are filled once at startup, so they show text before any button is clicked.
		updateWeeksAndDaysSampleText();
		updateWeekNumberSampleText();
	}

	protected void updateWeeksAndDaysSampleText(){
		// The sample is shown wrapped in parentheses, for example "(" + text + ")".
		daysAndWeeksTextView.setText("("+pregnancySummary.weeksAndDaysText()+")");
	}
	
	protected void updateWeekNumberSampleText(){
		weekNumberTextView.setText("("+pregnancySummary.defaultWeekText()+")");
	}
}
