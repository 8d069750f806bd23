package com.midevan.babybumpcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.midevan.babybumpcore.model.Photo;
import com.midevan.community.util.BitmapUtils;
import com.midevan.community.util.Filename;

import java.io.File;

/**
 * Saves the app's own pictures. Each saved picture gets a new file, named by the time it was
 * saved, in the app folder on external storage (Filename.getAppPath()), and is returned as a Photo
 * that is not yet in the database.
 */
public class BabyBumpBitmapUtils {
	private static final String TAG = BabyBumpBitmapUtils.class.getSimpleName();

	private static BabyBumpBitmapUtils sInstance;

	public static BabyBumpBitmapUtils getInstance() {
		if (sInstance == null) {
			sInstance = new BabyBumpBitmapUtils();
		}
		return sInstance;
	}

	/**
	 * Saves the picture in aFilename (e.g. the camera's capture file), turned upright from its EXIF
	 * data and scaled to the screen. Returns null when it can't be read or written.
	 */
	public Photo saveBitmap(Context aContext, String aFilename) {
		try {
			DisplayMetrics dm = aContext.getResources().getDisplayMetrics();
			return saveBitmap(aContext, BitmapUtils.getScaledRotatedBitmap(aContext, aFilename, dm.widthPixels, dm.heightPixels));
		} catch (Exception e) {
			Log.e(TAG, "Could not read " + aFilename, e);
			return null;
		}
	}

	/**
	 * Returns null when the file can't be written.
	 */
	public Photo saveBitmap(Context aContext, Bitmap aBitmap) {
		Photo photo = new Photo();
		photo.setPhotoDate(System.currentTimeMillis());
		photo.setFilename(Filename.getAppPath() + File.separator + "photo_" + photo.getPhotoDate() + ".jpg");
		try {
			BitmapUtils.writeBitmapToFile(aBitmap, photo.getFilename());
		} catch (Exception e) {
			Log.e(TAG, "Could not write " + photo.getFilename(), e);
			return null;
		}
		return photo;
	}

	/**
	 * Used when a backup is restored: downloads the photo's uploaded picture into the app folder,
	 * under the name the backup gives (GsonPhotoSerializer writes it without folder or extension),
	 * and sets the photo's filename to that file. A photo that was never uploaded (no http url) is
	 * left as it is.
	 */
	public void saveBitmapFromUrl(Context aContext, Photo aPhoto) {
		if (aPhoto.getUrl() == null || !aPhoto.getUrl().startsWith("http")) {
			return;
		}
		try {
			Bitmap bitmap = BitmapUtils.getBitmap(aPhoto.getUrl());
			String name = new File(aPhoto.getFilename()).getName();
			if (!name.endsWith(".jpg")) {
				name += ".jpg";
			}
			String filename = Filename.getAppPath() + File.separator + name;
			BitmapUtils.writeBitmapToFile(bitmap, filename);
			aPhoto.setFilename(filename);
		} catch (Exception e) {
			Log.e(TAG, "Could not download " + aPhoto.getUrl(), e);
		}
	}
}
