/*
 * Serializable photo record whose getters load the image file named by filename through
 * BitmapUtils, scaled to 320×480 for full view or 100×100 for a thumbnail. Any exception is
 * printed and null is returned, so callers must handle a null bitmap.
 */
package com.midevan.babybump.model;

import android.graphics.Bitmap;

import com.midevan.babybump.util.BitmapUtils;

import java.io.Serializable;

public class Photo implements Serializable
{

	/**
	 * Fixed so that serialized photos stay readable after field changes; changing it makes earlier
	 * serialized forms fail to load.
	 */
	private static final long serialVersionUID = 2093812098052366946L;
	public long photoDate            = 0;
	public String filename           = "";
	public String url                = "";
	public int weekNumber            = 0;
	public int id                    = 0;
	
	
	public Bitmap getBitmap()
	{
		Bitmap photo = null;
		try {
			photo = BitmapUtils.getInstance().getScaledBitmap(filename, 320, 480);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return photo;
	}

	public Bitmap getThumbBitmap()
	{
		Bitmap thumb = null;
		try {
			thumb = BitmapUtils.getInstance().getScaledBitmap(filename, 100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
        return thumb;
	}

}
