/*
 * Reads one page of group search results; getJSONArray and getInt throw a JSONException when
 * groups or num_pages is missing, and fromJSONObject passes it on rather than returning a partly
 * filled response.
 */
package com.midevan.community.model.response;

import com.midevan.community.model.Group;
import com.midevan.community.util.JsonBeanUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of groups found by a search, with the number of pages.
 */
public class GroupsSearchResponse {

	List<Group> groups;
	int numPages;

	@SuppressWarnings("unchecked")
	public static GroupsSearchResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		GroupsSearchResponse response = new GroupsSearchResponse();
		response.groups = JsonBeanUtils.parseList(aJSONObject.getJSONArray("groups"), Group.class, null, null);
		response.numPages = aJSONObject.getInt("num_pages");
		return response;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public int getNumPages() {
		return numPages;
	}
}
