package com.midevan.babybumpcore.model;

/**
 * A heading of the birth plan (taskType 0) or birth essentials (taskType 1) list. Tasks name
 * their category by name; sortOrder places the headings.
 */
public class Category {
	private String name;
	private int sortOrder;
	private int taskType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
}
