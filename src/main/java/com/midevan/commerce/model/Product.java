package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

	String id;
	String name;
	String image;
	List<String> images;
	
	/**
	 * Expects the product already unwrapped from its "product" key. The image urls arrive as a
	 * plain string array, which the bean conversion turns into the images list.
	 */
	public static Product fromJSONObject(JSONObject jsonObject) throws JSONException {
		return (Product)JsonBeanUtils.convertJSONObjectToBean(jsonObject, Product.class);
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
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
}
