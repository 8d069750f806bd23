/*
 * Imports the free edition's data from its content provider. It reads the first column of the
 * first row as JSON, posts a progress dialog through the given handler, and restores the JSON into
 * this app's database. Any exception is logged and the import skipped.
 */
package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.midevan.babybumpcore.R;

public class ContentProviderUtils {
	    
    private static final String TAG = ContentProviderUtils.class.getName();

    /**
     * Static, so it is shared by every call; the dismiss step reads the dialog created by the show
     * step.
     */
    private static ProgressDialog progressDialog = null;
    
    public static final String CONTENT_URI_STRING = "content://com.midevan.babybumpfree.BabyBumpFreeContentProvider/json";

	public static void importFromFreeVersion(final Activity activity, Handler handler) {
		try {
        	final Uri uri = Uri.parse(ContentProviderUtils.CONTENT_URI_STRING);
        	// With no cursor, no rows or a null first value, nothing is restored.
        	Cursor cursor = activity.managedQuery(uri, null, null, null, null);
                	
        	String json = null;
            if (cursor != null)
            {
                if (cursor.moveToFirst()) {
            		json = cursor.getString(0);
            		if (json != null) {
            	    	// Only the dialog is posted to the handler; the restore below runs on the
            	    	// calling thread.
            	    	handler.post(new Runnable() {
            	            public void run() {
            	            	progressDialog = new ProgressDialog(activity, 0);
            		    		progressDialog.setTitle(activity.getString(R.string.please_wait));
            	            	progressDialog.setMessage(activity.getString(R.string.importing_data_from_babybump_free));
            			        try {
            			        	progressDialog.show();
            			        } catch (Exception e) {
										Log.e("ContentProviderUtils", e.getMessage(), e);            			        	
            			        }
            	            }
            		    });
            			JsonUtils.restoreFromJson(activity.getApplicationContext(), json);
            		}
                }
                cursor.close();
            }		
		}
		catch (Exception e) {
			Log.e("ContentProviderutils", e.getMessage(), e);
		}
		// Dismissal is posted to the handler as well, and an exception from dismiss is logged.
		if (progressDialog != null && progressDialog.isShowing()) {
	    	handler.post(new Runnable() {
	            public void run() {
				    try {
				    	progressDialog.dismiss();
				    }
				    catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);            			        	
				    }
	            }
		    });
		}
	}
		
}
