/*
 * A plain id-and-name holder with getters and setters and no parsing of its own.
 */
package com.midevan.commerce.model;

public class Catalog {

	String id;
	String name;
	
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
}
