/*
 * Holds an invitation and turns it into the request body the server expects. Only id, name and
 * email are copied from each Contact; createdAt and photoUrl are not sent. params is optional,
 * while users is always present in the output.
 */
package com.midevan.community.model;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invitation sent to contacts: invite_type says to what (e.g. "join_group", with the group's id
 * in entity_id), invite_method how ("email" or "private_message").
 */
public class Invite {

	String inviteType;
	String inviteMethod;
	String entityId;
	List<Contact> users;
	Map<String, String> params;

	/**
	 * {"invite":{"invite_type":..,"invite_method":..,"entity_id":..,"users":[{"contact":{id,name,email}}],"params":{..}}}
	 */
	public JSONObject toJSON() throws JSONException {
		// users is always written as an array, and it is empty when the list is null. For example,
		// two contacts give [{"contact":{..}},{"contact":{..}}].
		JSONArray usersJson = new JSONArray();
		if (users != null) {
			for (Contact contact : users) {
				JSONObject contactJson = new JSONObject();
				// id is an int, so an imported mail contact with no id set is sent as 0. A null
				// name or email removes that key, because put with null drops it.
				contactJson.put("id", contact.getId());
				contactJson.put("name", contact.getName());
				contactJson.put("email", contact.getEmail());
				usersJson.put(new JSONObject().put("contact", contactJson));
			}
		}
		JSONObject inviteJson = new JSONObject();
		inviteJson.put("invite_type", inviteType);
		inviteJson.put("invite_method", inviteMethod);
		// A null entityId leaves entity_id out of the body.
		inviteJson.put("entity_id", entityId);
		inviteJson.put("users", usersJson);
		// When params is null the key is left out, unlike users; new JSONObject(map) copies each
		// entry in as a string.
		if (params != null) {
			inviteJson.put("params", new JSONObject(params));
		}
		return new JSONObject().put("invite", inviteJson);
	}

	public String getInviteType() {
		return inviteType;
	}

	public void setInviteType(String inviteType) {
		this.inviteType = inviteType;
	}

	public String getInviteMethod() {
		return inviteMethod;
	}

	public void setInviteMethod(String inviteMethod) {
		this.inviteMethod = inviteMethod;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public List<Contact> getUsers() {
		return users;
	}

	public void setUsers(List<Contact> users) {
		this.users = users;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
