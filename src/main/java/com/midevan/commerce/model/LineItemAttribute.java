package com.midevan.commerce.model;

/**
 * The value a line item holds for one of its product's attributes, filled by bean conversion.
 */
public class LineItemAttribute {

	String id;
	String productAttributeId;
	String value;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProductAttributeId() {
		return productAttributeId;
	}
	public void setProductAttributeId(String productAttributeId) {
		this.productAttributeId = productAttributeId;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
