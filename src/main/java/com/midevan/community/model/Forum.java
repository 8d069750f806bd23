package com.midevan.community.model;

import java.io.Serializable;

/**
 * The forum a post belongs to. Each group has one forum; its id is the group's forum_id.
 */
public class Forum implements Serializable {

	private static final long serialVersionUID = 1L;

	int id;
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
