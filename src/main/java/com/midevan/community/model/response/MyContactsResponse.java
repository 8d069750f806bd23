package com.midevan.community.model.response;

import com.midevan.community.model.Contact;
import com.midevan.community.util.JsonBeanUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Contacts that can be invited: app users found by a search, or contacts imported from a mailbox.
 */
public class MyContactsResponse {

	List<Contact> contacts;

	@SuppressWarnings("unchecked")
	public static MyContactsResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		MyContactsResponse response = new MyContactsResponse();
		response.contacts = JsonBeanUtils.parseList(aJSONObject.getJSONArray("contacts"), Contact.class, null, null);
		return response;
	}

	public List<Contact> getContacts() {
		return contacts;
	}
}
