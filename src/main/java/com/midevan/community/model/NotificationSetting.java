package com.midevan.community.model;

import org.json.JSONObject;

/**
 * One notification a user has set: its name and, for a group notification, the group's id.
 */
public class NotificationSetting {

	String name;
	String groupId;

	/**
	 * group_id is read as text, so a JSON null gives "null" (which NotificationPreference treats as
	 * any group) and an absent key gives null.
	 */
	public static NotificationSetting fromJSONObject(JSONObject json) {
		NotificationSetting notificationSetting = new NotificationSetting();
		notificationSetting.setName(json.optString("name", null));
		notificationSetting.setGroupId(json.optString("group_id", null));
		return notificationSetting;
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
}
