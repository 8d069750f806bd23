/*
 * WebUtils.isValidEmailAddress needs a dot in the domain part and no spaces, and rejects null.
 * Usernames "jo" (2 characters) and one of 21 characters fail, as do a name starting with a digit,
 * a name with "@" and ".", and a name with a space.
 */
package com.midevan.community.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {

	@Test
	public void emailAddressRule() {
		assertTrue(WebUtils.isValidEmailAddress("jane.doe@example.com"));
		assertTrue(WebUtils.isNotValidEmailAddress("jane.doe@example"));
		assertTrue(WebUtils.isNotValidEmailAddress("jane doe@example.com"));
		assertTrue(WebUtils.isNotValidEmailAddress(null));
	}

	@Test
	public void usernameRule() {
		assertTrue(WebUtils.isValidUsername("jane_2"));
		assertFalse(WebUtils.isValidUsername("jo"));
		assertFalse(WebUtils.isValidUsername("a23456789012345678901"));
		assertFalse(WebUtils.isValidUsername("2jane"));
		assertFalse(WebUtils.isValidUsername("jane@example.com"));
		assertTrue(WebUtils.isNotValidUsername("jane doe"));
	}
}
