/*
 * Checks two setup gates. The loader opens the setup screen while a setup preference is missing,
 * and the name-and-date screen words its first line by how far the stored due date is from today.
 * The loader test waits for the loader's background hand-off with StartTest.nextStarted.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.midevan.babybump.Loader;
import com.midevan.babybump.NameDueDate2;
import com.midevan.babybumpcore.activity.settings.NameDueDate;
import com.midevan.babybumpcore.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SetupChecksTest {

	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeDatabase() {
		DBManager.closeDB(mContext);
	}

	@Test
	public void theLoaderOpensSetupUntilNameDateTypeAndDateAreAllSet() throws Exception {
		DBManager.initAndMigrateToLatestSchema(mContext, mContext.getAssets());
		Preferences.put(mContext, "mothersname", "Anna");
		// The date type is left unset, so the loader still opens setup even with a name and a date
		// stored.
		Preferences.put(mContext, "selecteddate", "1-5-2030");

		Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
		assertEquals(NameDueDate2.class.getName(), StartTest.nextStarted(loader).getComponent().getClassName());
	}

	@Test
	public void aDueDateOver4WeeksPastOr45WeeksAheadIsQueried() {
		DBManager.initAndMigrateToLatestSchema(mContext, mContext.getAssets());

		// Counted in days from today: 40 back is more than 4 weeks (28 days) past, and 330 ahead
		// is more than 45 weeks (315 days) ahead. 100 ahead falls inside both limits.
		assertEquals(mContext.getString(R.string.due_date_over_4_weeks_past), firstLineForDueDateIn(-40));
		assertEquals(mContext.getString(R.string.due_date_over_45_weeks_in_future), firstLineForDueDateIn(330));
		assertEquals(mContext.getString(R.string.you_entered_your_est_due_date), firstLineForDueDateIn(100));
	}

	private String firstLineForDueDateIn(int aDays) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, aDays);
		// Rewrites the date type and date before each screen is built, so the three calls in one
		// test do not depend on each other's leftovers.
		Preferences.put(mContext, "datetype", "duedate", false);
		Preferences.put(mContext, "selecteddate", date.get(Calendar.DAY_OF_MONTH) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.YEAR), false);

		NameDueDate nameDueDate = Robolectric.buildActivity(NameDueDate.class).setup().get();
		// Drains posted work before the line is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) nameDueDate.findViewById(R.id.bottomtext1)).getText().toString();
	}
}
