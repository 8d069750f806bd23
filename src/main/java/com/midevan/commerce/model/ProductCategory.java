/*
 * Holds a product category's id, name and image url. fromJSONObject fills the fields by reflective
 * bean conversion through JsonBeanUtils. The store home screen reads the name and image of each
 * category to build one tile.
 */
package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategory {

	String id;
	String name;
	String image;
	
	/**
	 * Expects the category already unwrapped from its "product_category" key.
	 */
	public static ProductCategory fromJSONObject(JSONObject jsonObject) throws JSONException {
		return (ProductCategory)JsonBeanUtils.convertJSONObjectToBean(jsonObject, ProductCategory.class);
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
