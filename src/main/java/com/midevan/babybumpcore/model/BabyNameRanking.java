package com.midevan.babybumpcore.model;

/**
 * A name's popularity in a region for one gender (0 boys, 1 girls): its rank and how many babies
 * were given it.
 */
public class BabyNameRanking {
	private String region;
	private int gender;
	private String name;
	private int ranking;
	private int numOccurrences;

	public void setRegion(String region) {
		this.region = region;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getNumOccurrences() {
		return numOccurrences;
	}

	public void setNumOccurrences(int numOccurrences) {
		this.numOccurrences = numOccurrences;
	}
}
