/*
 * Parses the community's full group list together with the names of the populated categories, and
 * finds a group in that list by its id.
 */
package com.midevan.community.model.response;

import com.midevan.community.model.Group;
import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All groups of the community, with the names of the categories that hold at least one group, in
 * the order they are shown.
 */
public class CategorizedGroupsResponse {

	List<Group> groups;
	List<String> groupCategoriesPopulated;

	@SuppressWarnings("unchecked")
	public static CategorizedGroupsResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		CategorizedGroupsResponse response = new CategorizedGroupsResponse();
		response.groups = JsonBeanUtils.parseList(aJSONObject.getJSONArray("groups"), Group.class, null, null);
		JSONArray categories = aJSONObject.getJSONArray("group_categories_populated");
		// The category names are copied one by one into a fresh list in the server's order; an
		// empty array gives an empty list, not null.
		response.groupCategoriesPopulated = new ArrayList<String>();
		for (int i = 0; i < categories.length(); i++) {
			response.groupCategoriesPopulated.add(categories.getString(i));
		}
		return response;
	}

	/**
	 * Searches the list in order and returns the first group whose id matches; with ids 3, 7 and
	 * 9, a request for 5 returns null.
	 */
	public Group getGroupById(int aGroupId) {
		for (Group group : groups) {
			if (group.getId() == aGroupId) {
				return group;
			}
		}
		return null;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public List<String> getGroupCategoriesPopulated() {
		return groupCategoriesPopulated;
	}
}
