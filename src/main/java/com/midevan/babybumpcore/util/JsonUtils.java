/*
 * Restores the app's saved data from a JSON backup into local storage, and builds that JSON from
 * local storage for export. On restore, preferences are merged and saved first. Then each data
 * group is wiped and refilled from the parsed object. Export reads every group back and serializes
 * it with Gson. The due-date type is written in capitalized form on export, the same form restore
 * checks for on import.
 */
package com.midevan.babybumpcore.util;

import android.content.Context;
import android.util.Log;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.BabyBumpApplicationData;
import com.midevan.babybumpcore.model.BabyNameFavorite;
import com.midevan.babybumpcore.model.Birth;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.model.Journal;
import com.midevan.babybumpcore.model.Kick;
import com.midevan.babybumpcore.model.KickSession;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.babybumpcore.model.Task;
import com.midevan.community.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class JsonUtils {
	private static final String TAG = "JsonUtils";
	
	/**
	 * Any exception is logged and swallowed. Steps already done stay applied, so a failure partway
	 * can leave some groups replaced and others untouched.
	 */
	public static void restoreFromJson(Context context, String json) {
		try{
			
			// The Boolean adapter is registered here and in fullJson, so booleans are read in the
			// same form they are written.
			GsonBuilder gsonBuilder = new GsonBuilder();
	        gsonBuilder.registerTypeAdapter(Boolean.class, new GsonBooleanSerializer());
	        Gson gson = gsonBuilder.create();
	        
			BabyBumpApplicationData appData = gson.fromJson(json, BabyBumpApplicationData.class);
			
			// Preferences come first so the old preference store below copies the merged values.
			saveAppDataPrefs(context, appData);
			
			//Copy the new prefs into the old preference store
			Preferences.saveNewPrefsToOld(context);

			//Birth
			if (appData.getBirth() != null)
				DBManager.updateBirth(context, appData.getBirth());
			
			//Contractions
			DBManager.deleteAllContractions(context);
			// Each group follows the same pattern: delete everything, then insert only if the
			// backup holds a non-empty array. A missing group therefore ends up empty, not kept.
			if (appData.getContractions() != null && appData.getContractions().length>0)
				for (Contraction contraction : appData.getContractions()) 
					DBManager.insertContraction(context, contraction, false);
			
			//Kick sessions
			DBManager.deleteAllKickSessions(context);
			if (appData.getKickSessions() != null && appData.getKickSessions().length >0)
				for (KickSession kickSession : appData.getKickSessions())
					DBManager.insertKickSession(context, kickSession, false);
				
			// Kicks are inserted after their sessions, with no delete step of their own here.
			if (appData.getKicks() != null && appData.getKicks().length >0)
				for (Kick kick : appData.getKicks())
					DBManager.insertKick(context, kick, false);
			
			//Baby name favorites
			DBManager.deleteAllFavoriteNames(context);
			if (appData.getFavoriteBabyNames() != null && appData.getFavoriteBabyNames().length>0)
				for (BabyNameFavorite babyNameFavorite : appData.getFavoriteBabyNames())
					DBManager.addBabyNameFavorite(context, babyNameFavorite);
			
			//Tasks
			DBManager.deleteAllTasks(context);

			//Birth Plan Tasks
			if (appData.getBirthPlan() != null && appData.getBirthPlan().length>0) {
				// Both task lists share the single deleteAllTasks call above, so it must run
				// before either list is inserted.
				for (Task task : appData.getBirthPlan()) 
					DBManager.insertTask(context, task);
			} else {
				// An absent or empty birth plan means the defaults are rebuilt.
				DBManager.createInitialBirthPlanTasks(context);
			}
			
			//Essential Tasks
			if (appData.getBirthEssentials() != null && appData.getBirthEssentials().length>0) {
				for (Task task : appData.getBirthEssentials()) 
					DBManager.insertTask(context, task);
			} else {
				// As with the birth plan, an empty or missing essentials list restores the default
				// tasks, not an empty list.
				DBManager.createInitialBirthEssentialsTasks(context);
			}
			
			//Photos
			DBManager.deleteAllPhotos(context);
			if(appData.getPhotos() != null && appData.getPhotos().length>0) {
				BabyBumpBitmapUtils bitmapUtils = new BabyBumpBitmapUtils();
				for (Photo photo : appData.getPhotos()) {
					// The bitmap is saved before the row is inserted, so the file is fetched first
					// for each photo.
					bitmapUtils.saveBitmapFromUrl(context, photo);

					DBManager.insertPhoto(context, photo, false);
					
					// If several photos are flagged as profile photos, the last one in the array
					// wins.
					if (photo.isProfilePhoto())
						Preferences.put(context, "profile_photo_path", photo.getFilename()); 
				}
			}
			
			DBManager.deleteAllJournals(context);
			if (appData.getJournals() != null && appData.getJournals().length>0) {
				for (Journal journal : appData.getJournals()) {
					// Journals without content are dropped, so an export then restore can shrink
					// the journal list.
					if (journal.hasContent())
						DBManager.insertJournal(context, journal);
				}
			}
			
			// Marks the UTC journal-date migration as done, so it is not run against the freshly
			// restored journals.
			if (DBManager.hasNotRunMigration("UTCJournalDates")) {
				DBManager.markHasMigration("UTCJournalDates");
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Merges the backup's preferences into the stored ones and saves them. The due-date fields and
	 * the theme get extra handling.
	 */
	private static void saveAppDataPrefs(Context context, BabyBumpApplicationData appData) {
		Prefs appDataPrefs = appData.getPreferences();
		
		Calendar calendarUTC = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The due date is stored in seconds and converted to milliseconds. Read in GMT, 86400
		// seconds becomes 2 January 1970.
		calendarUTC.setTimeInMillis(appDataPrefs.getDueDate()*1000L);
		// Calendar.MONTH is zero-based, so 86400 seconds gives "2-0-1970".
		String correctedDatestring = calendarUTC.get(Calendar.DAY_OF_MONTH) + "-" + calendarUTC.get(Calendar.MONTH) + "-" + calendarUTC.get(Calendar.YEAR);

		Prefs prefs = DBManager.loadPrefs(context);
		prefs.updateFrom(appDataPrefs);
        
		// A due date of zero or less leaves the stored date, its type and its string as they are.
		if (appDataPrefs.getDueDate() > 0) {
			// Only the exact value "DueDate" maps to "duedate". Any other type, such as "LMP",
			// maps to "lmp".
			if (appDataPrefs.getDueDateType().equals("DueDate")) {
				Preferences.put(context, "datetype", "duedate");
			} else {
				Preferences.put(context, "datetype", "lmp");
			}
			Preferences.put(context, "selecteddate", correctedDatestring);
			prefs.setDueDate(appDataPrefs.getDueDate());
			prefs.setDueDateString(correctedDatestring);
		}
		
		int themeId = ThemeUtils.getThemeStyleFromPrefValue(prefs.getTheme());
		// Only ids above zero are treated as a valid theme, so an unmatched preference value
		// leaves the current theme.
		if (themeId > 0) {
			Utils.setCurrentTheme(context, themeId);
		}
        
		DBManager.updatePrefs(context, prefs);
	}
	
	/**
	 * Returns the full backup as JSON, or null if any load or serialization step throws.
	 */
	public static String fullJson(Context context) {
		try {
			Prefs prefs = DBManager.loadPrefs(context);
			Birth birth = DBManager.loadBirth(context);
			List<Journal> allJournals = DBManager.getAllJournals(context);
			List<Contraction> contractions = DBManager.getContractions(context);
			List<KickSession> kickSessions = DBManager.getKickSessions(context);
			List<Kick> kicks = DBManager.getAllKicks(context);
			List<Photo> photos = DBManager.getPhotos(context);
			// Type 0 fills the birth plan and type 1 the essentials, matching the two task arrays
			// that restore reads back.
			List<Task> birthPlan = DBManager.loadTasksOfType(context, 0, false);
			List<Task> birthEssentials = DBManager.loadTasksOfType(context, 1, false);
			List<BabyNameFavorite> babyNameFavorites = DBManager.loadFavoriteBabyNames(context);
			
			BabyBumpApplicationData appData = new BabyBumpApplicationData();
			appData.setPreferences(prefs);
			appData.setBirth(birth);
			// Runs after setPreferences, since it rewrites the type on the loaded prefs object.
			updateOutboundPrefs(appData);
			appData.setJournals(allJournals.toArray(new Journal[0]));
			appData.setPhotos(photos.toArray(new Photo[0]));
			appData.setContractions(contractions.toArray(new Contraction[0]));
			appData.setKickSessions(kickSessions.toArray(new KickSession[0]));
			appData.setKicks(kicks.toArray(new Kick[0]));
			appData.setPhotos(photos.toArray(new Photo[0]));
			
			// The task lists go in as stored, so the tasks' statuses and the user's own tasks are
			// restored too.
			appData.setBirthPlan(birthPlan.toArray(new Task[0]));
			appData.setBirthEssentials(birthEssentials.toArray(new Task[0]));
			
			appData.setFavoriteBabyNames(babyNameFavorites.toArray(new BabyNameFavorite[0]));			
			
			GsonBuilder gsonBuilder = new GsonBuilder();
	        gsonBuilder.registerTypeAdapter(Boolean.class, new GsonBooleanSerializer());
	        // The Photo adapter is registered only for export; restore parses photos with Gson's
	        // default handling.
	        gsonBuilder.registerTypeAdapter(Photo.class, new GsonPhotoSerializer());
			
			Gson gson = gsonBuilder.create();
			String json = gson.toJson(appData);
			return json;
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}	
		
		return null;
	}
	
	/**
	 * Rewrites the stored lowercase due-date type into the capitalized form: "duedate" becomes
	 * "DueDate" and "lmp" becomes "LMP". A null or other value is left unchanged.
	 */
	private static void updateOutboundPrefs(BabyBumpApplicationData appData) {
		if (appData.getPreferences().getDueDateType() != null && appData.getPreferences().getDueDateType().equals("duedate")) {
			appData.getPreferences().setDueDateType("DueDate");
		} 
		if (appData.getPreferences().getDueDateType() != null && appData.getPreferences().getDueDateType().equals("lmp")) {
			appData.getPreferences().setDueDateType("LMP");
		}
	}
	
}
