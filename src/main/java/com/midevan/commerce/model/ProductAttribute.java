/*
 * Describes one configurable product option: its field type, whether it is required, a maximum
 * string length and the permitted string values, photo URLs and photo ids. fromJSONObject relies
 * on bean conversion for the plain fields and then reads the required flag and the three
 * permitted-value arrays by hand.
 */
package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAttribute {
	/**
	 * Values stored in fieldType: free string, photo, or a choice among permitted strings or
	 * permitted photos.
	 */
	public static final int PRODUCT_ATTRIBUTE_FIELD_TYPE_STRING = 0;
	public static final int PRODUCT_ATTRIBUTE_FIELD_TYPE_PHOTO = 1;
	public static final int PRODUCT_ATTRIBUTE_FIELD_TYPE_STRING_ENUMERATION = 2;
	public static final int PRODUCT_ATTRIBUTE_FIELD_TYPE_PHOTO_ENUMERATION = 3;

	String id;
	int fieldType;
	boolean isRequired;
	String name;
	int maxStringValueLength;
	List<String> permittedStringValues;
	List<String> permittedPhotoUrls;
	List<String> permittedPhotoIds;

	public static ProductAttribute fromJSONObject(JSONObject jsonObject) throws JSONException {
		ProductAttribute productAttribute = (ProductAttribute)JsonBeanUtils.convertJSONObjectToBean(jsonObject, ProductAttribute.class);

		// is_required may arrive as 1 or as true, so both forms are tried, each in its own try so
		// that a type mismatch in one check does not skip the other. These checks only ever set
		// true; 0 or false leaves the flag as bean conversion left it.
		try {
			if (jsonObject.has("is_required") && jsonObject.getInt("is_required") == 1){
				productAttribute.setRequired(true);
			}
		} catch (Throwable t) {
			/* not an integer value; the boolean check below covers it */
		}

		try {
			if (jsonObject.has("is_required") && jsonObject.getBoolean("is_required") == true){
				productAttribute.setRequired(true);
			}
		} catch (Throwable t) {
			/* not a boolean value; the integer check above covered it */
		}

		// Null, missing and empty arrays all leave the list untouched, so an attribute without
		// choices keeps whatever bean conversion set, not an empty list; e.g. ["S","M"] becomes a
		// two-element list in array order.
		if (jsonObject.has("permitted_string_values") && !jsonObject.isNull("permitted_string_values")){
			List<String> strValues = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.getJSONArray("permitted_string_values");
			for (int i=0; i<jsonArray.length(); i++){
				String strValue = jsonArray.getString(i);
				strValues.add(strValue);
			}
			if (strValues.size() > 0){
				productAttribute.setPermittedStringValues(strValues);
			}
		}

		// Same null and empty handling as permitted_string_values, with the URLs kept in array
		// order.
		if (jsonObject.has("permitted_photo_urls") && !jsonObject.isNull("permitted_photo_urls")){
			List<String> strValues = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.getJSONArray("permitted_photo_urls");
			for (int i=0; i<jsonArray.length(); i++){
				String strValue = jsonArray.getString(i);
				strValues.add(strValue);
			}
			if (strValues.size() > 0){
				productAttribute.setPermittedPhotoUrls(strValues);
			}
		}

		// Same null and empty handling as the two arrays above.
		if (jsonObject.has("permitted_photo_ids") && !jsonObject.isNull("permitted_photo_ids")){
			List<String> strValues = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.getJSONArray("permitted_photo_ids");
			for (int i=0; i<jsonArray.length(); i++){
				String strValue = jsonArray.getString(i);
				strValues.add(strValue);
			}
			if (strValues.size() > 0){
				productAttribute.setPermittedPhotoIds(strValues);
			}
		}
		
		return productAttribute;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getFieldType() {
		return fieldType;
	}
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMaxStringValueLength() {
		return maxStringValueLength;
	}
	public void setMaxStringValueLength(int maxStringValueLength) {
		this.maxStringValueLength = maxStringValueLength;
	}
	public List<String> getPermittedStringValues() {
		return permittedStringValues;
	}
	public void setPermittedStringValues(List<String> permittedStringValues) {
		this.permittedStringValues = permittedStringValues;
	}

	public List<String> getPermittedPhotoUrls() {
		return permittedPhotoUrls;
	}

	public void setPermittedPhotoUrls(List<String> permittedPhotoUrls) {
		this.permittedPhotoUrls = permittedPhotoUrls;
	}

	public List<String> getPermittedPhotoIds() {
		return permittedPhotoIds;
	}

	public void setPermittedPhotoIds(List<String> permittedPhotoIds) {
		this.permittedPhotoIds = permittedPhotoIds;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

}
