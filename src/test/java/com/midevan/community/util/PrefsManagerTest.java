/*
 * PrefsManager.getClass gives null for a key that was never stored. Once a class name is stored
 * under that key, it gives an instance of that class; ArrayList is used here as the class.
 */
package com.midevan.community.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

	@Test
	public void getClassMakesAnInstanceOfTheStoredClass() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(PrefsManager.getClass(context, "StoredClass"));

		PrefsManager.put(context, "StoredClass", ArrayList.class.getName());
		assertTrue(PrefsManager.getClass(context, "StoredClass") instanceof ArrayList);
	}
}
