package com.midevan.community.util;

/**
 * Alpha variants of a color, e.g. for the selected (opaque) and unselected (half see-through) tab
 * titles.
 */
public class ColorUtils {

	public static int opaqueOf(int aColor) {
		return aColor | 0xFF000000;
	}

	public static int semiTransparentOf(int aColor) {
		return (aColor & 0x00FFFFFF) | 0x80000000;
	}
}
