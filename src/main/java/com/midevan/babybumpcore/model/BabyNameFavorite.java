package com.midevan.babybumpcore.model;

/**
 * A name on the user's favourites list for one gender (0 boys, 1 girls), at position ordering
 * (1 is the top).
 */
public class BabyNameFavorite {
	private String name;
	private int gender;
	private int ordering;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
