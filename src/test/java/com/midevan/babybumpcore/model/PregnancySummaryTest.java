/*
 * Checks PregnancySummary's date arithmetic from a date stored in preferences, either a due date
 * or a last menstrual period, which lie 280 days apart. The helper stores a date relative to today
 * and builds a new summary, so every expected value holds whichever day the test runs. The
 * expected values cover weeks and days pregnant, trimesters, days remaining, the text for each
 * edge, and two format preferences.
 */
package com.midevan.babybumpcore.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Due-date and week arithmetic: due date or last period, weeks and days, trimesters, days left. */
@RunWith(RobolectricTestRunner.class)
public class PregnancySummaryTest {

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

	private PregnancySummary summary(String type, int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		Preferences.put(app, "datetype", type);
		// The month is written as Calendar.MONTH, which counts from 0, so the stored date uses
		// 0-based months.
		Preferences.put(app, "selecteddate", c.get(Calendar.DATE) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.YEAR));
		return new PregnancySummary(app);
	}

	@Test
	public void dueDateGivesWeeksDaysTrimesterAndDaysLeft() {
		PregnancySummary s = summary("duedate", 100);
		// Adding one hour before dividing by a day's milliseconds absorbs a daylight-saving shift,
		// so the span still divides to 280.
		assertEquals(280, (s.getDueDate().getTime() - s.getLastMenstrualPeriod().getTime() + 3600000) / 86400000);
		assertEquals(100, s.getDaysRemaining());
		// Due in 100 days means 280 - 100 = 180 days pregnant. That is 25 full weeks and 5 days,
		// which the default text shows as day 6.
		assertEquals(180, s.getDaysPregnant());
		assertEquals(25, s.getWeeksPregnant());
		assertEquals(6, s.getWeeksPregnantDays());
		assertEquals(2, s.getTrimester());
		assertEquals("25 weeks, day 6", s.weeksAndDaysText());
		assertEquals("100 more days!", s.daysRemainingText());
		assertEquals("2nd trimester", s.trimesterText(s.getTrimester()));
		Preferences.put(app, "weeksAndDaysFormat", "1");
		Preferences.put(app, "defaultWeekFormat", "1");
		// Once both format preferences are set to 1, the text shows 5 completed days and the week
		// count becomes 26.
		assertEquals("25 weeks, 5 days", s.weeksAndDaysText());
		assertEquals(26, s.defaultWeeksPregnant());
	}

	@Test
	public void lastPeriodEdges() {
		PregnancySummary s = summary("lmp", -10);
		// Ten days after the period, 280 - 10 = 270 days remain. Even so, the text reads Not yet
		// pregnant and the trimester is 1.
		assertEquals(270, s.getDaysRemaining());
		assertEquals("Not yet pregnant", s.weeksAndDaysText());
		assertEquals(1, s.getTrimester());
		s = summary("lmp", -280);
		assertEquals("Due date!", s.daysRemainingText());
		assertEquals("40 weeks, day 1", s.weeksAndDaysText());
		s = summary("lmp", -300);
		// 300 days after the period would be 42 weeks and 6 days, yet the week count stops at 41.
		assertEquals(41, s.getWeeksPregnant());
		assertEquals("Beyond 41 weeks", s.weeksAndDaysText());
		assertEquals("Past due date", s.daysRemainingText());
		assertEquals("Nine more months!", summary("duedate", 281).daysRemainingText());
		// A last period still to come is no pregnancy yet
		PregnancySummary future = summary("lmp", 20);
		assertEquals(0, future.getWeeksPregnant());
		assertEquals("Not yet pregnant", future.weeksAndDaysText());
		// The week-to-trimester map at each boundary tested: week 0 gives 0, weeks 1 and 12 give
		// 1, weeks 13 and 27 give 2, and week 28 gives 3.
		assertEquals("[0, 1, 1, 2, 2, 3]", java.util.Arrays.toString(new int[] { s.trimesterForWeek(0), s.trimesterForWeek(1),
				s.trimesterForWeek(12), s.trimesterForWeek(13), s.trimesterForWeek(27), s.trimesterForWeek(28) }));
	}
}
