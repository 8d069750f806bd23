/*
 * Holds one profile's settings as plain fields, with a static reset that restores defaults and an
 * instance copier. reset loads the current record with DBManager.loadPrefs, overwrites every
 * field, hands the object back to DBManager.updatePrefs, and then calls
 * Preferences.saveNewPrefsToOld, in that order. updateFrom copies every field from another
 * instance through its getters. Three unit getters substitute a default when the field is null, so
 * anything read through them, including the copy in updateFrom, never sees null for those units.
 */
package com.midevan.babybumpcore.model;

import android.content.Context;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.util.Preferences;

/**
 * Mutable bean with no constructor, so numeric fields start at 0 or 0.0 and object fields,
 * including the Boolean, start as null until set.
 */
public class Prefs {
	/**
	 * Null here is read back as "Lb" by getWeightUnits; lengthUnits and prePregnancyWeightUnits
	 * fall back the same way to "in" and "Lb".
	 */
	String weightUnits;
	String lengthUnits;
	String babyGender;
	int numberOfChildren;
	String profilePhoto;
	String prePregnancyWeightUnits;
	/**
	 * Stored as a bare number; reset sets it to 0, and the unit it is in is kept separately in
	 * prePregnancyWeightUnits.
	 */
	double prePregnancyWeight;
	/**
	 * All three height fields are stored side by side and reset clears each of them to 0.
	 */
	double heightInches;
	double heightFeet;
	double heightCentimeters;
	String dueDateString;
	/**
	 * reset sets this to 0 alongside a null dueDateString and dueDateType.
	 */
	long dueDate;
	String dueDateType;
	String babyName;
	String mothersName;
	String numContractionsToAverage;
	String theme;
	/**
	 * reset sets this and defaultWeekFormat to 0.
	 */
	int weeksAndDaysFormat;
	int defaultWeekFormat;
	String applicationDataName;
	/**
	 * These int fields hold on/off flags; the comments in reset mark 1 as enabled and 0 as false.
	 */
	int vibrateKicks;
	int hideBabyNameOnProfile;
	int autoBackups;
	int communityLockPortrait;
	int communityReverseReplies;
	int notPregnant;
	int showCalendarWeekNumber;
	int requirePassword;
	String password;
	int weeklyImageTypeLarge;
	int weeklyImageTypeSmall1;
	int weeklyImageTypeSmall2;
	/**
	 * A boxed Boolean, so unlike the int flags it can hold null, and updateFrom copies a null
	 * through unchanged.
	 */
	Boolean isAudioEnabled;
	String lastUsedTimeZone;
	double lastLocationLat;
	double lastLocationLng;

	/**
	 * Loads the stored record rather than building a new one, so the object keeps whatever
	 * identity DBManager gives it while every field shown here is overwritten.
	 */
	public static void reset(Context context) {
		Prefs p = DBManager.loadPrefs(context);
		p.setWeightUnits("Lb");
		p.setLengthUnits("in");
		p.setVibrateKicks(1);  //enabled
		// The three weekly image slots default to 0, 1 and 2.
		p.setWeeklyImageTypeLarge(0);
		p.setWeeklyImageTypeSmall1(1);
		p.setWeeklyImageTypeSmall2(2);
		p.setWeeksAndDaysFormat(0);
		p.setDefaultWeekFormat(0);
		p.setTheme("pink");                   //default is pink
		p.setDueDate(0);
		p.setDueDateString(null);
		p.setDueDateType(null);
		p.setMothersName(null);
		p.setBabyGender(null);
		p.setProfilePhoto(null);
		// Setting null still reads back as "Lb" through getPrePregnancyWeightUnits.
		p.setPrePregnancyWeightUnits(null);
		p.setPrePregnancyWeight(0);
		p.setHeightInches(0);
		p.setHeightFeet(0);
		p.setHeightCentimeters(0);
		p.setBabyName(null);
		p.setNumContractionsToAverage(null);
		p.setNumberOfChildren(0);
		p.setHideBabyNameOnProfile(0);  //false
		p.setAutoBackups(1);   //enabled
		// The profile name goes back to "Main Profile" rather than null.
		p.setApplicationDataName("Main Profile");
		p.setCommunityLockPortrait(0);	//false
		p.setCommunityReverseReplies(0);//false
		p.setNotPregnant(0);	//false
		p.setShowCalendarWeekNumber(0);	//false
		p.setRequirePassword(0);	//false
		p.setPassword(null);
		p.setIsAudioEnabled(true);
		p.setLastUsedTimeZone(null);
		p.setLastLocationLat(0.0);
		p.setLastLocationLng(0.0);
		// Written back only after every field is set, so a single updatePrefs call carries the
		// full set of defaults.
		DBManager.updatePrefs(context, p);
		
		//copy prefs to old style app prefs
		Preferences.saveNewPrefsToOld(context);
	}

	/**
	 * Overwrites every field of this object with the value p's getter returns; p must not be null,
	 * since each line calls one of its getters.
	 */
	public void updateFrom(Prefs p) {	
		// Copying through the getter means a null weightUnits in p arrives here as "Lb"; the same
		// holds for lengthUnits ("in") and prePregnancyWeightUnits ("Lb").
		this.setWeightUnits(p.getWeightUnits());
		this.setLengthUnits(p.getLengthUnits());
		this.setVibrateKicks(p.getVibrateKicks()); 
		this.setWeeklyImageTypeLarge(p.getWeeklyImageTypeLarge());
		this.setWeeklyImageTypeSmall1(p.getWeeklyImageTypeSmall1());
		this.setWeeklyImageTypeSmall2(p.getWeeklyImageTypeSmall2());
		this.setWeeksAndDaysFormat(p.getWeeksAndDaysFormat());
		this.setDefaultWeekFormat(p.getDefaultWeekFormat()); 
		this.setTheme(p.getTheme());                   
		this.setDueDate(p.getDueDate());
		this.setDueDateString(p.getDueDateString());
		this.setDueDateType(p.getDueDateType());
		this.setMothersName(p.getMothersName());
		this.setBabyGender(p.getBabyGender());
		this.setProfilePhoto(p.getProfilePhoto());
		this.setPrePregnancyWeightUnits(p.getPrePregnancyWeightUnits());
		this.setPrePregnancyWeight(p.getPrePregnancyWeight());
		this.setHeightInches(p.getHeightInches());
		this.setHeightFeet(p.getHeightFeet());
		this.setHeightCentimeters(p.getHeightCentimeters());
		this.setBabyName(p.getBabyName());
		this.setNumContractionsToAverage(p.getNumContractionsToAverage());	
		this.setNumberOfChildren(p.getNumberOfChildren());
		this.setHideBabyNameOnProfile(p.getHideBabyNameOnProfile());
		this.setAutoBackups(p.getAutoBackups()); 
		this.setApplicationDataName(p.getApplicationDataName());
		this.setCommunityLockPortrait(p.getCommunityLockPortrait());
		this.setCommunityReverseReplies(p.getCommunityReverseReplies());
		this.setNotPregnant(p.getNotPregnant());
		this.setShowCalendarWeekNumber(p.getShowCalendarWeekNumber());
		this.setRequirePassword(p.getRequirePassword());
		this.setPassword(p.getPassword());
		// Copied as the boxed value, so null in p stays null here.
		this.setIsAudioEnabled(p.getIsAudioEnabled());
		// These last three calls omit this but still set fields on this object, as the earlier
		// lines do.
		setLastUsedTimeZone(p.getLastUsedTimeZone());
		setLastLocationLat(p.getLastLocationLat());
		setLastLocationLng(p.getLastLocationLng());
	}
		
	public long getDueDate() {
		return dueDate;
	}
	public void setDueDate(long dueDate) {
		this.dueDate = dueDate;
	}
	public String getMothersName() {
		return mothersName;
	}
	public void setMothersName(String mothersName) {
		this.mothersName = mothersName;
	}
	public String getWeightUnits() {
		// Falls back to "Lb" when nothing has been set.
		return weightUnits==null ? "Lb" : weightUnits;
	}
	public void setWeightUnits(String weightUnits) {
		this.weightUnits = weightUnits;
	}
	public String getLengthUnits() {
		// Falls back to "in" when nothing has been set.
		return lengthUnits==null ? "in" : lengthUnits;
	}
	public void setLengthUnits(String lengthUnits) {
		this.lengthUnits = lengthUnits;
	}
	public String getBabyGender() {
		return babyGender;
	}
	public void setBabyGender(String babyGender) {
		this.babyGender = babyGender;
	}
	public String getProfilePhoto() {
		return profilePhoto;
	}
	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}
	public String getPrePregnancyWeightUnits() {
		// Falls back to "Lb" when nothing has been set, so the getter and the raw field can
		// differ.
		return prePregnancyWeightUnits==null ? "Lb" : prePregnancyWeightUnits;
	}
	public void setPrePregnancyWeightUnits(String prePregnancyWeightUnits) {
		this.prePregnancyWeightUnits = prePregnancyWeightUnits;
	}
	public double getPrePregnancyWeight() {
		return prePregnancyWeight;
	}
	public void setPrePregnancyWeight(double prePregnancyWeight) {
		this.prePregnancyWeight = prePregnancyWeight;
	}
	public double getHeightInches() {
		return heightInches;
	}
	public void setHeightInches(double heightInches) {
		this.heightInches = heightInches;
	}
	public double getHeightFeet() {
		return heightFeet;
	}
	public void setHeightFeet(double heightFeet) {
		this.heightFeet = heightFeet;
	}
	public double getHeightCentimeters() {
		return heightCentimeters;
	}
	public void setHeightCentimeters(double heightCentimeters) {
		this.heightCentimeters = heightCentimeters;
	}
	public String getDueDateType() {
		return dueDateType;
	}
	public void setDueDateType(String dueDateType) {
		this.dueDateType = dueDateType;
	}
	public String getBabyName() {
		return babyName;
	}
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}
	public String getNumContractionsToAverage() {
		return numContractionsToAverage;
	}
	public void setNumContractionsToAverage(String numContractionsToAverage) {
		this.numContractionsToAverage = numContractionsToAverage;
	}
	/**
	 * Returns the raw field with no fallback; reset sets it to "pink".
	 */
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public int getWeeksAndDaysFormat() {
		return weeksAndDaysFormat;
	}
	public void setWeeksAndDaysFormat(int weeksAndDaysFormat) {
		this.weeksAndDaysFormat = weeksAndDaysFormat;
	}
	public int getDefaultWeekFormat() {
		return defaultWeekFormat;
	}
	public void setDefaultWeekFormat(int defaultWeekFormat) {
		this.defaultWeekFormat = defaultWeekFormat;
	}
	public int getNumberOfChildren() {
		return numberOfChildren;
	}
	public void setNumberOfChildren(int numberOfChildren) {
		this.numberOfChildren = numberOfChildren;
	}
	public String getApplicationDataName() {
		return applicationDataName;
	}
	public void setApplicationDataName(String applicationDataName) {
		this.applicationDataName = applicationDataName;
	}
	/**
	 * 1 means enabled, as in reset.
	 */
	public int getVibrateKicks() {
		return vibrateKicks;
	}
	public void setVibrateKicks(int vibrateKicks) {
		this.vibrateKicks = vibrateKicks;
	}
	public int getHideBabyNameOnProfile() {
		return hideBabyNameOnProfile;
	}
	public void setHideBabyNameOnProfile(int hideBabyNameOnProfile) {
		this.hideBabyNameOnProfile = hideBabyNameOnProfile;
	}
	public int getAutoBackups() {
		return autoBackups;
	}
	public void setAutoBackups(int autoBackups) {
		this.autoBackups = autoBackups;
	}
	public int getCommunityLockPortrait() {
		return communityLockPortrait;
	}
	public void setCommunityLockPortrait(int communityLockPortrait) {
		this.communityLockPortrait = communityLockPortrait;
	}
	public int getCommunityReverseReplies() {
		return communityReverseReplies;
	}
	public void setCommunityReverseReplies(int communityReverseReplies) {
		this.communityReverseReplies = communityReverseReplies;
	}
	public int getNotPregnant() {
		return notPregnant;
	}
	public void setNotPregnant(int notPregnant) {
		this.notPregnant = notPregnant;
	}
	
	public int getShowCalendarWeekNumber() {
		return showCalendarWeekNumber;
	}
	public void setShowCalendarWeekNumber(int showCalendarWeekNumber) {
		this.showCalendarWeekNumber = showCalendarWeekNumber;
	}
	
	public int getRequirePassword() {
		return requirePassword;
	}
	public void setRequirePassword(int requirePassword) {
		this.requirePassword = requirePassword;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDueDateString() {
		return dueDateString;
	}
	public void setDueDateString(String dueDateString) {
		this.dueDateString = dueDateString;
	}
	public int getWeeklyImageTypeSmall1() {
		return weeklyImageTypeSmall1;
	}
	public void setWeeklyImageTypeSmall1(int weeklyImageTypeSmall1) {
		this.weeklyImageTypeSmall1 = weeklyImageTypeSmall1;
	}
	public int getWeeklyImageTypeSmall2() {
		return weeklyImageTypeSmall2;
	}
	public void setWeeklyImageTypeSmall2(int weeklyImageTypeSmall2) {
		this.weeklyImageTypeSmall2 = weeklyImageTypeSmall2;
	}
	public int getWeeklyImageTypeLarge() {
		return weeklyImageTypeLarge;
	}
	public void setWeeklyImageTypeLarge(int weeklyImageTypeLarge) {
		this.weeklyImageTypeLarge = weeklyImageTypeLarge;
	}
	/**
	 * May return null, unlike the primitive int flags.
	 */
	public Boolean getIsAudioEnabled() {
		return isAudioEnabled;
	}
	public void setIsAudioEnabled(Boolean isAudioEnabled) {
		this.isAudioEnabled = isAudioEnabled;
	}
	public String getLastUsedTimeZone() {
		return lastUsedTimeZone;
	}
	public void setLastUsedTimeZone(String lastUsedTimeZone) {
		this.lastUsedTimeZone = lastUsedTimeZone;
	}
	/**
	 * Both coordinates read 0.0 after reset.
	 */
	public double getLastLocationLat() {
		return lastLocationLat;
	}
	public void setLastLocationLat(double lastLocationLat) {
		this.lastLocationLat = lastLocationLat;
	}
	public double getLastLocationLng() {
		return lastLocationLng;
	}
	public void setLastLocationLng(double lastLocationLng) {
		this.lastLocationLng = lastLocationLng;
	}	
	

}
