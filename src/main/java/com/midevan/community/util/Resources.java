package com.midevan.community.util;

import com.midevan.community.R;

/**
 * The image shown for a user without a photo of their own.
 */
public class Resources {

	private static final int DEFAULT_USER_PHOTO_WIDTH = 100;

	public static int getDefaultUserPhoto() {
		return R.drawable.profile_user_photo_default;
	}

	/**
	 * Width in pixels at which user photos are shown in place of the default.
	 */
	public static int getDefaultUserPhotoWidth() {
		return DEFAULT_USER_PHOTO_WIDTH;
	}
}
