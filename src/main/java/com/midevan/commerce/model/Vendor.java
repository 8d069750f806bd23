/*
 * A seller within an order, holding its shipping options and the ids of the order's line items it
 * supplies. fromJSONObject unwraps each {"shipping_method":{...}} by bean conversion alone, not
 * through ShippingMethod.fromJSONObject as Order does, and stores line item ids only when the
 * array is non-empty. Order.getLineItemsForVendor joins those ids back to LineItem objects.
 */
package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vendor {

	String id;
	String name;
	List<ShippingMethod> shippingMethods;
	List<String> lineItemIds;
	
	public static Vendor fromJSONObject(JSONObject jsonObject) throws JSONException {
		Vendor vendor = (Vendor)JsonBeanUtils.convertJSONObjectToBean(jsonObject, Vendor.class);
		
		if (jsonObject.has("shipping_methods")){
			List<ShippingMethod> shippingMethods = new ArrayList<ShippingMethod>();
			JSONArray jsonArray = jsonObject.getJSONArray("shipping_methods");
			for (int i=0; i<jsonArray.length(); i++){
				JSONObject jsonShippingMethodWrapper = jsonArray.getJSONObject(i);
				JSONObject jsonShippingMethod = jsonShippingMethodWrapper.getJSONObject("shipping_method");
				ShippingMethod shippingMethod = (ShippingMethod)JsonBeanUtils.convertJSONObjectToBean(jsonShippingMethod, ShippingMethod.class);
				shippingMethods.add(shippingMethod);
			}
			vendor.setShippingMethods(shippingMethods);
		}

		if (jsonObject.has("line_item_ids")){
			List<String> strValues = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.getJSONArray("line_item_ids");
			for (int i=0; i<jsonArray.length(); i++){
				String strValue = jsonArray.getString(i);
				strValues.add(strValue);
			}
			if (strValues.size() > 0){
				vendor.setLineItemIds(strValues);
			}
		}
		
		return vendor;
	}
	
	/**
	 * Returns null when there are no options, else the first option marked selected, else the
	 * first option as a default; e.g. [A, B selected] gives B, and [A, B] with none selected gives
	 * A.
	 */
	public ShippingMethod selectedShippingMethod(){
		if (this.shippingMethods == null || this.shippingMethods.size() == 0){
			return null;
		}
		
		for (ShippingMethod shippingMethod : this.shippingMethods){
			if (shippingMethod.isSelected()){
				return shippingMethod;
			}
		}
		
		return this.shippingMethods.get(0);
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
	public List<ShippingMethod> getShippingMethods() {
		return shippingMethods;
	}
	public void setShippingMethods(List<ShippingMethod> shippingMethods) {
		this.shippingMethods = shippingMethods;
	}

	public List<String> getLineItemIds() {
		return lineItemIds;
	}

	public void setLineItemIds(List<String> lineItemIds) {
		this.lineItemIds = lineItemIds;
	}
	
	
	/**
	 * Shows the line item count, not the ids, or "null" when unset, e.g. "Vendor: name:North,
	 * lineItemIds:3"; getSimpleName reports a subclass's own name.
	 */
	@Override
	public String toString() {
		return String.format("%s: name:%s, lineItemIds:%s", getClass().getSimpleName(), name, lineItemIds == null ? "null" : lineItemIds.size() + "");
	}
	
}
