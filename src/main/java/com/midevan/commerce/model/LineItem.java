/*
 * Holds one order line (quantity, unfulfilled quantity, price, product and attribute values) and
 * builds it from the server's JSON. fromJSONObject lets bean conversion fill the plain fields
 * first. It then unwraps the nested product and each attribute, whose JSON objects sit one level
 * down under a key that repeats their own name, and sets them on the result.
 */
package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineItem {

	String id;
	int quantity;
	int quantityUnfulfilled;
	Product product;
	float price;
	List<LineItemAttribute> lineItemAttributes;
	
	public static LineItem fromJSONObject(JSONObject jsonObject) throws JSONException {
		LineItem lineItem = (LineItem)JsonBeanUtils.convertJSONObjectToBean(jsonObject, LineItem.class);
		
		// The product arrives double-wrapped, e.g. {"product":{"product":{...}}}; an absent or
		// JSON-null value leaves the product as bean conversion left it.
		if (jsonObject.has("product") && !jsonObject.isNull("product")){
			JSONObject jsonProductWrapper = jsonObject.getJSONObject("product");
			jsonProductWrapper = jsonProductWrapper.getJSONObject("product");
			Product product = Product.fromJSONObject(jsonProductWrapper);
			lineItem.setProduct(product);
		}
		
		// Each element is {"line_item_attribute":{...}}; an empty array still sets an empty list,
		// so the field is non-null whenever the key is present.
		if (jsonObject.has("line_item_attributes")){
			List<LineItemAttribute> lineItemAtts = new ArrayList<LineItemAttribute>();
			JSONArray jsonArray = jsonObject.getJSONArray("line_item_attributes");
			for (int i=0; i<jsonArray.length(); i++){
				JSONObject jsonLineItemAttributeWrapper = jsonArray.getJSONObject(i);
				JSONObject jsonLineItemAttribute = jsonLineItemAttributeWrapper.getJSONObject("line_item_attribute");
				LineItemAttribute lineItemAttribute = (LineItemAttribute)JsonBeanUtils.convertJSONObjectToBean(jsonLineItemAttribute, LineItemAttribute.class);
				lineItemAtts.add(lineItemAttribute);
			}
			lineItem.setLineItemAttributes(lineItemAtts);
		}

		return lineItem;
	}	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getQuantityUnfulfilled() {
		return quantityUnfulfilled;
	}
	public void setQuantityUnfulfilled(int quantityUnfulfilled) {
		this.quantityUnfulfilled = quantityUnfulfilled;
	}
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public List<LineItemAttribute> getLineItemAttributes() {
		return lineItemAttributes;
	}
	public void setLineItemAttributes(List<LineItemAttribute> lineItemAttributes) {
		this.lineItemAttributes = lineItemAttributes;
	}
}
