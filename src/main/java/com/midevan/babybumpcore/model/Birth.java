package com.midevan.babybumpcore.model;

/**
 * The single row of the birth table. birthDate is 0 until a birth is entered; the weight is kept
 * both as pounds and ounces and as kilograms, weightUnits saying which one was entered.
 */
public class Birth {
	private long birthDate;
	private String babyName;
	private String gender;
	private String lengthUnits;
	private double babyLength;
	private int weightOz;
	private int weightLb;
	private double weightKg;
	private String weightUnits;

	public long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(long birthDate) {
		this.birthDate = birthDate;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLengthUnits() {
		return lengthUnits;
	}

	public void setLengthUnits(String lengthUnits) {
		this.lengthUnits = lengthUnits;
	}

	public double getBabyLength() {
		return babyLength;
	}

	public void setBabyLength(double babyLength) {
		this.babyLength = babyLength;
	}

	public int getWeightOz() {
		return weightOz;
	}

	public void setWeightOz(int weightOz) {
		this.weightOz = weightOz;
	}

	public int getWeightLb() {
		return weightLb;
	}

	public void setWeightLb(int weightLb) {
		this.weightLb = weightLb;
	}

	public double getWeightKg() {
		return weightKg;
	}

	public void setWeightKg(double weightKg) {
		this.weightKg = weightKg;
	}

	public String getWeightUnits() {
		return weightUnits;
	}

	public void setWeightUnits(String weightUnits) {
		this.weightUnits = weightUnits;
	}
}
