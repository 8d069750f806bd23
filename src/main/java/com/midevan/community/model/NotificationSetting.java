package com.midevan.community.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notification a user has set: its name, for a group notification the group's id, and the
 * ways it is delivered (the method keys of its rules, e.g. "push", "email").
 */
public class NotificationSetting {

	String name;
	String groupId;
	List<String> methods;

	/**
	 * group_id is read as text, so a JSON null gives "null" (which NotificationPreference treats as
	 * any group) and an absent key gives null.
	 */
	public static NotificationSetting fromJSONObject(JSONObject json) {
		NotificationSetting notificationSetting = new NotificationSetting();
		notificationSetting.setName(json.optString("name", null));
		notificationSetting.setGroupId(json.optString("group_id", null));
		JSONArray methodsJson = json.optJSONArray("methods");
		if (methodsJson != null) {
			List<String> methods = new ArrayList<String>();
			for (int i = 0; i < methodsJson.length(); i++) {
				methods.add(methodsJson.optString(i));
			}
			notificationSetting.setMethods(methods);
		}
		return notificationSetting;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("group_id", groupId);
		json.put("methods", methods != null ? new JSONArray(methods) : null);
		return json;
	}

	/**
	 * Null for a null list, so that NotificationPreference.toJSONObject leaves the key out.
	 */
	public static JSONArray toJSONArray(List<NotificationSetting> aNotificationSettings) throws JSONException {
		if (aNotificationSettings == null) {
			return null;
		}
		JSONArray json = new JSONArray();
		for (NotificationSetting notificationSetting : aNotificationSettings) {
			json.put(notificationSetting.toJSONObject());
		}
		return json;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<String> getMethods() {
		return methods;
	}

	public void setMethods(List<String> methods) {
		this.methods = methods;
	}
}
