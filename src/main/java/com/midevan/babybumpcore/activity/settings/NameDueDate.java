/*
 * Collects the mother's name, a not-pregnant flag and either an estimated due date or a
 * last-period start date, saving each change to Preferences as soon as it happens. onCreate
 * restores saved values into the widgets and attaches listeners. Date and radio changes go through
 * initTexts, which stores the picked date and date type, reschedules notifications and fills three
 * text lines from a PregnancySummary. mDueDateChanged is shared across these listeners, and
 * onPause reads it to decide whether to send demographics to the server. The static helpers open
 * the screen, with a Done button when the required preferences are missing.
 */
package com.midevan.babybumpcore.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.BabyBumpLeftNav;
import com.midevan.babybumpcore.Main;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.babybumpcore.util.BabyBumpStartupUtils;
import com.midevan.babybumpcore.util.NotificationUtils;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.ViewUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NameDueDate extends BabyBumpBaseActivity {

	/**
	 * Widget references are assigned in onCreate; listeners and initTexts depend on them being set
	 * first.
	 */
	EditText mMothersNameEditText = null;
	CheckBox mNotPregnantCheckBox = null;
	View mDueDateContainerView = null;
	RadioGroup mRadioGroup = null;
	RadioButton mDueDateRadioButton = null;
	RadioButton mLmpRadioButton = null;
	DatePicker mDatePicker = null;
	TextView mBottomTextView1 = null;
	TextView mBottomTextView2 = null;
	TextView mBottomTextView3 = null;
	/**
	 * True when opened through callNameDueDateWithDoneButton; it shows the Done menu item and
	 * hides the Up arrow.
	 */
	boolean mShowDoneButton;
	/**
	 * Set when the user changes the date, date type or not-pregnant flag, and read in onPause to
	 * push demographics.
	 */
	boolean mDueDateChanged;
	Handler mHandler = null;

	private static final String INTENT_EXTRA_SHOW_DONE_BUTTON = "showDoneButton";

	/**
	 * Builds a back stack of Main under this screen, so leaving this screen lands on Main rather
	 * than on the caller.
	 */
	public static void callNameDueDateWithDoneButton(Activity activity){
		Intent intent = new Intent(activity, NameDueDate.class);
		intent.putExtra(INTENT_EXTRA_SHOW_DONE_BUTTON, true);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
		stackBuilder.addNextIntent(new Intent(activity, Main.class));
		stackBuilder.addNextIntent(intent);
		stackBuilder.startActivities();
	}


    /**
     * Opens the screen without the Done extra, so the Up arrow shows instead.
     */
    public static void callNameDueDateWithoutDoneButton(Activity activity){
        Intent intent = new Intent(activity, NameDueDate.class);
        activity.startActivity(intent);
    }

    /**
     * Returns true if we had to show the due date activity.  Done button is shown if we need due date
     * @param activity
     */
    public static boolean showNameAndDueDateIfNecessary(Activity activity){
        boolean activityViewed = false;
         if(!NameDueDate.isPrefsSet(activity)){
             NameDueDate.callNameDueDateWithDoneButton(activity);
             activity.finish();
             activityViewed = true;
         }
        return activityViewed;
    }

    /**
     * Returns true if all prefs for NameDueDate are set otherwise false
     * @return true if all prefs set false if not
     */
    private static boolean isPrefsSet(Activity activity){
        // All three of date type, name and selected date must be non-empty; Preferences.get is
        // called with length(), so it has to return a non-null string.
        if(Preferences.get(activity, "datetype").length() == 0 || Preferences.get(activity, "mothersname").length() == 0 ||
                Preferences.get(activity, "selecteddate").length() == 0) {
            return false;
        }
        return true;
    }

	@Override
	public void setupActionBar(){
		super.setupActionBar();
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			// The Up arrow and the Done button are never shown together.
			actionBar.setDisplayHomeAsUpEnabled(!mShowDoneButton);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(mShowDoneButton){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.name_due_date_actions, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.done) {
			doneButtonPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewUtils.setContentView(this, R.layout.nameduedate);
		setTitle(R.string.name_and_due_date);
		
		mHandler = new Handler();

		mMothersNameEditText = (EditText) this.findViewById(R.id.motherName);
		mNotPregnantCheckBox = (CheckBox) this.findViewById(R.id.notPregnant);
		mDueDateContainerView = this.findViewById(R.id.dueDateContainer);
		mRadioGroup = (RadioGroup) this.findViewById(R.id.allanyradio);
		mDueDateRadioButton = (RadioButton) this.findViewById(R.id.duedate);
		mLmpRadioButton = (RadioButton) this.findViewById(R.id.lmp);
		mDatePicker = (DatePicker) this.findViewById(R.id.datesel);
		mBottomTextView1 = (TextView) this.findViewById(R.id.bottomtext1);
		mBottomTextView2 = (TextView) this.findViewById(R.id.bottomtext2);
		mBottomTextView3 = (TextView) this.findViewById(R.id.bottomtext3);


		mShowDoneButton = getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_DONE_BUTTON, false);
		// On the first-run path the entry counts as changed, so onPause sends demographics even if
		// the user keeps the defaults.
		mDueDateChanged = mShowDoneButton;
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(!mShowDoneButton);
		}
		


		// Hide the calendar widget
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setCalendarViewShown is looked up by reflection, and any failure is ignored, leaving
			// the calendar visible.
			try {
				Method method = mDatePicker.getClass().getMethod(
						"setCalendarViewShown", boolean.class);
				method.invoke(mDatePicker, false);
			} catch (Exception e) {

			}
		}

		mMothersNameEditText.setText(Preferences.get(this, "mothersname"));
		// Any saved type other than "lmp", including an empty one, selects the due date option.
		if (Preferences.get(this, "datetype").equals("lmp"))
			mLmpRadioButton.setChecked(true);
		else
			mDueDateRadioButton.setChecked(true);

		mMothersNameEditText.addTextChangedListener(new TextWatcher() {
                    // The name is saved and pushed to the navigation header on every edit, not
                    // just on Done.
                    public void afterTextChanged (Editable s) {
                    	Preferences.put(NameDueDate.this, "mothersname", s.toString());
						BabyBumpLeftNav.setUserName(NameDueDate.this, s.toString());
                    }
                    public void beforeTextChanged (CharSequence s, int start, int count, int after) { /* Nothing */ }
                    public void onTextChanged (CharSequence s, int start, int before, int count) {
                        }
                });

		mMothersNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) NameDueDate.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} catch (Exception e) {
				}

				// Returning false lets the editor action continue its default handling after the
				// keyboard is hidden.
				return false;
			}
		});

		// Listener to date change
		Calendar cal = Calendar.getInstance();
		// Starts on today; this first listener only refreshes texts and does not set
		// mDueDateChanged.
		mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
				.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				initTexts();
			}
		});

		// Initalize Date if it is there
		if (Preferences.get(this, "selecteddate").length() > 1) {
			String[] dateArray = Preferences.get(this, "selecteddate").split("-");
			try {
				mDatePicker.updateDate(Integer.parseInt(dateArray[2]),
						Integer.parseInt(dateArray[1]), Integer
								.parseInt(dateArray[0]));
				// Re-initialising replaces the first listener with one that also marks the date as
				// changed, so this applies only when a date was already saved; a bad string is
				// caught and the picker stays on today.
				mDatePicker.init(
						Integer.parseInt(dateArray[2]), Integer
								.parseInt(dateArray[1]), Integer
								.parseInt(dateArray[0]),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker datePicker,
									int year, int month, int day) {
								mDueDateChanged = true;
								initTexts();
							}
						});
					
			} catch (Exception e) { /* Do nothing */ }
		}
		// Runs once with the restored or default values, which also writes them back to
		// Preferences.
		initTexts();

		mDatePicker.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the picker still handle the touch itself.
				initTexts();
				return false;
			}
		});

		// Set yr/lmp radio
		mDueDateRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDueDateChanged = true;
				initTexts();
			}
		});
		mLmpRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDueDateChanged = true;
				initTexts();
			}
		});
		if (Preferences.get(this, "datetype").equals("lmp"))
			mLmpRadioButton.setChecked(true);
		else
			mDueDateRadioButton.setChecked(true);

		mNotPregnantCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Hiding the date container keeps the saved date, and notifications are
				// rescheduled right away.
				Preferences.setNotPregnant(NameDueDate.this, isChecked);
				mDueDateContainerView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				mDueDateChanged = true;
				NotificationUtils.scheduleNotifications(NameDueDate.this);
			}				
		});
    }

	@Override
    public void onResume() {
		super.onResume();
		
		// Restoring the flag here fires the checked-change listener when the value differs from
		// the unchecked default, which also sets mDueDateChanged.
		mNotPregnantCheckBox.setChecked(Preferences.getNotPregnant(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the application context for the update because this activity may be finishing.
		if(mDueDateChanged && CommunitySharedPreferences.isLoggedIn(this)){
			BabyBumpStartupUtils.updateServerDemographics(getApplicationContext());
		}
	}

	private void doneButtonPressed(){
		ViewUtils.hideSoftInput(this);
		// Moving focus to the name field makes it lose focus; the name is then saved explicitly
		// before leaving.
		mMothersNameEditText.requestFocus(); // Blur the editText if it has focus
		Preferences.put(this, "mothersname", mMothersNameEditText.getText().toString());

		Intent intent = new Intent(this, Main.class);
		// CLEAR_TOP returns to an existing Main in the task and removes the activities above it,
		// including this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();		
	}

	public void initTexts() {
		// Posting to the handler runs the update on a later pass of the main loop, after the
		// current touch or date event has finished, and reads the picker values at that point.
		mHandler.post(new Runnable() {
			public void run() {
				GregorianCalendar selectedCal = new GregorianCalendar();
				// Builds the picked day at midnight so that the day difference below compares
				// whole days.
				selectedCal.set(mDatePicker.getYear(), mDatePicker.getMonth(),
						mDatePicker.getDayOfMonth(), 0, 0, 0);

				Preferences.put(
						NameDueDate.this,
						"selecteddate",
						mDatePicker.getDayOfMonth() + "-"
								+ mDatePicker.getMonth() + "-"
								+ mDatePicker.getYear());

				if (mDueDateRadioButton.isChecked()) {
					Preferences.put(NameDueDate.this, "datetype",
							"duedate");
				}
				else {
					Preferences.put(NameDueDate.this, "datetype",
							"lmp");
				}

				NotificationUtils.scheduleNotifications(NameDueDate.this);

				PregnancySummary pregSummary = new PregnancySummary(NameDueDate.this);

				// The due date branch shows the derived last-period date; the other branch shows
				// the derived due date.
				if (mDueDateRadioButton.isChecked()) {
					mBottomTextView1.setText(R.string.you_entered_your_est_due_date);

					Date todayWithoutTime = SlipDateUtils.removeTime(NameDueDate.this, new Date());

					int daysDiff = SlipDateUtils.differenceInDaysBetweenDates(todayWithoutTime, selectedCal.getTime());

					// Limits are 28 days (4 weeks) and 315 days (45 weeks × 7). A date outside
					// them replaces the heading and clears both lower lines.
					if (daysDiff < -28) {
						mBottomTextView1.setText(R.string.due_date_over_4_weeks_past);
						mBottomTextView2.setText("");
						mBottomTextView3.setText("");
					} else if (daysDiff > 315) {
						mBottomTextView1.setText(R.string.due_date_over_45_weeks_in_future);
						mBottomTextView2.setText("");
						mBottomTextView3.setText("");
					} else if (pregSummary.getLastMenstrualPeriod() != null) {
						mBottomTextView2.setText(R.string.based_on_this_due_date_your_last_menstrual_period_began_on);
						mBottomTextView3.setText("" + DateFormat.format("MMM d, yyyy", pregSummary.getLastMenstrualPeriod()));
					}
				} else {
					mBottomTextView1.setText(R.string.you_entered_the_date_of_the_beginning_of_your_last_menstrual_period);
					if (pregSummary.getDueDate() != null) {
						mBottomTextView2.setText(R.string.based_on_this_date_your_est_due_date_is);
						mBottomTextView3.setText(""+ DateFormat.format("MMM d, yyyy", pregSummary.getDueDate()));
					}
				}

				int weeks = pregSummary.getWeeksPregnant();
				// Weeks are stored as a decimal string, e.g. 12 becomes "12".
				Preferences.put(NameDueDate.this, "week", "" + weeks);
			}
		});
	}
}
