/*
 * Holds one shipping option: its id, name, price and whether it is the selected one.
 * fromJSONObject fills these fields through JsonBeanUtils bean conversion, and the setters allow
 * changes afterwards.
 */
package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingMethod {

	String id;
	String name;
	/**
	 * The price is a float, so amounts are held as binary floating point rather than exact
	 * decimals.
	 */
	float price;
	boolean selected;
	
	/**
	 * Expects the method already unwrapped from its "shipping_method" key.
	 */
	public static ShippingMethod fromJSONObject(JSONObject jsonObject) throws JSONException {
		return (ShippingMethod)JsonBeanUtils.convertJSONObjectToBean(jsonObject, ShippingMethod.class);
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
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
