/*
 * Reads text assets into strings and loads a scaled profile photo from the path saved in
 * Preferences.
 */
package com.midevan.babybumpcore.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.midevan.community.util.BitmapUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * Any Throwable on the first read causes garbage collection and one retry. An error on the
	 * retry propagates to the caller.
	 */
	public static String fileAssetAsString(Context ctx, String filename) {
		String s = null;
		// Sometimes out of memory on initial file read. Gc and try again
		try {
			s = fileAssetAsStringInner(ctx, filename);
		} catch (Throwable e) {
			System.gc();
			System.runFinalization(); 
			System.gc(); 
			s = fileAssetAsStringInner(ctx, filename);
		}
		return s;
	}
	
	/**
	 * Returns null if the asset cannot be opened or read.
	 */
	public static String fileAssetAsStringInner(Context ctx, String filename) {
		String s = null;
		try {
			StringBuffer fileData = new StringBuffer(1000);
			AssetManager assetManager = ctx.getResources().getAssets();
			InputStream is = assetManager.open(filename);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				char[] buf = new char[1024];
				int numRead = 0;
				while ((numRead = reader.read(buf)) != -1) {
					String readData = String.valueOf(buf, 0, numRead);
					fileData.append(readData);
					buf = new char[1024];
				}
			} finally {
				reader.close();
			}
			s = fileData.toString();
		} catch (IOException e) {
		}
		return s;
	}	

	/**
	 * Returns null when no path is stored, the file is missing, or scaling throws.
	 */
	public static Bitmap getProfilePhoto(Context aContext) {
		Bitmap bitmap = null;
        // build icon
        String filename = Preferences.get(aContext, "profile_photo_path");
        if (filename != null && filename.length() > 0) {
        	File file = new File(filename);
        	if (file.exists()) {
        		bitmap = null;
        		// build small icon
        		float scale = aContext.getResources().getDisplayMetrics().density;
        		// The size is 68 density-independent pixels, rounded. At density 2.0 this is
        		// 68*2+0.5 = 136.5, which truncates to 136 px.
        		int width = (int) (68 * scale + 0.5f);
        		int height = (int) (68 * scale + 0.5f);
        		try {
							bitmap = BitmapUtils.getInstance().getScaledBitmap(filename, width, height);
						} catch (Exception e) {
								e.printStackTrace();
						} 
        	}
        }
		return bitmap;
	}
	
}
