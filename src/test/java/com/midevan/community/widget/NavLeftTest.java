/*
 * NavLeft.isNavOn gives true for a listed layout id, false for an unlisted one, and false for a
 * listed one whose intent carries INTENT_DO_NOT_SHOW_LEFT_NAV set to true.
 */
package com.midevan.community.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavLeftTest {

	@Test
	public void panelShowsOnListedLayoutsUnlessTheIntentOptsOut() {
		int[] layouts = { 11, 22 };
		assertTrue(NavLeft.isNavOn(layouts, 22, new Intent()));
		assertFalse(NavLeft.isNavOn(layouts, 33, new Intent()));
		assertFalse(NavLeft.isNavOn(layouts, 22, new Intent().putExtra(NavLeft.INTENT_DO_NOT_SHOW_LEFT_NAV, true)));
	}
}
