/*
 * Wraps the list that ConfigurableNotification.listFromJSONArray builds from the response's
 * configurable_notifications array; if that array is missing, getJSONArray throws a JSONException,
 * which fromJSONObject passes on to its caller.
 */
package com.midevan.community.model.response;

import com.midevan.community.model.ConfigurableNotification;

import java.util.List;

import org.json.JSONObject;

/**
 * The notifications a user can set in one notification category.
 */
public class ConfigurableNotificationsResponse {

	List<ConfigurableNotification> configurableNotifications;

	public static ConfigurableNotificationsResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		ConfigurableNotificationsResponse response = new ConfigurableNotificationsResponse();
		response.configurableNotifications = ConfigurableNotification.listFromJSONArray(aJSONObject.getJSONArray("configurable_notifications"));
		return response;
	}

	public List<ConfigurableNotification> getConfigurableNotifications() {
		return configurableNotifications;
	}
}
