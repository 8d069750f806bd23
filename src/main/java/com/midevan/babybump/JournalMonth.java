/*
 * Shows one month of journal entries as a grid of day buttons, built in onCreate from the year and
 * month extras, which default to today. Each button's background comes from
 * DBManager.getJournalDayState, and the selected date from the syear, smonth and sday extras gets
 * a marked variant of that background. The arrows relaunch this activity for the neighbouring
 * month and finish the current one, passing the selected date along unchanged. Tapping a day or
 * the edit menu item opens JournalDay. The field day is a running counter shared by the three grid
 * passes, so their order matters.
 */
package com.midevan.babybump;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class JournalMonth extends BaseActivity {

	/**
	 * Menu item ids; the settings item uses the literal 50 instead.
	 */
	private static final int GOTO_JOURNAL_DAY_VIEW = Menu.FIRST;
	private static final int EMAIL_JOURNAL = Menu.FIRST + 1;

	TextView title = null;
	Handler h = null;
	LinearLayout ll = null;
	TextView monthName = null;
	float scale;
	/**
	 * Running day-of-month counter: the first-row pass leaves it at the last day it drew, and the
	 * row loop increments it before each button.
	 */
	int day = 0;
	/**
	 * Selected date from the extras; only the edit menu item reads it.
	 */
	int selectedDay, selectedMonth, selectedYear; 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.journalmonth);

		h = new Handler();
		title = (TextView) findViewById (R.id.title);
		ll = (LinearLayout) findViewById (R.id.cal); 
		monthName = (TextView) findViewById (R.id.monthname);

		// Pixels per dp; used to turn the dp sizes below into pixels.
		scale = getResources().getDisplayMetrics().density;
		final int year;
		final int month;

		GregorianCalendar cal = new GregorianCalendar();
		// Month follows Calendar.MONTH, so it is zero-based: January is 0 and December is 11.
		year = getIntent().getIntExtra("year", cal.get(Calendar.YEAR));
		month = getIntent().getIntExtra("month", cal.get(Calendar.MONTH));
		final int syear = getIntent().getIntExtra("syear", cal.get(Calendar.YEAR));
		final int smonth = getIntent().getIntExtra("smonth", cal.get(Calendar.MONTH));
		final int sday = getIntent().getIntExtra("sday", cal.get(Calendar.DAY_OF_MONTH));
		
		selectedDay = sday;
		selectedMonth = smonth;
		selectedYear = syear;


		findViewById(R.id.left).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i  = new Intent(JournalMonth.this, JournalMonth.class);
				// January wraps to December (11) of the previous year; every other month keeps the
				// year and steps back by one.
				if(month == Calendar.JANUARY)
					i.putExtra("year", year-1);
				else
					i.putExtra("year", year);
				if(month == Calendar.JANUARY)
					i.putExtra("month", 11);
				else
					i.putExtra("month", month-1);
				// The selected date is passed through unchanged, so the marked day stays the same
				// while paging between months.
				i.putExtra("sday", sday);
				i.putExtra("smonth", smonth);
				i.putExtra("syear", syear);
				JournalMonth.this.startActivity(i);
				// Finishing replaces this month with the new one rather than stacking months on
				// the back stack.
				JournalMonth.this.finish();
			}
		});

		findViewById(R.id.right).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i  = new Intent(JournalMonth.this, JournalMonth.class);
				// December wraps to January (0) of the next year.
				if(month == Calendar.DECEMBER)
					i.putExtra("year", year+1);
				else
					i.putExtra("year", year);
				if(month == Calendar.DECEMBER)
					i.putExtra("month", 0);
				else
					i.putExtra("month", month+1);
				i.putExtra("sday", sday);
				i.putExtra("smonth", smonth);
				i.putExtra("syear", syear);
				JournalMonth.this.startActivity(i);
				JournalMonth.this.finish();
			}
		});


		// Calendar on the 1st of the shown month; its weekday sets where the first row starts, and
		// its maximum day ends the grid.
		GregorianCalendar calendar = new GregorianCalendar(year, month, 1);

		SimpleDateFormat monthYearDateFormat = new SimpleDateFormat("MMMM yyyy"); 
		monthName.setText(monthYearDateFormat.format(calendar.getTime()));

		calendar.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout ml = null;
		// 45 x 40 dp buttons, rounded to the nearest pixel: at density 2.0 that is (int)(90.5) x
		// (int)(80.5) = 90 x 80 px.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int)(45 * scale + 0.5f), (int)(40 * scale + 0.5f));
		buttonParams.gravity = Gravity.TOP|Gravity.LEFT;

		// Check what is the first day of week
		int firstDay = calendar.get(Calendar.DAY_OF_WEEK);

		// first day of month is a Sunday
		if(firstDay == Calendar.SUNDAY) {
			ml = new LinearLayout(this);

			// A month starting on Sunday fills the whole first row with days 1 to 7.
			for (day = 1; day < 8; day++) {
				Button b = new Button(this);

				OnClickListener bClick = new OnClickListener() {
					public void onClick(View v) {

						Intent i  = new Intent(JournalMonth.this, JournalDay.class);
						// Reads the label instead of the shared day field, which has already moved
						// past this button by the time it is tapped.
						i.putExtra("day", Integer.parseInt("" + b.getText()));
						i.putExtra("month", Integer.parseInt("" + month));
						i.putExtra("year", Integer.parseInt("" + year));
						JournalMonth.this.startActivity(i);
						JournalMonth.this.finish();
					}
				};
				b.setOnClickListener(bClick);

				b.setText("" + day);
				b.setGravity(Gravity.TOP|Gravity.LEFT);
				b.setPadding((int)(5 * scale + 0.5f),(int)(2 * scale + 0.5f),0,0);

				// day state: 3 = weight and notes, 2 = notes, 1 = weight
				GregorianCalendar cale = new GregorianCalendar(syear,smonth,sday);
				// State is looked up by the epoch milliseconds of local midnight on that date; any
				// value other than 1, 2 or 3 draws the empty background.
				int state = DBManager.getJournalDayState(this, new GregorianCalendar(year,month,day).getTime().getTime());
				if(state == 3) {
					b.setBackgroundResource(R.drawable.calendar_weight_notes);
					// Swaps in the marked variant when this cell is the selected date; the same
					// check recurs in each state branch below.
					if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
						b.setBackgroundResource(R.drawable.calendar_weight_notes_t);
					}
				}
				else if(state == 2) {
					b.setBackgroundResource(R.drawable.calendar_notes);
					if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
						b.setBackgroundResource(R.drawable.calendar_notes_t);
					}
				}
				else if(state == 1) {
					b.setBackgroundResource(R.drawable.calendar_weight);
					if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
						b.setBackgroundResource(R.drawable.calendar_weight_t);
					}
				}
				else {
					b.setBackgroundResource(R.drawable.calendar_empty);
					if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
						b.setBackgroundResource(R.drawable.calendar_empty_t);
					}
				}
				ml.addView(b, buttonParams);
			}
			// The loop exits with day at 8; resetting it to 7 lets the row loop start at 8.
			day = 7;
			ll.addView(ml);
		}
		else {
			ml = new LinearLayout(this);

			for (int i = 1; i < 8; i++) {	
				Button b = new Button(this);

				OnClickListener bClick = new OnClickListener() {
					public void onClick(View v) {
						Intent i  = new Intent(JournalMonth.this, JournalDay.class);
						i.putExtra("day", Integer.parseInt("" + b.getText()));
						i.putExtra("month", Integer.parseInt("" + month));
						i.putExtra("year", Integer.parseInt("" + year));
						JournalMonth.this.startActivity(i);
						JournalMonth.this.finish();
					}
				};
				b.setOnClickListener(bClick);

				b.setText("");
				b.setGravity(Gravity.TOP|Gravity.LEFT);
				b.setPadding((int)(5 * scale + 0.5f),(int)(2 * scale + 0.5f),0,0);
				b.setEnabled(false);

				// Cells before the first weekday stay blank and disabled. If the 1st is a
				// Wednesday (DAY_OF_WEEK 4), cells 1 to 3 are blank, cells 4 to 7 show days 1 to
				// 4, and day ends at 4.
				if(i >= calendar.get(Calendar.DAY_OF_WEEK)) {
					b.setEnabled(true);
					day++;
					b.setText("" + day);

					GregorianCalendar cale = new GregorianCalendar(syear,smonth,sday);
					int state = DBManager.getJournalDayState(this, new GregorianCalendar(year,month,day).getTime().getTime());
					if(state == 3) {
						b.setBackgroundResource(R.drawable.calendar_weight_notes);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_weight_notes_t);
						}
					}
					else if(state == 2) {
						b.setBackgroundResource(R.drawable.calendar_notes);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_notes_t);
						}
					}
					else if(state == 1) {
						b.setBackgroundResource(R.drawable.calendar_weight);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_weight_t);
						}
					}
					else {
						b.setBackgroundResource(R.drawable.calendar_empty);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_empty_t);
						}
					}

				}

				ml.addView(b, buttonParams);				

			}
			ll.addView(ml);

		}

		boolean over = false;
		// Draws at most ten rows of seven and stops after the row holding the last day of the
		// month.
		for (int j = 0; j < 10; j++) {

			ml = new LinearLayout(this);
			for (int i = 1; i < 8; i++) {

				day++;

				Button b = new Button(this);

				OnClickListener bClick = new OnClickListener() {
					public void onClick(View v) {

						Intent i  = new Intent(JournalMonth.this, JournalDay.class);
						i.putExtra("day", Integer.parseInt("" + b.getText()));
						i.putExtra("month", Integer.parseInt("" + month));
						i.putExtra("year", Integer.parseInt("" + year));
						JournalMonth.this.startActivity(i);
						JournalMonth.this.finish();
					}
				};
				b.setOnClickListener(bClick);

				b.setText("" + day);
				b.setGravity(Gravity.TOP|Gravity.LEFT);
				b.setPadding((int)(5 * scale + 0.5f),(int)(2 * scale + 0.5f),0,0);

				// Cells after the month's end are disabled and keep the default button background;
				// their labels restart at 1 because day was reset to 0.
				if(over)
					b.setEnabled(false);
				else {
					GregorianCalendar cale = new GregorianCalendar(syear,smonth,sday);
					int state = DBManager.getJournalDayState(this, new GregorianCalendar(year,month,day).getTime().getTime());
					if(state == 3) {
						b.setBackgroundResource(R.drawable.calendar_weight_notes);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_weight_notes_t);
						}
					}
					else if(state == 2) {
						b.setBackgroundResource(R.drawable.calendar_notes);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_notes_t);
						}
					}
					else if(state == 1) {
						b.setBackgroundResource(R.drawable.calendar_weight);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_weight_t);
						}
					}
					else {
						b.setBackgroundResource(R.drawable.calendar_empty);
						if(day == cale.get(Calendar.DAY_OF_MONTH) && month == smonth && year == syear) {
							b.setBackgroundResource(R.drawable.calendar_empty_t);
						}
					}


				}
				ml.addView(b, buttonParams);			

				// Reaching the month's last day sets over and resets day to 0. For a 30-day month
				// whose 30th falls in cell 3, cells 4 to 7 show 1 to 4 and are disabled.
				if(day == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					over = true;
					day = 0;
				}
			}
			ll.addView(ml);

			if(over) {
				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit item opens JournalDay for the selected date, not for the month on screen.
		menu.add(0,GOTO_JOURNAL_DAY_VIEW,0,"Edit Selected Day").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0,EMAIL_JOURNAL,0,"Email Journal").setIcon(android.R.drawable.ic_menu_send);
		menu.add(0,50,0,"Settings").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GOTO_JOURNAL_DAY_VIEW:
			goToDayView(selectedDay, selectedMonth, selectedYear);
			break;
		case EMAIL_JOURNAL:
			openEmail();
			break;
		case 50:
			Intent settingsIntent = new Intent(this, Settings.class);
			this.startActivity(settingsIntent);
			break;   
		}
		// Returns false even after handling an item.
		return false;
	}

	/**
	 * Opens JournalDay for the given date, with a zero-based month, and finishes this activity.
	 */
	public void goToDayView(int day, int month, int year) {
		Intent i;
		i = new Intent(this, JournalDay.class);
		i.putExtra("day", day);
		i.putExtra("month", month);
		i.putExtra("year", year);
		startActivity(i);
		finish();
	}
	
	public void openEmail() {
		Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
		// Builds the journal email text on a new thread, then opens a chooser for apps that handle
		// message/rfc822 with that text as the body.
		Thread t = new Thread() {
			public void run() {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
				intent.setType("message/rfc822"); 
				intent.putExtra(android.content.Intent.EXTRA_TEXT, DBManager.getJournalEmail(JournalMonth.this)); 
				startActivity(Intent.createChooser(intent, "Send email"));
			}
		};
		t.start();
	}



}
