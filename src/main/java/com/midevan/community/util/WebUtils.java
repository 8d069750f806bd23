package com.midevan.community.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The rules an email address and a username must meet before an account is created.
 */
public class WebUtils {

	/**
	 * 3 to 20 letters, digits or underscores, starting with a letter: a username is one segment
	 * of a profile link, and never an "@" address or all digits, so it can't be taken for an email
	 * or a user id where either may be typed.
	 */
	private static final Pattern USERNAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{2,19}");

	public static boolean isValidEmailAddress(String aEmail) {
		return aEmail != null && Patterns.EMAIL_ADDRESS.matcher(aEmail).matches();
	}

	public static boolean isNotValidEmailAddress(String aEmail) {
		return !isValidEmailAddress(aEmail);
	}

	public static boolean isValidUsername(String aUsername) {
		return aUsername != null && USERNAME.matcher(aUsername).matches();
	}

	public static boolean isNotValidUsername(String aUsername) {
		return !isValidUsername(aUsername);
	}
}
