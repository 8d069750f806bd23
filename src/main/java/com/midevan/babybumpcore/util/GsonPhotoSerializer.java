/*
 * Gson serializer that writes a photo's metadata, not its image, and stores only the file's base
 * name instead of its full path.
 */
package com.midevan.babybumpcore.util;

import com.midevan.babybumpcore.model.Photo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonPhotoSerializer implements JsonSerializer<Photo> {

	@Override
	public JsonElement serialize(Photo src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("id", src.getId());
		jsonObject.addProperty("photoDate", src.getPhotoDate());
		jsonObject.addProperty("weekNumber", src.getWeekNumber());
		jsonObject.addProperty("url", src.getUrl());
		// The flags go through the context, so any Boolean adapter registered on the Gson instance
		// decides their form.
		jsonObject.add("isProfilePhoto", context.serialize(src.isProfilePhoto()));
		jsonObject.add("isWeekPhoto", context.serialize(src.isWeekPhoto()));
		jsonObject.add("isBirthPhoto", context.serialize(src.isBirthPhoto()));
		// The filename must be non-null. The directory and last extension are stripped, e.g.
		// "/sdcard/p/week12.jpg" becomes "week12". A name with no slash is written unchanged,
		// extension included.
		String filename = src.getFilename();
		int index = filename.lastIndexOf("/");
		if (index >= 0) {
			String filenameWithExt = filename.substring(index + 1, filename.length());
			int indexExt = filenameWithExt.lastIndexOf('.');
			if (indexExt >= 0) {
				filename = filenameWithExt.substring(0, indexExt);
			}
			else {
				filename = filenameWithExt;
			}
		}
		jsonObject.addProperty("filename", filename);
		return jsonObject;
	}

}
