/*
 * Holds a user's profile as read from the server, and builds the body sent when the user edits it.
 * fromJSONObject fills the fields through JsonBeanUtils. toJSONObject writes back only the five
 * editable fields, so the full name, birth date, gender and thumbnail are never sent back.
 */
package com.midevan.community.model;

import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile. due_date is in seconds (SlipDateUtils.toUtc), birth_date in seconds since 1970; gender is
 * User.MALE or User.FEMALE.
 */
public class UserProfile {

	String firstName;
	String lastName;
	String fullName;
	String slogan;
	long dueDate;
	String locationDescription;
	int birthDate;
	int gender;
	String userPhotoThumbnailUrl;

	public static UserProfile fromJSONObject(JSONObject aJSONObject) {
		return (UserProfile) JsonBeanUtils.convertJSONObjectToBean(aJSONObject, UserProfile.class);
	}

	/**
	 * The fields the user edits, wrapped under user_profile.
	 */
	public JSONObject toJSONObject() throws JSONException {
		// org.json drops a key whose value is null, so an unset first name, last name, slogan or
		// location is left out of the body rather than sent as null; due_date is a long, so it is
		// always sent, as 0 when never set.
		JSONObject json = new JSONObject();
		json.put("first_name", firstName);
		json.put("last_name", lastName);
		json.put("slogan", slogan);
		json.put("location_description", locationDescription);
		json.put("due_date", dueDate);
		// The result has the shape {"user_profile":{"first_name":"Ann",...,"due_date":0}}, with
		// the edited fields one level down.
		JSONObject wrapper = new JSONObject();
		wrapper.put("user_profile", json);
		return wrapper;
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public long getDueDate() {
		return dueDate;
	}

	public void setDueDate(long dueDate) {
		this.dueDate = dueDate;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public int getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(int birthDate) {
		this.birthDate = birthDate;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getUserPhotoThumbnailUrl() {
		return userPhotoThumbnailUrl;
	}

	public void setUserPhotoThumbnailUrl(String userPhotoThumbnailUrl) {
		this.userPhotoThumbnailUrl = userPhotoThumbnailUrl;
	}
}
