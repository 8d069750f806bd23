/*
 * A month calendar fragment that hosts a Caldroid calendar as a child fragment. Each date cell
 * shows weight and notes icons based on that day's Journal. Tapping a date highlights it, stores
 * it as the selected date and switches the activity to the day tab. Backward and forward change
 * the month, and refreshCalendar moves the calendar and the highlight to the activity's selected
 * date. The calendar's state is saved and restored under a single bundle key.
 */
package com.midevan.babybumpcore;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midevan.babybumpcore.activity.JournalActivity;
import com.midevan.babybumpcore.fragment.JournalFragment;
import com.midevan.babybumpcore.fragment.JournalFragmentDelegate;
import com.midevan.babybumpcore.model.Journal;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.ViewUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CellView;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class JournalMonth extends JournalFragment implements JournalFragmentDelegate {

	/**
	 * Bundle key under which the calendar's own state is stored inside this fragment's saved
	 * state.
	 */
	private static String CALDROID_SAVED_STATE = "CALDROID_SAVED_STATE";

	CaldroidFragment caldroidFragment;

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view;
		// Low-resolution (QVGA) screens get a smaller layout.
		if (ViewUtils.isQVGA(getActivity())) {
			view = inflater.inflate(R.layout.journalmonth_small, container, false);
		} else {
			view = inflater.inflate(R.layout.journalmonth, container, false);
		}
		
		// create the caldoid fragment
		caldroidFragment = new JournalCaldroidFragment();

		// listen for date clicks
		caldroidFragment.setCaldroidListener(new JournalCaldroidListener());

		// if we are restoring a previous CaldroidGridAdatper
		if (savedInstanceState != null) {
			// Restores the calendar's saved state on recreation; otherwise the calendar opens on
			// the current month.
			caldroidFragment.restoreStatesFromKey(savedInstanceState, CALDROID_SAVED_STATE);
		}
		// initialize a fresh CaldroidGridAdapter
		else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based while the Caldroid arguments are one-based, so a
			// zero-based 0 is passed as 1.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			caldroidFragment.setArguments(args);
		}

		// replace puts the calendar into the container instead of adding a second one.
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.calendar_container, caldroidFragment);
		t.commit();
	
		return view;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, CALDROID_SAVED_STATE);
		}
	}

	// Custom caldroidfragment
	public static class JournalCaldroidFragment extends CaldroidFragment {

		/**
		 * Makes every month grid use the icon-drawing adapter below.
		 */
		@Override
		public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
			return new JournalGridAddapter(getActivity(), month, year, getCaldroidData(), extraData);
		}
	}

	// Listener on selected days
	private class JournalCaldroidListener extends CaldroidListener {

		/**
		 * Last highlighted date, kept so resetSelection can paint it back to white.
		 */
		private Date previouslySelectedDate;

		public JournalCaldroidListener() {
			previouslySelectedDate = null;
		}
		
		public void resetSelection() {
			if (previouslySelectedDate != null) {
				caldroidFragment.setBackgroundDrawableForDate(caldroidFragment.getResources().getDrawable(android.R.color.white), previouslySelectedDate);
			}
		}

		public void setSelection(Date selectedDate) {
			previouslySelectedDate = selectedDate;
			caldroidFragment.setBackgroundDrawableForDate(caldroidFragment.getResources().getDrawable(ViewUtils.resourceIdFromThemeAttribute(caldroidFragment.getActivity(),
					R.attr.actionBarBackground)), selectedDate);
		}
		
		
		/**
		 * The old highlight is cleared before the new one is drawn, then day, month and year are
		 * stored zero-based-month, as JournalDay expects, before the day tab is shown.
		 */
		public void onSelectDate(Date date, View view) {
			
			caldroidFragment.setCalendarDate(date);

			resetSelection();
			setSelection(date);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
			setSelectedMonth(calendar.get(Calendar.MONTH));
			setSelectedYear(calendar.get(Calendar.YEAR));

			getJournalActivity().switchToDayTab();
		}
	}

	// Custom adapter to show icons
	private static class JournalGridAddapter extends CaldroidGridAdapter {

		private JournalGridAddapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
			super(context, month, year, caldroidData, extraData);
		}

		// implement getView() to show a view for every date cell
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// permits to reuse views and save memory
			LinearLayout linearLayout = (LinearLayout) convertView;
			if (convertView == null) {
				// A new cell is inflated only when no recycled view is passed in.
				linearLayout = (LinearLayout) inflater.inflate(R.layout.calendar_cell, null);
			}

			// bind text label
			CellView textView = (CellView) linearLayout.findViewById(R.id.calendar_tv);
			customizeTextView(position, textView);

			// bind icons
			ImageView weight = (ImageView) linearLayout.findViewById(R.id.weight_icon);
			ImageView notes = (ImageView) linearLayout.findViewById(R.id.notes_icon);

			// get date info
			DateTime dateTime = datetimeList.get(position);
			// date4j months run from 1 to 12, so 1 is subtracted to get the zero-based month that
			// the selected dates use.
			Journal journal = Journal.find(context, dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay());
			if (journal != null) {
				// 1: weight only, 2: notes only, 3: both
				switch (journal.getState()) {
				case 1:
					weight.setVisibility(View.VISIBLE);
					notes.setVisibility(View.GONE);
					break;
				case 2:
					notes.setVisibility(View.VISIBLE);
					weight.setVisibility(View.GONE);
					break;
				case 3:
					weight.setVisibility(View.VISIBLE);
					notes.setVisibility(View.VISIBLE);
					break;
				default:
					weight.setVisibility(View.GONE);
					notes.setVisibility(View.GONE);
				}
			} else {
				// set the visibility of icons
				weight.setVisibility(View.GONE);
				notes.setVisibility(View.GONE);
			}
			return linearLayout;
		}
	}
	
	/**
	 * Does nothing until both the calendar and the activity exist. It reads the activity's
	 * selected date, clears the old highlight, moves the calendar to that date, highlights it and
	 * redraws the grid.
	 */
	public void refreshCalendar() {
		if ((caldroidFragment!=null)&&(getJournalActivity()!=null)) {
			int year=getJournalActivity().getSelectedYear();
			int month=getJournalActivity().getSelectedMonth();
			int day=getJournalActivity().getSelectedDay();
			// The GregorianCalendar constructor takes a zero-based month, which matches the stored
			// value.
			GregorianCalendar calendar = new GregorianCalendar(year, month, day);
			Date date = calendar.getTime();
			caldroidFragment.setCalendarDate(date);			
			((JournalCaldroidListener)caldroidFragment.getCaldroidListener()).resetSelection();
			caldroidFragment.moveToDate(date);
			((JournalCaldroidListener)caldroidFragment.getCaldroidListener()).setSelection(date);
			caldroidFragment.refreshView();			
		}
	}

	/**
	 * Same as the day view: shows a toast, then sends the email on a new thread.
	 */
	public void openEmail() {
		Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				SystemServices.Email.send(getActivity(), "", DBManager.getJournalEmail(getActivity()));
			}
		}.start();
	}

	@Override
	public void tabWasSelected(JournalActivity journalActivity) {
		// Sets the action bar title to the calendar string whenever this tab is selected.
		journalActivity.getSupportActionBar().setTitle(R.string.calendar);
	}

	@Override
	public int getKind() {
		return 2;
	}
	
	@Override
	public void onBackwardPressed() {
		if (isAdded()) {
			// Changes the selected month, then moves the visible calendar to match.
			decMonth();
			refreshCalendar();
		}
	}

	@Override
	public void onForwardPressed() {
		if (isAdded()) {
			incMonth();
			refreshCalendar();
		}
	}

	@Override
	public void onSharePressed() {
		openEmail();
	}
}
