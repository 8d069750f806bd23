/*
 * Checks the logged-in rule and the defaults of the shared preference helper on a fresh
 * Robolectric application. Being logged in depends on the stored username alone. A token without a
 * username is not enough, and setting the username to an empty string logs the user out again.
 * Unset keys return their defaults until a value is stored.
 */
package com.midevan.community.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunitySharedPreferencesTest {

	@Test
	public void loggedInOnlyWithANonEmptyStoredUsername() {
		Context context = RuntimeEnvironment.getApplication();
		CommunitySharedPreferences.setToken(context, "t0k3n");
		assertFalse(CommunitySharedPreferences.isLoggedIn(context));

		CommunitySharedPreferences.setUsername(context, "jane");
		assertTrue(CommunitySharedPreferences.isLoggedIn(context));
		assertEquals("jane", CommunitySharedPreferences.getUsername(context));

		// An empty username counts as none, so the token still stored doesn't keep the user logged
		// in.
		CommunitySharedPreferences.setUsername(context, "");
		assertFalse(CommunitySharedPreferences.isLoggedIn(context));
	}

	@Test
	public void storedValuesWinOverTheDefaults() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(-1, CommunitySharedPreferences.getForumId(context));
		assertEquals("Main Profile", CommunitySharedPreferences.getApplicationDataName(context));

		CommunitySharedPreferences.setForumId(context, 7);
		CommunitySharedPreferences.setApplicationDataLastBackupTime(context, 1234567890123L);
		assertEquals(7, CommunitySharedPreferences.getForumId(context));
		assertEquals(1234567890123L, CommunitySharedPreferences.getApplicationDataLastBackupTime(context));
	}
}
