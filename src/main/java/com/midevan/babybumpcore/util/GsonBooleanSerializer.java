/*
 * Gson adapter that writes booleans as 1 or 0 and reads any non-zero integer as true, so 2 reads
 * back as true.
 */
package com.midevan.babybumpcore.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonBooleanSerializer implements JsonSerializer<Boolean>,
JsonDeserializer<Boolean> {
	
	@Override
	public Boolean deserialize(JsonElement jsonElement, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		return jsonElement.getAsInt() == 0 ? false : true;
	}

	@Override
	public JsonElement serialize(Boolean src, Type typeOfSrc,
			JsonSerializationContext context) {
		return new JsonPrimitive(src ? 1 : 0);
	}

}
