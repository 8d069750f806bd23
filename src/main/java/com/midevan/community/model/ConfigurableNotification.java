/*
 * Holds one named notification setting, its group and its list of NotificationRule objects, built
 * from server JSON. listFromJSONArray unwraps each element's "configurable_notification" object,
 * fills the fields through JsonBeanUtils, then builds the rules from the "rules" entries, each
 * wrapped in "notification_rule". getRuleForType then searches those rules by method key.
 */
package com.midevan.community.model;

import android.util.Log;

import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurableNotification {

	String name;
	String notification;
	String group;
	List<NotificationRule> rules;
	
	private static final  String TAG = "CNotification";
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public List<NotificationRule> getRules() {
		return rules;
	}

	public void setRules(List<NotificationRule> rules) {
		this.rules = rules;
	}

	/**
	 * A JSONException in any element, including one of its rules, is logged and that whole
	 * notification is skipped, so the result can be shorter than the input; an empty array gives
	 * an empty list.
	 */
	public static List<ConfigurableNotification> listFromJSONArray(JSONArray configurableNotificationsJson) {
		List<ConfigurableNotification> result = new ArrayList<ConfigurableNotification>();
		
		for(int i = 0; i < configurableNotificationsJson.length(); i++) {
			try {
				JSONObject configurableNotificationJson = (JSONObject) configurableNotificationsJson.get(i);
				configurableNotificationJson = configurableNotificationJson.getJSONObject("configurable_notification");
				ConfigurableNotification configurableNotification = (ConfigurableNotification) JsonBeanUtils.convertJSONObjectToBean(configurableNotificationJson, ConfigurableNotification.class);
				
				// Rules.  
				if(configurableNotificationJson.has("rules")) {
					configurableNotification.rules = new ArrayList<NotificationRule>();
					JSONArray rulesArray = configurableNotificationJson.getJSONArray("rules");
					
					for(int n = 0; n < rulesArray.length(); n++) {
						JSONObject ruleJson = (JSONObject) rulesArray.get(n);
						NotificationRule rule = (NotificationRule) JsonBeanUtils.convertJSONObjectToBean(ruleJson.optJSONObject("notification_rule"), NotificationRule.class);
						configurableNotification.rules.add(rule);
					}
				}
				
				
				result.add(configurableNotification);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		return result;

	}
	
	/**
	 * Returns the first rule whose method key equals the argument. Returns null when the list is
	 * null or empty or when nothing matches; rules with a null key are skipped, so a null argument
	 * never matches.
	 */
	public NotificationRule getRuleForType(String rule) {
		if(rules != null && rules.size() > 0) {
			for(NotificationRule r: rules) {
				if(r.getMethodKey() != null && r.getMethodKey().equals(rule)) {
					return r;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
}
