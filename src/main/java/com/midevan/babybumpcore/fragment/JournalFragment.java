/*
 * Base class for journal tabs that keep no date state of their own. The selected day, month, year
 * and current journal live on the host JournalActivity, and each getter and setter forwards there.
 * The step helpers build a GMT calendar at midnight from the selection, add one month or day, and
 * write all three fields back, so Calendar handles roll-over across month and year ends.
 */
package com.midevan.babybumpcore.fragment;

import android.support.v4.app.Fragment;

import com.midevan.babybumpcore.activity.JournalActivity;
import com.midevan.babybumpcore.model.Journal;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class JournalFragment extends Fragment {

	/**
	 * The host must be a JournalActivity or the cast throws; getActivity is null while detached,
	 * so the forwarding methods then fail.
	 */
	protected JournalActivity getJournalActivity() {
		return (JournalActivity) getActivity();
	}

	public int getSelectedDay() {
		return getJournalActivity().getSelectedDay();
	}

	protected void setSelectedDay(int selectedDay) {
		getJournalActivity().setSelectedDay(selectedDay);
	}

	public int getSelectedMonth() {
		return getJournalActivity().getSelectedMonth();
	}

	protected void setSelectedMonth(int selectedMonth) {
		getJournalActivity().setSelectedMonth(selectedMonth);
	}

	public int getSelectedYear() {
		return getJournalActivity().getSelectedYear();
	}

	protected void setSelectedYear(int selectedYear) {
		getJournalActivity().setSelectedYear(selectedYear);
	}

	protected void setCurrentJournal(Journal journal) {
		getJournalActivity().setCurrentJournal(journal);
	}

	protected Journal getCurrentJournal() {
		return getJournalActivity().getCurrentJournal();
	}

	public abstract void tabWasSelected(JournalActivity activity);

	/**
	 * Calendar.add clamps the day: day 31 of month 0 plus one month gives day 28 or 29 of month 1.
	 */
	protected void incMonth() {
		Calendar c = createCalendarWithSelected();
		c.add(Calendar.MONTH, 1);
		updateSelectedFromCalendar(c);
	}

	protected void decMonth() {
		Calendar c = createCalendarWithSelected();
		c.add(Calendar.MONTH, -1);
		updateSelectedFromCalendar(c);
	}

	protected void incDay() {
		Calendar c = createCalendarWithSelected();
		c.add(Calendar.DATE, 1);
		updateSelectedFromCalendar(c);
	}

	protected void decDay() {
		Calendar c = createCalendarWithSelected();
		c.add(Calendar.DATE, -1);
		updateSelectedFromCalendar(c);
	}

	private Calendar createCalendarWithSelected() {
		// The month is passed straight to GregorianCalendar, so the selected month is 0-based like
		// Calendar.MONTH.
		GregorianCalendar c = new GregorianCalendar(getSelectedYear(), getSelectedMonth(), getSelectedDay(), 0, 0, 0);
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		return c;
	}

	/**
	 * All three fields are written, since a day step can change month and year too: day 1 of month
	 * 0 minus one day gives day 31 of month 11 of the previous year.
	 */
	private void updateSelectedFromCalendar(Calendar c) {
		setSelectedYear(c.get(Calendar.YEAR));
		setSelectedMonth(c.get(Calendar.MONTH));
		setSelectedDay(c.get(Calendar.DATE));
	}

}
