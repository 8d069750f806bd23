package com.midevan.babybumpcore.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeeklyInfoUtilsTest {

	private List<String> titleBody(int day) {
		Context context = RuntimeEnvironment.getApplication();
		List<String> titleBody = new ArrayList<String>();
		new WeeklyInfoUtils().loadDailyInfoHtml(context, day, day / 7, false, titleBody, false);
		return titleBody;
	}

	@Test
	public void dailyInfoIsTheDaysEntrySplitIntoTitleAndBody() {
		// "Day 5" is found before "Day 50"; day 50 is the last entry of its file and runs to its end.
		assertEquals("[Day 5: your baby is growing., 275 days to go until your due date.\n]", titleBody(5).toString());
		assertEquals("[Day 50: your baby is growing., 230 days to go until your due date.\n]", titleBody(50).toString());
		// Days past 294 show day 294.
		assertEquals("Day 294: past your due date.", titleBody(300).get(0));
	}
}
