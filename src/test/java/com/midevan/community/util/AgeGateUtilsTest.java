/*
 * Checks how the age gate keeps a birth date for the device. Presenting the gate for an under-18
 * user stores that birth date in the preferences named by user id 0. A new User object is then
 * gated until the stored date is 18 or more years back. A user with a token is not gated even with
 * that date stored.
 */
package com.midevan.community.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.midevan.community.ScreenTestCase;
import com.midevan.community.model.User;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AgeGateUtilsTest extends ScreenTestCase {

	/**
	 * Subtracts whole years from the current date and time, so yearsAgo(19) is this moment 19
	 * years earlier.
	 */
	private static Date yearsAgo(int aYears) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -aYears);
		return calendar.getTime();
	}

	@Test
	public void aGatedDeviceStaysGatedUntilTheStoredBirthDateIsEighteenYearsAgo() {
		User teen = new User();
		teen.setBirthDate(yearsAgo(15));
		new AgeGateUtils(teen, context).presentGate(Robolectric.buildActivity(Activity.class).get());
		// A fresh User with id 0 reads the device's stored birth date, still 15 years back, so the
		// gate shows.
		assertTrue(new AgeGateUtils(new User(), context).shouldShowAgeGate());

		// years later: the birth date kept for the device (user id 0) is now 19 years ago
		context.getSharedPreferences("0", Context.MODE_PRIVATE).edit()
				.putLong(UserAccountPreferences.USER_PREFERENCES_BIRTH_DATE, yearsAgo(19).getTime()).commit();
		assertFalse(new AgeGateUtils(new User(), context).shouldShowAgeGate());

		// another user of the device, with no birth date kept, doesn't get one made up
		User other = new User();
		other.setId(7);
		new AgeGateUtils(other, context).shouldShowAgeGate();
		// Only the device's preferences under "0" hold a birth date, and checking user 7 leaves
		// its own preferences without one.
		assertFalse(context.getSharedPreferences("7", Context.MODE_PRIVATE).contains(UserAccountPreferences.USER_PREFERENCES_BIRTH_DATE));
	}

	@Test
	public void aSignedInUserIsNeverGated() {
		User teen = new User();
		teen.setBirthDate(yearsAgo(15));
		new AgeGateUtils(teen, context).presentGate(Robolectric.buildActivity(Activity.class).get());
		User signedIn = new User();
		signedIn.setToken("token");
		assertFalse(new AgeGateUtils(signedIn, context).shouldShowAgeGate());
	}
}
