/*
 * Represents one day's journal entry: weight and waist measurements, free-text fields for mood,
 * energy, appetite, morning sickness, cravings and notes, a reminder choice and an appointment
 * time. The static find turns a calendar date into a GMT-midnight timestamp in seconds and looks
 * the entry up through DBManager; save and delete pass this object to DBManager. getState and
 * hasContent each judge whether the entry holds anything, by different rules.
 */
package com.midevan.babybumpcore.model;

import android.content.Context;

import com.midevan.babybumpcore.DBManager;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Journal {
	/**
	 * Column-name strings for the journal fields; nothing in this class reads them.
	 */
	public static final String JOURNAL_ACCOUNT_ID_COLUMN = "accountId";
	public static final String JOURNAL_JOURNAL_DATE_COLUMN = "journalDate";
	public static final String JOURNAL_WEIGHT_COLUMN = "weight";
	public static final String JOURNAL_WAIST_COLUMN = "waist";
	public static final String JOURNAL_WEIGHT_UNITS_COLUMN = "weightUnits";
	public static final String JOURNAL_WAIST_UNITS_COLUMN = "waistUnits";
	
	public static final String JOURNAL_MOOD_COLUMN = "mood";
	public static final String JOURNAL_ENERGY_COLUMN = "energy";
	public static final String JOURNAL_APPETITE_COLUMN = "appetite";
	public static final String JOURNAL_MORNING_SICKNESS_COLUMN = "morningSickness";
	public static final String JOURNAL_CRAVINGS_COLUMN = "cravings";
	
	public static final String JOURNAL_NOTES_COLUMN = "notes";
	
	long id;
	String remindMe;
	long appointmentTime;
	long journalDate;
	double weight;
	double waist;
	String weightUnits;
	String waistUnits;	
	String mood;
	String energy;
	String appetite;
	String morningSickness;
	String cravings;
	String notes;
	
	/**
	 * Measurements count only when positive, and a text field counts when it is non-empty, even if
	 * it is only whitespace. For example, weight 60 with notes "x" gives 3, and mood " " alone
	 * gives 2.
	 */
	public int getState(){ //0=empty, 1=measurements only, 2=journal only, 3=both
		int res = 0;
		boolean hasMeasurements = (getWeight() > 0 || getWaist() > 0);
		boolean hasText = (
				(getMood() != null && getMood().length() > 0) ||
				(getEnergy() != null && getEnergy().length() > 0) ||
				(getAppetite() != null && getAppetite().length() > 0) ||
				(getMorningSickness() != null && getMorningSickness().length() > 0) ||
				(getCravings() != null && getCravings().length() > 0) ||
				(getNotes() != null && getNotes().length() > 0)
				);
		if (hasMeasurements) res = 1;
		if (hasText) res = 2;
		if (hasMeasurements && hasText) res = 3;
		return res;
	}
	
	public Journal(){
	}
	
	/**
	 * Broader than getState: it also counts non-zero measurements (negative ones included), text
	 * that is non-empty after trimming, a remindMe value other than blank or "Never", and any
	 * non-zero appointment time. Whitespace-only notes count for getState but not here.
	 */
	public boolean hasContent(){
		return (
			(getWeight() != 0 ) || 
			(getWaist() != 0 ) || 
			(getMood() != null && getMood().trim().length() != 0) ||
			(getEnergy() != null && getEnergy().trim().length() != 0) ||
			(getAppetite() != null && getAppetite().trim().length() != 0) ||
			(getMorningSickness() != null && getMorningSickness().trim().length() != 0) ||
			(getCravings() != null && getCravings().trim().length() != 0) ||
			(getNotes() != null && getNotes().trim().length() != 0) ||
			(getRemindMe() != null && getRemindMe().trim().length() != 0 && !getRemindMe().equals("Never")) ||
		    (getAppointmentTime() != 0));	
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getJournalDate() {
		return journalDate;
	}
	
	public void setJournalDate(long journalDate) {
		this.journalDate = journalDate;
	}
	
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public double getWaist() {
		return waist;
	}
	public void setWaist(double waist) {
		this.waist = waist;
	}
	public String getWeightUnits() {
		return weightUnits;
	}
	public void setWeightUnits(String weightUnits) {
		this.weightUnits = weightUnits;
	}
	public String getWaistUnits() {
		return waistUnits;
	}
	public void setWaistUnits(String waistUnits) {
		this.waistUnits = waistUnits;
	}
	public String getMood() {
		return mood;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public String getEnergy() {
		return energy;
	}
	public void setEnergy(String energy) {
		this.energy = energy;
	}
	public String getAppetite() {
		return appetite;
	}
	public void setAppetite(String appetite) {
		this.appetite = appetite;
	}
	public String getMorningSickness() {
		return morningSickness;
	}
	public void setMorningSickness(String morningSickness) {
		this.morningSickness = morningSickness;
	}
	public String getCravings() {
		return cravings;
	}
	public void setCravings(String cravings) {
		this.cravings = cravings;
	}

	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public long getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(long appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getRemindMe() {
		return remindMe;
	}

	public void setRemindMe(String remindMe) {
		this.remindMe = remindMe;
	}
	
	public static Journal find(Context context, int year, int month, int day) {
		// GregorianCalendar months are 0-based, so callers pass 0 to 11. Switching to GMT before
		// the time is read makes the fields count as midnight GMT.
		GregorianCalendar nowObj = new GregorianCalendar(year, month, day, 0, 0, 0);	
 		nowObj.setTimeZone(TimeZone.getTimeZone("GMT"));  			
 		// The milliseconds are divided by 1000, so the lookup key is in seconds.
 		long timeStampNow = nowObj.getTime().getTime() / 1000;	
 		
		return DBManager.getJournal(context, timeStampNow);
	}
	
	public void save(Context context){
		DBManager.saveJournal(context, this);
	}
	
	public void delete(Context context) {
		DBManager.deleteJournal(context, this);
	}
}
