/*
 * Backs up and restores the app's data on external storage, in a babybump folder, in two forms: a
 * byte copy of the main database file and a JSON file. A database restore closes the live database
 * through DBManager, replaces its file, then reopens and reinitializes it and refreshes
 * preferences and the widget. A JSON restore reads the file and hands an embedded string to
 * JsonUtils. Failures in the backup and restore actions are logged and shown in an AlertDialog on
 * the given activity, with the exception message appended, rather than thrown.
 */
package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.community.model.ApplicationData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.json.JSONObject;

public class BackupSDCardUtils {

	/**
	 * Returns false only when the JSON backup exists and was modified strictly later than the
	 * database backup; equal times count in favor of the database.
	 */
	public static boolean latestBackupIsDatabase() {
        File backupDb = BackupSDCardUtils.getBackupFile();
        File backupJson = BackupSDCardUtils.getJsonBackupFile();
        // A missing database backup reads as modified at 0, so a JSON backup alone is the latest.
        if (backupJson.exists()){

        	Date lastModifiedDb = new Date(backupDb.lastModified());
        	Date lastModifiedJson = new Date(backupJson.lastModified());
        	
        	if (lastModifiedJson.after(lastModifiedDb)){
        		return false;
        	}
        }
        return true;
	}

	public static void backupDatabaseToSDCard(final Activity activity) {
	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        if (sd.canWrite()) {

	            File currentDB = getCurrentDatabaseFile(activity);

	            if (currentDB.exists()) {
	    	        // The old backup is removed first, and copyFile's output stream also truncates
	    	        // the target, so the result holds only the current database bytes.
	    	        File backupFile = getBackupFile();
	                if (backupFile.exists()){
	                	backupFile.delete();
	                }

	    	        Log.e("BackupUtils", "Backup up data to location:"+backupFile.getAbsolutePath());
	                
	                copyFile(currentDB, backupFile);
	                showBackupSuccess(activity);
	            }
	            else {
	                showBackupError(activity, activity.getString(R.string.backup_error_title), activity.getString(R.string.backup_error_could_not_find_db));
	            }
	        }
			else {
				showBackupError(activity, activity.getString(R.string.backup_error_title), activity.getString(R.string.backup_error_cannot_write_to_sd_card));
			}
	    } catch (Exception e) {
	    	Log.e("BackupUtils", e.getMessage(), e);
    		showBackupError(activity, activity.getString(R.string.backup_error_title), activity.getString(R.string.backup_error_unknown)+e.getMessage());
	    }
	}

	public static void restoreDatabaseFromSDCard(final Activity activity) {
        try {

        	File backupFile = getBackupFile();

	        Log.e("BackupUtils", "Looking for backup file at location:"+backupFile.getAbsolutePath());

	        if (backupFile.exists()){
        	
	            File currentDB = getCurrentDatabaseFile(activity);
	            
	            // The live database is closed before its file is deleted and overwritten, so that
	            // no open connection still refers to the file while it is replaced.
	            DBManager.closeDB(activity.getApplicationContext());

	            // delete current db
	            if (currentDB.exists()) {
	            	currentDB.delete();
	            }
	            
	            // copy backup to new location
	            copyFile(backupFile, currentDB);
	            
	            // Runs only after the copy succeeds; if the copy throws, this step is skipped and
	            // the unknown restore error is shown instead.
	            initAfterRestore(activity);
	            
		        showRestoreSuccess(activity);
	        }
	        else {
	            showBackupError(activity, activity.getString(R.string.restore_error_title), activity.getString(R.string.restore_file_does_not_exist));
	        }
            
        } catch (Exception e) {
        	Log.e("BackupUtils", e.getMessage(), e);
    		showBackupError(activity, activity.getString(R.string.restore_error_title), activity.getString(R.string.restore_error_unknown)+e.getMessage());
        }
    }

	public static void backupJsonToSDCard(final Activity activity, ApplicationData appData) {
	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        if (sd.canWrite()) {
	            // The folder is created here as in getBackupFile; the result of mkdir is not
	            // checked, so if the folder cannot be made, FileWriter throws and the catch below
	            // reports it.
	            File babybumpFolder = new File(Environment.getExternalStorageDirectory(), "babybump");
	            if (!babybumpFolder.exists()){
	            	babybumpFolder.mkdir();
	            }
	            File jsonFile = new File(babybumpFolder, "babybump.json");
	            JSONObject obj = appData.toJSONObject();
	            // FileWriter replaces any earlier JSON backup, and the finally block closes the
	            // writer even if write throws.
	            Writer output = new BufferedWriter(new FileWriter(jsonFile));
	            try {
	    	        output.write(obj.toString());
	            } finally {
	    	        output.close();
	            }

	    	    showBackupSuccess(activity); 
	        }
			else {
				showBackupError(activity, activity.getString(R.string.backup_error_title), activity.getString(R.string.backup_error_cannot_write_to_sd_card));
			}
	    } catch (Exception e) {
	    	Log.e("BackupUtils", e.getMessage(), e);
    		showBackupError(activity, activity.getString(R.string.backup_error_title), activity.getString(R.string.backup_error_unknown)+e.getMessage());
	    }
	}

	public static void restoreApplicationFromJSON(final Activity activity) {
        try {

        	File backupFile = getJsonBackupFile();

	        Log.e("BackupUtils", "Looking for backup file at location:"+backupFile.getAbsolutePath());

	        if (backupFile.exists()){
	        	
	        	try{

		        	InputStream is = new FileInputStream(backupFile);

		    		StringBuilder buf=new StringBuilder();
		    		try {
		    			BufferedReader in =
		    			                new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    			String str;

		    			// readLine drops line breaks, so lines are joined directly; JSON strings
		    			// cannot hold raw line breaks, so a pretty-printed file still parses.
		    			while ((str=in.readLine()) != null) {
		    			   buf.append(str);
		    			}

		    			in.close();
		    		} finally {
		    			is.close();
		    		}
		    		
		    		String json = buf.toString();

		    		Log.d("json", "loadJSONFromAsset: " + json);

		    		JSONObject jObj = new JSONObject(json);
		    		// The file must hold an application_data object whose json member is a string;
		    		// that string is passed unparsed to JsonUtils.
		    		JSONObject application_data = jObj.getJSONObject("application_data");
		    		String json_str = application_data.getString("json").toString();

		    		JsonUtils.restoreFromJson(activity, json_str);
	        	}
	        	catch (Exception e){
	        		Log.e("BackupUtils", e.getMessage(), e);
	        		showBackupError(activity, activity.getString(R.string.restore_error_title), activity.getString(R.string.restore_error_unknown)+e.getMessage());
	        	}
	        }
	        else {
	            showBackupError(activity, activity.getString(R.string.restore_error_title), activity.getString(R.string.restore_file_does_not_exist));
	        }
            
        } catch (Exception e) {
        	Log.e("BackupUtils", e.getMessage(), e);
    		showBackupError(activity, activity.getString(R.string.restore_error_title), activity.getString(R.string.restore_error_unknown)+e.getMessage());
        }
    }

	/**
	 * Copies the whole file in one channel transfer, starting at position 0 for src.size() bytes;
	 * the nested finally blocks close the output channel and then the input channel even when a
	 * step throws.
	 */
	protected static void copyFile(File fromFile, File toFile)
			throws FileNotFoundException, IOException {
		FileChannel src = new FileInputStream(fromFile).getChannel();
		try {
			FileChannel dst = new FileOutputStream(toFile).getChannel();
			try {
				dst.transferFrom(src, 0, src.size());
			} finally {
				dst.close();
			}
		} finally {
			src.close();
		}
	}

	/**
	 * Checks a path built from the package name and DBManager's database name under the data
	 * directory, and returns it if it exists; otherwise it returns the activity's database path
	 * for that name, whether or not that file exists.
	 */
	protected static File getCurrentDatabaseFile(Activity activity) {
		String currentDBPath = "\\data\\" + activity.getApplicationContext().getPackageName() + "\\databases\\"
		        + DBManager.getDBName(activity.getApplicationContext());

		Log.e("BackupUtils", "Looking for database at path:"+currentDBPath);
		
		File data = Environment.getDataDirectory();
		final File currentDB; 
		File selectedDB;
		
		//try this filename first
		currentDB = new File(data, currentDBPath);
		
		//use this one if it doesn't exists
		if (currentDB.exists()){
			selectedDB = currentDB;
		}
		else {
			// The platform's own path for the app's database (/data/data/<package>/databases/ on
			// a device).
			final File currentDB2 = activity.getDatabasePath(DBManager.getDBName(activity.getApplicationContext()));
			
			selectedDB = currentDB2;
		}

		return selectedDB;
	}

	/**
	 * Because the folder is created as a side effect, callers such as latestBackupIsDatabase and
	 * the restore methods can create an empty babybump folder just by asking for the path.
	 */
	public static File getBackupFile() {
    	File babybumpFolder = new File(Environment.getExternalStorageDirectory(), "babybump");
        if (!babybumpFolder.exists()){
        	babybumpFolder.mkdir();
        }
        File backupDB = new File(babybumpFolder, "babybump.backup");
        
        return backupDB;
    }
	
	/**
	 * Handles the folder the same way as getBackupFile but points at babybump.json, which is also
	 * the name backupJsonToSDCard writes.
	 */
	protected static File getJsonBackupFile() {
    	File babybumpFolder = new File(Environment.getExternalStorageDirectory(), "babybump");
        if (!babybumpFolder.exists()){
        	babybumpFolder.mkdir();
        }
        File backupJSON = new File(babybumpFolder, "babybump.json");
        
        return backupJSON;
    }
	
	protected static void showBackupError(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.ok), null).show();
	}
	
	protected static void showBackupSuccess(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.backup_success_title))
				.setMessage(activity.getString(R.string.backup_success_message))
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.ok), null).show();
	}
	
	/**
	 * Pressing OK finishes the activity, so the screen that started the restore closes once the
	 * restored data is in place.
	 */
	protected static void showRestoreSuccess(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.restore_success_title))
				.setMessage(activity.getString(R.string.restore_success_message))
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).show();
	}
	
	/**
	 * Reopens the database through DBManager, then runs its init and migrate call with the app's
	 * assets, then saves preferences and sends the widget update broadcast, in that order, on the
	 * newly copied file.
	 */
	protected static void initAfterRestore(Activity activity) {
        DBManager.reopenDB(activity.getApplicationContext());

        DBManager.initAndMigrateToLatestSchema(activity.getApplicationContext(), activity.getAssets());
        
        Preferences.saveNewPrefsToOld(activity.getApplicationContext());
        
        BabyBumpViewUtils.sendUpdateWidgetBroadcast(activity);
	}

}
