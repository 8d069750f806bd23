/*
 * Converts a user's notification preferences between org.json objects and two lists of
 * NotificationSetting, and looks settings up by type and group. fromJSONObject accepts the object
 * either bare or wrapped under "notification_preference", while toJSONObject always wraps its
 * output that way. Lookups search only the notifications list; groupNotifications is carried
 * through parsing and serialising but never searched here.
 */
package com.midevan.community.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPreference {
	private String id;
	private String userId;
	private List<NotificationSetting> notifications;
	private List<NotificationSetting> groupNotifications;
	
	public static NotificationPreference fromJSONObject(JSONObject json) throws JSONException {
		// Unwrapping is optional, so both the wrapped form and the inner object alone parse the
		// same way.
		if (json.has("notification_preference"))
		{
			json = json.getJSONObject("notification_preference");
		}
		NotificationPreference notificationPreference = new NotificationPreference();
		// getString throws JSONException when notification_preference_id or user_id is absent, so
		// both are required; the two lists are optional.
		notificationPreference.setId(json.getString("notification_preference_id"));
		notificationPreference.setUserId(json.getString("user_id"));
		// When the key is missing the list is left null rather than empty; elements are parsed in
		// array order, and a failure in any one element aborts the whole parse.
		if (json.has("notifications")) {
			List<NotificationSetting> notificationSettings = new ArrayList<NotificationSetting>();
			JSONArray notificationSettingsJsonArray = json.getJSONArray("notifications");
			for(int i = 0; i < notificationSettingsJsonArray.length(); i++) {
				JSONObject notificationSettingJson = notificationSettingsJsonArray.getJSONObject(i);
				NotificationSetting notificationSetting = NotificationSetting.fromJSONObject(notificationSettingJson);
				notificationSettings.add(notificationSetting);
			}
			notificationPreference.setNotifications(notificationSettings);
		}
		if (json.has("group_notifications")) {
			List<NotificationSetting> notificationSettings = new ArrayList<NotificationSetting>();
			JSONArray notificationSettingsJsonArray = json.getJSONArray("group_notifications");
			for(int i = 0; i < notificationSettingsJsonArray.length(); i++) {
				JSONObject notificationSettingJson = notificationSettingsJsonArray.getJSONObject(i);
				NotificationSetting notificationSetting = NotificationSetting.fromJSONObject(notificationSettingJson);
				notificationSettings.add(notificationSetting);
			}
			notificationPreference.setGroupNotifications(notificationSettings);
		}
		return notificationPreference;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		// The id is not written; only the two lists and user_id go inside the wrapper.
		json.put("notifications", NotificationSetting.toJSONArray(this.notifications));
		json.put("group_notifications",  NotificationSetting.toJSONArray(this.groupNotifications));
		json.put("user_id",  this.userId);
		JSONObject wrapper = new JSONObject();
		wrapper.put("notification_preference", json);
		return wrapper;
	}
	
	/**
	 * Returns the first setting in notifications whose name equals type; a group id that is null
	 * or the text "null" on either side matches any group, otherwise the group ids must be equal.
	 * For example, with type "reply" and groupId "7", a "reply" setting with group "null" listed
	 * before one with group "7" is the one returned.
	 */
	public NotificationSetting getNotificationSetting(String type, String groupId) {
		if (notifications != null) {
			for(NotificationSetting ns : notifications) {
				if (ns.getName().equals(type)) {
					if (groupId == null || groupId.equals("null") || ns.getGroupId() == null || ns.getGroupId().equals("null") || groupId.equals(ns.getGroupId())) {
						return ns;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * A newly created setting is not added to notifications, so until the caller stores it, each
	 * call for the same type and group returns a different new object.
	 */
	public NotificationSetting getOrCreateNotificationSetting(String type, String groupId) {
		NotificationSetting ns = getNotificationSetting(type, groupId);
		if (ns == null) {
			ns = new NotificationSetting();
			ns.setName(type);
			ns.setGroupId(groupId);
		}
		return ns;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public List<NotificationSetting> getNotifications() {
		return notifications;
	}
	public void setNotifications(List<NotificationSetting> notifications) {
		this.notifications = notifications;
	}
	public List<NotificationSetting> getGroupNotifications() {
		return groupNotifications;
	}
	public void setGroupNotifications(List<NotificationSetting> groupNotifications) {
		this.groupNotifications = groupNotifications;
	}


}
