/*
 * Holds one task row's fields and gives tasks a natural order, so a list of them can be sorted for
 * display with no comparator. Reading and writing the rows happens outside this class.
 */
package com.midevan.babybumpcore.model;

/**
 * One row of the tasks table: an item of the birth plan (taskType 0) or of the birth essentials
 * (taskType 1). A status of 1 means done. Tasks sort by sortOrder, then by description.
 */
public class Task implements Comparable<Task> {
	private long id;
	private String category;
	private String description;
	private long dueEndDate;
	private long dueStartDate;
	private int sortOrder;
	private int status;
	private String subCategory;
	private int taskType;
	private String who;

	/**
	 * Two tasks with the same sortOrder and the same description in any case compare as equal,
	 * whatever their ids or other fields.
	 */
	@Override
	public int compareTo(Task another) {
		// Compares rather than subtracts, so sortOrder values near the int limits cannot overflow
		// into a wrong sign; e.g. 2 against 5 gives -1.
		if (sortOrder != another.sortOrder) {
			return sortOrder < another.sortOrder ? -1 : 1;
		}
		// String.valueOf turns a null description into the text "null", so it sorts as that word
		// instead of throwing; e.g. "bag" and "Apple" at one sortOrder put "Apple" first.
		return String.valueOf(description).compareToIgnoreCase(String.valueOf(another.description));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDueEndDate() {
		return dueEndDate;
	}

	public void setDueEndDate(long dueEndDate) {
		this.dueEndDate = dueEndDate;
	}

	public long getDueStartDate() {
		return dueStartDate;
	}

	public void setDueStartDate(long dueStartDate) {
		this.dueStartDate = dueStartDate;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}
}
