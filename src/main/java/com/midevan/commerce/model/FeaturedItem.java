package com.midevan.commerce.model;

/**
 * An item shown on the store's home, filled by bean conversion from its "featured_item" object.
 */
public class FeaturedItem {

	String id;
	String name;
	String image;
	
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
