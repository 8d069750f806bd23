package com.midevan.babybumpcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.community.util.BitmapUtils;
import com.midevan.community.util.FileSystemUtils;
import com.midevan.community.util.Filename;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the app's photos: each is a JPEG file in the app folder, named by the time it was taken,
 * with its row in the photos table.
 */
public class BabyBumpBitmapUtils {

	private static final String TAG = BabyBumpBitmapUtils.class.getSimpleName();

	private static BabyBumpBitmapUtils instance;

	public static BabyBumpBitmapUtils getInstance() {
		if (instance == null) {
			instance = new BabyBumpBitmapUtils();
		}
		return instance;
	}

	/**
	 * Saves the picture in the given file, such as the camera's capture file, fitted to the screen
	 * and turned upright.
	 */
	public Photo saveBitmap(Context aContext, String aFilename) throws IOException {
		Bitmap bitmap = BitmapUtils.getBitmapFitToScreen(aContext, aFilename);
		Photo photo = saveBitmap(aContext, bitmap);
		bitmap.recycle();
		return photo;
	}

	/**
	 * Writes the bitmap to a new photo file and adds its row. The callers save the profile photo,
	 * so the row is flagged as one, which lets a restore set it again. Returns null when the file
	 * cannot be written.
	 */
	public Photo saveBitmap(Context aContext, Bitmap aBitmap) {
		return saveBitmap(aContext, aBitmap, 0, true);
	}

	/**
	 * Saves the bitmap as the given week's body photo; DBManager.addPhoto puts it in place of the
	 * week's earlier one.
	 */
	public Photo saveBitmap(Context aContext, Bitmap aBitmap, int aWeek) {
		return saveBitmap(aContext, aBitmap, aWeek, false);
	}

	private Photo saveBitmap(Context aContext, Bitmap aBitmap, int aWeek, boolean aProfilePhoto) {
		long now = System.currentTimeMillis();
		String filename = getPhotoFilename(String.valueOf(now));
		try {
			BitmapUtils.writeBitmapToFile(aBitmap, filename);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		Photo photo = new Photo();
		photo.setPhotoDate(now);
		photo.setFilename(filename);
		photo.setWeekNumber(aWeek);
		photo.setProfilePhoto(aProfilePhoto);
		photo.setWeekPhoto(aWeek != 0);
		photo.setBirthPhoto(false);
		DBManager.addPhoto(aContext, photo);
		return photo;
	}

	/**
	 * A backed-up photo carries only its file's name, without folder or extension. This gives it
	 * its local file again and, when it was uploaded, downloads it there from its url.
	 */
	public void saveBitmapFromUrl(Context aContext, Photo aPhoto) {
		String filename = getPhotoFilename(aPhoto.getFilename());
		aPhoto.setFilename(filename);
		if (aPhoto.getUrl() != null && aPhoto.getUrl().startsWith("http")) {
			try {
				FileSystemUtils.saveUrlToFile(aContext, aPhoto.getUrl(), filename);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	private String getPhotoFilename(String aName) {
		return Filename.getAppPath() + File.separator + aName + ".jpg";
	}
}
