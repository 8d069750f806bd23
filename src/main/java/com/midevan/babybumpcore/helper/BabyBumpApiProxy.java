/*
 * Builds API URLs under the configured server base and uploads a Photo as a multipart POST. The
 * photo's bitmap is encoded as JPEG in memory, added as one part, and sent through
 * ApiProxy.Http.post. Any exception on the way comes back inside an ApiResponse instead of being
 * thrown.
 */
package com.midevan.babybumpcore.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.midevan.babybumpcore.model.Photo;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InputStreamKnownSizeBody;
import com.midevan.community.util.SlipConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class BabyBumpApiProxy {

	public static String getBaseApiUrl() {
		// The base URL is joined to "api/v2/" with no separator added.
		return SlipConfig.getBaseServerURL() + "api/v2/";
	}

	/**
	 * Wraps posting complex objects (aka, objects that need to be encoded multipart, eg. Photo).
	 */
	public static class RESTPhotoUpload {
		protected static final String PHOTO_UPLOAD = "photos.json?";

		public static ApiResponse upload(Context aContext, Photo photo) {
			String url = BabyBumpApiProxy.getBaseApiUrl()+PHOTO_UPLOAD;

			ApiResponse result;
			try {
				// Exceptions from encoding or posting are both caught here, so callers check the
				// ApiResponse rather than catching.
				result = ApiProxy.Http.post(url, createMultipartEntityForPhoto(aContext, photo), photo.getClass());
			} catch (Exception ex) {
				result = new ApiResponse(ex);
			}
			return result;
		}

		private static MultipartEntity createMultipartEntityForPhoto(Context aContext, Photo photo) {

			MultipartEntity result = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 gives the largest JPEG. The photo is then held as a bitmap, in the
			// stream and in the byte array, and the array length sets the part's known size under
			// the field name "photo[photo]".
			photo.getBitmap(aContext).compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] photoBytes = bos.toByteArray();
			result.addPart("photo[photo]", new InputStreamKnownSizeBody(new ByteArrayInputStream(photoBytes), photoBytes.length, "image/jpeg", "photo.jpg"));
			return result;
		}

	}

}
