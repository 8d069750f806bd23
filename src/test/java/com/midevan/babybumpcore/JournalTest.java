/*
 * Robolectric test of JournalActivity that fills in today's entry, lets lifecycle and menu actions
 * save it, and checks the stored Journal and the month calendar. The activity is built from the
 * intent its static helper starts. The main looper is then idled so that posted work runs before
 * any views are read. Calendar months are zero-based while date4j's DateTime months start at 1,
 * and the title and calendar checks allow for this.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.midevan.babybumpcore.activity.JournalActivity;
import com.midevan.babybumpcore.model.Journal;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The journal: a day's weight, waist, mood and notes, and the month calendar that marks them. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
	}

	@Test
	public void writeADayThenFindItOnTheMonthCalendar() {
		// Opened as the profile's action bar opens it, without the left navigation.
		android.app.Activity profile = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The helper starts the journal from the given activity, and the started intent is then
		// used to build it.
		JournalActivity.callJournalActivityWithoutLeftNav(profile);
		ActivityController<JournalActivity> jc = Robolectric.buildActivity(JournalActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
		JournalActivity journal = jc.get();
		shadowOf(Looper.getMainLooper()).idle();
		Calendar today = new GregorianCalendar();
		int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH), d = today.get(Calendar.DATE);
		// The title shows the 1-based month, so Calendar month index 2 is shown as 3.
		assertEquals((m + 1) + "/" + d + "/" + y, journal.getSupportActionBar().getTitle().toString());

		((EditText) journal.findViewById(R.id.weight)).setText("150");
		// Clicking the pound button sets the units that are saved with the weight.
		journal.findViewById(R.id.weightLb).performClick();
		((EditText) journal.findViewById(R.id.mood)).setText("Happy");
		((EditText) journal.findViewById(R.id.otherNotes)).setText("Felt the baby move");
		// Pausing saves the day, so Journal.find then reads the stored values.
		jc.pause().resume();
		Journal saved = Journal.find(app, y, m, d);
		assertEquals(150.0, saved.getWeight(), 0);
		assertEquals("Lb", saved.getWeightUnits());
		assertEquals("Happy", saved.getMood());
		assertEquals("Felt the baby move", saved.getNotes());

		// The day before is empty.
		shadowOf(journal).clickMenuItem(R.id.back);
		// Going back one day shows an empty entry, so the fields are reloaded for each day rather
		// than kept.
		assertEquals("", ((EditText) journal.findViewById(R.id.mood)).getText().toString());
		shadowOf(journal).clickMenuItem(R.id.forward);
		assertEquals("Happy", ((EditText) journal.findViewById(R.id.mood)).getText().toString());
		// The day arrows save the day being left, as a pause does.
		((EditText) journal.findViewById(R.id.mood)).setText("Tired");
		shadowOf(journal).clickMenuItem(R.id.back);
		// The new mood was saved on leaving today, without a pause.
		assertEquals("Tired", Journal.find(app, y, m, d).getMood());
		shadowOf(journal).clickMenuItem(R.id.forward);

		// The month tab marks today with both icons; picking a day opens it in the day tab.
		ViewPager pager = (ViewPager) journal.findViewById(R.id.pager);
		// Page 1 of the pager is the month calendar.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		JournalMonth month = null;
		for (Fragment f : journal.getSupportFragmentManager().getFragments()) if (f instanceof JournalMonth) month = (JournalMonth) f;
		// DateTime months are 1-based, hence m + 1.
		DateTime day = new DateTime(y, m + 1, d, 0, 0, 0, 0);
		CaldroidGridAdapter grid = null;
		// The pager may hold several month grids; this picks one whose dates include today.
		for (CaldroidGridAdapter a : month.caldroidFragment.getDatePagerAdapters()) if (a.getDatetimeList().contains(day)) grid = a;
		int cell = grid.getDatetimeList().indexOf(day);
		// Renders today's cell to check the icons it shows for a day with a weight and notes.
		View v = grid.getView(cell, null, new FrameLayout(journal));
		assertEquals(View.VISIBLE, v.findViewById(R.id.weight_icon).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.notes_icon).getVisibility());
		assertEquals("Calendar", journal.getSupportActionBar().getTitle().toString());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Calls the calendar's listener directly, as tapping a date would.
		month.caldroidFragment.getCaldroidListener().onSelectDate(yesterday.getTime(), v);
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting a date switches back to the day tab, page 0.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(yesterday.get(Calendar.DATE), journal.getSelectedDay());
		assertEquals("", ((EditText) journal.findViewById(R.id.mood)).getText().toString());
	}
}
