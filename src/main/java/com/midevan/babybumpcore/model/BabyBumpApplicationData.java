/*
 * Carries the app's data as one object on top of the inherited ApplicationData: journals, photos,
 * contractions, kick sessions and kicks, two task arrays (birth plan and birth essentials),
 * preferences, favourite baby names and the birth record. Each field is null until its setter is
 * called. Getters return the stored array itself, not a copy, so callers share and can change the
 * same array.
 */
package com.midevan.babybumpcore.model;

import com.midevan.community.model.ApplicationData;

public class BabyBumpApplicationData extends ApplicationData {
	private Journal[] journals;
	private Photo[] photos;
	private Contraction[] contractions; 
	private KickSession[] kickSessions;
	private Kick[] kicks;
	/**
	 * Birth plan and birth essentials use the same Task type; only the field they are stored in
	 * tells them apart.
	 */
	private Task[] birthPlan;
	private Task[] birthEssentials;
	private Prefs preferences;
	private BabyNameFavorite[] favoriteBabyNames;
	private Birth birth;
	
	public BabyBumpApplicationData() {
		super();
	}
	public Journal[] getJournals() {
		return journals;
	}
	public void setJournals(Journal[] journals) {
		this.journals = journals;
	}
	public Photo[] getPhotos() {
		return photos;
	}
	public void setPhotos(Photo[] photos) {
		this.photos = photos;
	}
	public Contraction[] getContractions() {
		return contractions;
	}
	public void setContractions(Contraction[] contractions) {
		this.contractions = contractions;
	}
	public KickSession[] getKickSessions() {
		return kickSessions;
	}
	public void setKickSessions(KickSession[] kickSessions) {
		this.kickSessions = kickSessions;
	}
	public Kick[] getKicks() {
		return kicks;
	}
	public void setKicks(Kick[] kicks) {
		this.kicks = kicks;
	}
	public Task[] getBirthPlan() {
		return birthPlan;
	}
	public void setBirthPlan(Task[] birthPlan) {
		this.birthPlan = birthPlan;
	}
	public Task[] getBirthEssentials() {
		return birthEssentials;
	}
	public void setBirthEssentials(Task[] birthEssentials) {
		this.birthEssentials = birthEssentials;
	}
	public Prefs getPreferences() {
		return preferences;
	}
	public void setPreferences(Prefs preferences) {
		this.preferences = preferences;
	}
	public BabyNameFavorite[] getFavoriteBabyNames() {
		return favoriteBabyNames;
	}
	public void setFavoriteBabyNames(BabyNameFavorite[] favoriteBabyNames) {
		this.favoriteBabyNames = favoriteBabyNames;
	}
	public Birth getBirth() {
		return birth;
	}
	public void setBirth(Birth birth) {
		this.birth = birth;
	}
}
