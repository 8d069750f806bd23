package com.midevan.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons a user can give when reporting a post, poll or reply. The chosen name is sent with
 * the report.
 */
public class AbusiveCategory {

	private static final String[] NAMES = { "Spam", "Offensive language", "Harassment", "Inappropriate content", "Other" };

	String name;

	public AbusiveCategory(String aName) {
		name = aName;
	}

	public static List<AbusiveCategory> getAbusiveCategories() {
		List<AbusiveCategory> categories = new ArrayList<AbusiveCategory>();
		for (String name : NAMES) {
			categories.add(new AbusiveCategory(name));
		}
		return categories;
	}

	public String getName() {
		return name;
	}
}
