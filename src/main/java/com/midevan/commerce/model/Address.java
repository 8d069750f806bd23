/*
 * Holds the fields of one shipping address, with plain getters and setters. toJSON writes them
 * under snake_case keys such as first_name, last_name and zipcode, inside an outer object.
 */
package com.midevan.commerce.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping address, filled by bean conversion from the order's {"address": {...}}. A null id
 * means the address is not saved on the server yet.
 */
public class Address {

	String id;
	String firstName;
	String lastName;
	String address1;
	String address2;
	String city;
	String state;
	String zipcode;
	String phone;
	
	/**
	 * Wrapped as {"address": {...}}, the same shape the order carries.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonEntity = new JSONObject();
		// JSONObject.put with a null value removes the key instead of storing null. So an address
		// with no id is sent with no "id" entry at all, and the same holds for any other field
		// left unset.
		jsonEntity.put("id", id);
		jsonEntity.put("first_name", firstName);
		jsonEntity.put("last_name", lastName);
		jsonEntity.put("address1", address1);
		jsonEntity.put("address2", address2);
		jsonEntity.put("city", city);
		jsonEntity.put("state", state);
		jsonEntity.put("zipcode", zipcode);
		jsonEntity.put("phone", phone);
		
		JSONObject jsonNewMainObject = new JSONObject();
		// The outer object holds only the "address" key.
		jsonNewMainObject.put("address", jsonEntity);
		
		return jsonNewMainObject;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
