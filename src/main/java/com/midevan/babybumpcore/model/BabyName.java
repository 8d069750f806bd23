package com.midevan.babybumpcore.model;

/**
 * A name from the baby-names database. gender is 0 for boys and 1 for girls; origin holds one or
 * more origins separated by commas without spaces, e.g. "English,German".
 */
public class BabyName {
	private String name;
	private int gender;
	private String meaning;
	private String origin;

	/**
	 * The origins as shown to the user, e.g. "English, German".
	 */
	public String getFriendlyOrigins() {
		return origin == null ? "" : origin.replace(",", ", ");
	}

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

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
