/*
 * Builds fixed paths for temporary audio and image files, all inside one directory on external
 * storage named after SlipConfig.getApplicationName(). Each getter goes through getAppPath, which
 * creates that directory and a .nomedia marker if they are missing, so calling a getter can write
 * to disk. The capture image is also exposed as a FileProvider content Uri and the effect image as
 * a plain file Uri.
 */
package com.midevan.community.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Filename {
	
	private static final String TAG = Filename.class.getSimpleName();

	/**
	 * Fixed name, so each recording overwrites the previous one.
	 */
	private static final String AUDIO_TEMP_FILE = "audio.3gp";

	public static String getCaptureAudioFilename() {
		String filename = getAppPath() + File.separator + AUDIO_TEMP_FILE;
		return filename;
	}
	
	/**
	 * The result of mkdirs is not checked. createNomedia runs on every call but creates the marker
	 * only when it is missing.
	 */
	public static String getAppPath() {
		String path = Environment.getExternalStorageDirectory() + File.separator + SlipConfig.getApplicationName() ;
		File pathFile = new File(path);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		
		// hide images from the media scanner:
		createNomedia(path);
		
		return path;
	}
	
	/**
	 * A creation failure is only printed and logged; the path is still used.
	 */
	private static void createNomedia(String path) {
		String filename = ".nomedia";
		File file = new File(path, filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.e(TAG, "failed to create " + file.getAbsolutePath());
			}
		}
	}

	public static String getCaptureImageFilename() {
		String filename = getAppPath() + File.separator + "photo.jpg";
		return filename;
	}

	public static Uri getCaptureImageUri(Context context) {
		// The authority is the package name plus ".fileProvider", so a provider with that
		// authority must cover this file's directory, or getUriForFile throws.
		return FileProvider.getUriForFile(context, context.getPackageName()+".fileProvider", new File(getCaptureImageFilename()));
	}

	public static String getRotatedImageFilename() {
		String filename = getAppPath() + File.separator + "rotated.jpg";
		return filename;
	}

	public static String getEffectImageFilename() {
		String filename = getAppPath() + File.separator + "effect.jpg";
		return filename;
	}

	public static Uri getEffectImageUri() {
		return Uri.fromFile(new File(getEffectImageFilename()));
	}


	public static String getHDEffectImageFilename() {
		String filename = getAppPath() + File.separator + "hd-effect.jpg";
		return filename;
	}	
}
