package com.midevan.community.model;

import android.graphics.Bitmap;

/**
 * A post whose content is a photo. The bitmap, Uri and file name are only set on the device while
 * a new photo post is being sent; the server answers with photo_url and thumb_url.
 */
public class PhotoPost extends Post {

	private static final long serialVersionUID = 1L;
	public static final String JSON_KEY = "photo_post";

	String photoUrl;
	String thumbUrl;
	transient Bitmap imageBitmap;
	transient Object imageUri;
	String imageFilename;

	public PhotoPost() {
	}

	@Override
	public String getJsonKeyName() {
		return PhotoPost.JSON_KEY;
	}

	@Override
	public String getPostType() {
		return "PhotoPost";
	}

	@Override
	public boolean equals(Object obj) {
		return (obj != null && canEqual(obj) && ((PhotoPost) obj).getId() == this.getId());
	}

	@Override
	public int hashCode() {
		return this.getId();
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof PhotoPost);
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String aPhotoUrl) {
		photoUrl = aPhotoUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String aThumbUrl) {
		thumbUrl = aThumbUrl;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap aImageBitmap) {
		imageBitmap = aImageBitmap;
	}

	public Object getImageUri() {
		return imageUri;
	}

	public void setImageUri(Object aImageUri) {
		imageUri = aImageUri;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String aImageFilename) {
		imageFilename = aImageFilename;
	}
}
