/*
 * Holds a photo record (original file path, date, week number, caption and three type flags) and
 * keeps scaled copies on disk. getBitmap and getThumbBitmap build a cache path by adding a suffix
 * to the original's filename and pass a target size. On the first request, getCachedBitmap scales
 * the original and writes it to that cache file; on every request it then decodes the image from
 * the cache file. Later calls reuse the existing file whatever size they ask for.
 */
package com.midevan.babybumpcore.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.midevan.community.util.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Photo {	
	long photoDate = 0;
	String filename = "";
	String url = "";
	int weekNumber = 0;
	String caption;
	int id = 0;
	/**
	 * These boxed Booleans stay null until set, so unboxing an unset flag throws a
	 * NullPointerException.
	 */
	Boolean isProfilePhoto; 
	Boolean isWeekPhoto;
	Boolean isBirthPhoto;
	
	
	public Boolean isProfilePhoto() {
		return isProfilePhoto;
	}
	public void setProfilePhoto(Boolean isProfilePhoto) {
		this.isProfilePhoto = isProfilePhoto;
	}
	public Boolean isWeekPhoto() {
		return isWeekPhoto;
	}
	public void setWeekPhoto(Boolean isWeekPhoto) {
		this.isWeekPhoto = isWeekPhoto;
	}
	public Boolean isBirthPhoto() {
		return isBirthPhoto;
	}
	public void setBirthPhoto(Boolean isBirthPhoto) {
		this.isBirthPhoto = isBirthPhoto;
	}
	public long getPhotoDate() {
		return photoDate;
	}
	public void setPhotoDate(long photoDate) {
		this.photoDate = photoDate;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getWeekNumber() {
		return weekNumber;
	}
	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public Bitmap getBitmap(Context aContext){
		DisplayMetrics dm = aContext.getResources().getDisplayMetrics();
		// The screen copy is sized to the display when it is first created; later calls return
		// that same file even on a display of another size.
		return getCachedBitmap(aContext, getFilenameScreen(), dm.widthPixels, dm.heightPixels);
	}

	public Bitmap getThumbBitmap(Context aContext){
		return getCachedBitmap(aContext, getFilenameThumb(), 100, 100);
	}
	
	public Bitmap getCachedBitmap(Context aContext, String aCacheFilename, int aWidth, int aHeight){
		Bitmap zRes = null;
		try {
			File zCacheFile = new File(aCacheFilename); 
			// Only whether the file exists is checked, never its size or age, so a copy made once
			// is returned for all later requests.
			if(!zCacheFile.exists()){
				// Scale the original and store it as a JPEG cache file
				Bitmap zScaledBitmap = BitmapUtils.getBitmapFit(aContext, this.filename, aWidth, aHeight);
				zCacheFile.createNewFile();
				FileOutputStream zFOS = new FileOutputStream(zCacheFile);
				try {
					// JPEG at quality 100; the scaled bitmap is recycled right after writing,
					// since from here on only the file is read.
					zScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, zFOS);
					zScaledBitmap.recycle();
					zFOS.flush();
				} finally {
					zFOS.close();
				}
			}
			FileInputStream zFIS = new FileInputStream(aCacheFilename); 
			try {
				zRes = BitmapFactory.decodeStream(zFIS);
			} finally {
				zFIS.close();
			}
		} catch (Exception aException) {
			aException.printStackTrace();
		}
		return zRes;
	}
	
	private String getFilenameScreen(){
		// The cache path is the original path plus a suffix, so the cache files sit next to the
		// original.
		return this.filename + "_screen";
	}
	
	private String getFilenameThumb(){
		return this.filename + "_thumb";
	}
	
	public String getPhotoDateString(){	
    	Date dat = new Date(this.getPhotoDate());					
    	// Formats the date as MM/dd/yy, using the default locale and time zone, with a new
    	// formatter on each call.
    	SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");
		String dateString = sdf2.format(dat); 
		return dateString;
	}
	
	@Override
	public String toString(){
		String zRes = "";
		zRes += "weekNumber:" + this.getWeekNumber();
		zRes += ", filename:" + this.getFilename();
		zRes += ", photoDate:" + this.getPhotoDateString();
		return zRes;
	}
}
