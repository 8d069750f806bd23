package com.midevan.community.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share the server posts to the user's Facebook wall: what is shared (entity_type and entity_id),
 * the link, name, caption and description in params, and the user's Facebook access token.
 */
public class FacebookShare {

	String entityType;
	String entityId;
	Map<String, String> params;
	String fbAccessToken;

	/**
	 * {"facebook_share":{"entity_type":..,"entity_id":..,"params":{..},"fb_access_token":..}}
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject shareJson = new JSONObject();
		shareJson.put("entity_type", entityType);
		shareJson.put("entity_id", entityId);
		if (params != null) {
			shareJson.put("params", new JSONObject(params));
		}
		shareJson.put("fb_access_token", fbAccessToken);
		return new JSONObject().put("facebook_share", shareJson);
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getFbAccessToken() {
		return fbAccessToken;
	}

	public void setFbAccessToken(String fbAccessToken) {
		this.fbAccessToken = fbAccessToken;
	}
}
