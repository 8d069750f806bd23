/*
 * Saves the app's data as one JSON document to a remote application-data record, restores it, and
 * resets it to defaults. Each backup first uploads any photos still lacking a URL, then serialises
 * the database with JsonUtils.fullJson and posts an ApplicationData, which is an update when a
 * record id is cached and a create otherwise. After a successful save or restore, the record's id,
 * name, JSON and UTC save time are cached in CommunitySharedPreferences. Those cached values
 * decide the next record id and whether an auto backup is needed.
 */
package com.midevan.babybumpcore.util;

import android.content.Context;
import android.os.Handler;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.helper.BabyBumpApiProxy;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.ApplicationData;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.DeviceUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class BackupUtils {

	/**
	 * The save time is stored as UTC milliseconds. Zero or less means no backup has been recorded,
	 * so null is returned; otherwise the value is converted to local time.
	 */
	public static Date getLastBackupTime(Context aContext) {
		long lastBackupTimeInUtc = CommunitySharedPreferences.getApplicationDataLastBackupTime(aContext);
		if (lastBackupTimeInUtc > 0) {
			Date lastBackupTimeInLocal = new Date (SlipDateUtils.fromUtc(aContext, lastBackupTimeInUtc));
			return lastBackupTimeInLocal;					
		}
		return null;
	}
	
	public static String getCurrentBackupName(Context aContext) {
		return CommunitySharedPreferences.getApplicationDataName(aContext);		
	}
	
	public static void setCurrentBackupName(Context context, String name) {
		CommunitySharedPreferences.setApplicationDataName(context, name);
	}
	
	public static int getCurrentBackupId(Context aContext) {
		return CommunitySharedPreferences.getApplicationDataId(aContext);
	}

	public static void setCurrentBackupId(Context context, int id) {
		CommunitySharedPreferences.setApplicationDataId(context, id);
	}
	
	/**
	 * Runs only when the auto-backup preference equals 1. The JSON is built here only to compare
	 * it with the cached copy, and doBackup builds it again later.
	 */
	public static void doAutoBackupIfNeeded(Context context) {
		Prefs prefs = DBManager.loadPrefs(context);
		if (prefs.getAutoBackups() == 1) {
			String jsonString = JsonUtils.fullJson(context);
    		if (backupHasChanged(context, jsonString)) {
    			doAutoBackup(context);
    		}
		}
		
	}
	
	/**
	 * Reports no change only when Prefs holds a backup name, the new JSON is non-empty, and it
	 * equals the cached JSON exactly. Every other case counts as changed.
	 */
	private static boolean backupHasChanged(Context context, String newJson) {
		boolean hasChanged = true;
		Prefs prefs = DBManager.loadPrefs(context);
		if (prefs.getApplicationDataName() != null) {
			if (newJson != null && newJson.length() != 0) {
				String currentJson = CommunitySharedPreferences.getApplicationDataJson(context);
				// compare
				if (currentJson != null && currentJson.equals(newJson) ) {
					hasChanged = false;
				} 
			}
		}
		return hasChanged;
	}

	/**
	 * Clears all user data, seeds the default birth plan and essentials tasks, resets both
	 * preference stores and the theme, and detaches from any remote record.
	 */
	public static void resetData(Context context) {
		DBManager.resetBirth(context);
		DBManager.deleteAllContractions(context);
		DBManager.deleteAllKickSessions(context);
		DBManager.deleteAllFavoriteNames(context);
		DBManager.deleteAllTasks(context);
		// delete photos from file system
		List<Photo> photos = DBManager.getPhotos(context);
		for (Photo photo : photos) {
			try {
				File f = new File(photo.getFilename());
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DBManager.deleteAllPhotos(context);
		DBManager.deleteAllJournals(context);
		DBManager.createInitialBirthPlanTasks(context);
		DBManager.createInitialBirthEssentialsTasks(context);
		Prefs.reset(context);
		Preferences.reset(context);
        Utils.setCurrentTheme(context, SlipConfig.getThemeResId(SlipConfig.getDefaultThemeName()));
		// Id 0 makes the next doBackup create a new record. A null JSON makes backupHasChanged
		// report a change.
		CommunitySharedPreferences.setApplicationDataName(context, "Main Profile");
		CommunitySharedPreferences.setApplicationDataId(context, 0);
		CommunitySharedPreferences.setApplicationDataJson(context, null);
		CommunitySharedPreferences.setApplicationDataLastBackupTime(context, 0);
	}
	
	/**
	 * Backs up under the currently cached name on a background task. On success it caches what the
	 * server returned, along with the current time converted to UTC.
	 */
	public static void doAutoBackup(Context context) {
		// async
        new ApiAsyncTask(null, 0) {
            @Override
            protected ApiResponse doInBackground(Void... unused) {
            	return doBackup(context, CommunitySharedPreferences.getApplicationDataName(context));
            } 

            @Override
            protected void onPostSuccess(final Object aObject) {
            	ApplicationData appData = (ApplicationData) aObject;
        		CommunitySharedPreferences.setApplicationDataId(context, appData.getId());
        		CommunitySharedPreferences.setApplicationDataName(context, appData.getName());
        		CommunitySharedPreferences.setApplicationDataJson(context, appData.getJson());
        		CommunitySharedPreferences.setApplicationDataLastBackupTime(context, SlipDateUtils.toUtc(context, new Date().getTime()));
            }
            
        }.execute();
	}
	
	/**
	 * Same save as doAutoBackup, but under the given name, with a progress message while it runs.
	 * The delegate is optional.
	 */
	public static void backupNow(final Context aContext, final BackupUtilsDelegate backupUtilsDelegate, final String backupName) {
        new ApiAsyncTask(aContext, R.string.saving) {
            @Override
            protected ApiResponse doInBackground(Void... unused) {
            	return doBackup(aContext, backupName);
            }

            @Override
            protected void onPostSuccess(final Object aObject) {
            	ApplicationData appData = (ApplicationData) aObject;
        		CommunitySharedPreferences.setApplicationDataId(aContext, appData.getId());
        		CommunitySharedPreferences.setApplicationDataName(aContext, appData.getName());
        		CommunitySharedPreferences.setApplicationDataJson(aContext, appData.getJson());
        		CommunitySharedPreferences.setApplicationDataLastBackupTime(aContext, SlipDateUtils.toUtc(aContext, new Date().getTime()));
            	// The Handler is bound to the calling thread's looper. After 50 ms the delegate is
            	// notified, the progress dialog is dismissed and a confirmation is shown.
            	final Handler handler = new Handler();
                final Runnable resetTask = new Runnable() {
                    public void run() {
            			if (backupUtilsDelegate != null) {
            				backupUtilsDelegate.backupCompleted();
            			}
                    	Utils.ThemeProgressDialog.dismiss();                    
						Utils.ThemeAlertDialog.showInfo(aContext, R.string.backup_saved, null);
                    }
                };
                handler.postDelayed(resetTask, 50);
            }
            
        }.execute();
	}
	
	/**
	 * Round-trips the current database through its own JSON form.
	 */
	public static void backupAndImmediatelyRestore(Context aContext) {
		// get json
		String json = JsonUtils.fullJson(aContext);
		// restore
		JsonUtils.restoreFromJson(aContext, json);
	}
	
	public static void restoreFromAppData(Context aContext, ApplicationData appData) {
		JsonUtils.restoreFromJson(aContext, appData.getJson());
		CommunitySharedPreferences.setApplicationDataId(aContext, appData.getId());
		CommunitySharedPreferences.setApplicationDataName(aContext, appData.getName());
		// The cached JSON is rebuilt from the restored database rather than copied from appData,
		// so backupHasChanged compares output from the same serialiser.
		CommunitySharedPreferences.setApplicationDataJson(aContext, JsonUtils.fullJson(aContext));
		// Uses updatedAt when present and falls back to createdAt.
		CommunitySharedPreferences.setApplicationDataLastBackupTime(aContext, SlipDateUtils.toUtc(aContext, appData.getUpdatedAt() != null ? appData.getUpdatedAt().getTime() : appData.getCreatedAt().getTime()));
	}
	
	private static ApiResponse doBackup(Context aContext, String backupName) {
		// Upload photos not yet uploaded	        		
		ArrayList<Photo> photosToBackup = DBManager.getNotUploadedPhotos(aContext);
		for (Photo photo : photosToBackup) {
			ApiResponse apiResponse = BabyBumpApiProxy.RESTPhotoUpload.upload(aContext, photo);
			if (apiResponse.isStatusSuccess()) {
				Photo respPhoto = (Photo) apiResponse.getObj();
				if (respPhoto.getUrl() != null) {
					photo.setUrl(respPhoto.getUrl());
					DBManager.updatePhoto(aContext, photo);					
				}
			}
		}
		
		// create the json object
		String json = JsonUtils.fullJson(aContext);
		
		// create an application data json object
		ApplicationData appData = new ApplicationData();
		appData.setJson(json);
		
		// see if backup name is different from current backup name
		if (backupName != null) {
			String lastBackupName = getCurrentBackupName(aContext);
			if (lastBackupName == null || !lastBackupName.equals(backupName)) {
				CommunitySharedPreferences.setApplicationDataName(aContext, backupName);
				CommunitySharedPreferences.setApplicationDataJson(aContext, json);
				// backup name changed, so set this as a new backup, i.e. no id
				CommunitySharedPreferences.setApplicationDataId(aContext, 0);
			}
		}
		appData.setName(getCurrentBackupName(aContext));
		appData.setId(getCurrentBackupId(aContext));

		// set creation date
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		appData.setCreatedAt(cal.getTime());
		appData.setUpdatedAt(cal.getTime());
		appData.setDeviceHardwareId(DeviceUtils.getDeviceId(aContext));
		
		// post to backend
		return (appData.getId() > 0) ? ApiProxy.RESTApplicationData.update(aContext, appData) : ApiProxy.RESTApplicationData.create(aContext, appData);
	}
}
