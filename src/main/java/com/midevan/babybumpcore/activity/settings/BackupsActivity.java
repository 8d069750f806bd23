/*
 * Offers entry points to the on-device and cloud backup screens. When the server reports stored
 * cloud backups, it also shows a button that copies the first one to the SD card. onCreate starts
 * a background request for the backup list; its success callback, handleBackupsGet, stores the
 * list in availableBackups and shows or hides the transfer button. The dialog and save methods
 * read that shared list. When either child screen returns RESULT_OK, the activity relaunches
 * itself and finishes, so the screen is rebuilt from scratch.
 */
package com.midevan.babybumpcore.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.BackupSDCardUtils;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.ApplicationData;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;

import java.util.List;

public class BackupsActivity extends BabyBumpBaseActivity{

	/**
	 * Stays null until the list request succeeds; only handleBackupsGet assigns it.
	 */
	List<ApplicationData> availableBackups;
    private Button sdBackupsButton;
    private Button cloudBackupsButton;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backups);
        setTitle(R.string.backups);
        
        cloudBackupsButton = (Button)findViewById(R.id.cloud_backups_button);
       
        // Check if we have any cloud backups right away to inform the menu
        new ApiAsyncTask(this) {

        	@Override
        	protected ApiResponse doInBackground(Void... aVoid) {
        		// Runs off the UI thread; onPostSuccess then receives the response payload, cast
        		// to a list of backup records.
        		return ApiProxy.RESTApplicationData.list(BackupsActivity.this);
        	}

        	@Override
        	protected void onPostSuccess(final Object aObject) {
        		handleBackupsGet((List<ApplicationData>) aObject);
        	}
        	
        }.execute();

        sdBackupsButton = (Button)findViewById(R.id.sd_card_backups_button);
        sdBackupsButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Both child screens use request code 1000, so onActivityResult treats a
    			// successful return from either one the same way.
    			startActivityForResult(new Intent(BackupsActivity.this, BackupsSDCardActivity.class), 1000);
    		}
        });

        findViewById(R.id.cloud_backups_screen_button).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			startActivityForResult(new Intent(BackupsActivity.this, BackupsCloudActivity.class), 1000);
    		}
        });
        
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    if (resultCode == RESULT_OK) { 
	        switch (requestCode) {
	            case 1000:
	            	// Starting a fresh copy and finishing this one re-runs onCreate, which fetches
	            	// the cloud list again after a restore or reset.
	            	startActivity(new Intent(BackupsActivity.this, BackupsActivity.class));
	            	finish();
	            	break;
	        }
	    }
	}
	

    protected void handleBackupsGet(List<ApplicationData> aBackups) {
		availableBackups = aBackups;

        // An empty list hides the button; INVISIBLE still keeps its space in the layout.
        if (!availableBackups.isEmpty()) { // If we have backups on the cloud
        	cloudBackupsButton.setVisibility(View.VISIBLE);
        	cloudBackupsButton.setText("Transfer backup to Device");
        }
        else {
        	cloudBackupsButton.setVisibility(View.INVISIBLE);
        }
        
        // The listener is attached only after the list has arrived, so presentAutoBackupToSDCard
        // cannot run while availableBackups is still null.
        cloudBackupsButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			presentAutoBackupToSDCard();
    		}
        });
    }
    protected void presentAutoBackupToSDCard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("We are currently in the process of removing your backups from our servers. Do you want to get your latest backup and save to your SD Card?")
					   .setCancelable(true)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // The list size is checked again when Yes is pressed; with one or
				        	   // more backups, the first entry is saved.
				        	   if (availableBackups.size() > 0) {
				        		   saveLatestBackupToSDCard();
				        	   }
				        	   else {
				        		   presentNoBackupsAvailable();
				        	   }
				                dialog.cancel();
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
		AlertDialog alert = builder.create();
		alert.show();		
    }
    
    protected void saveLatestBackupToSDCard() {
    	
    	Log.v("BaseActivity", ":QA: Save Latest Backup");
    	
    	// Index 0 is treated as the latest backup, so the result depends on the order of the list
    	// the server returned.
    	ApplicationData appData = availableBackups.get(0);
    	
		BackupSDCardUtils.backupJsonToSDCard(this, appData);
    }

    protected void presentNoBackupsAvailable() {
    			// Only writes a log line; no dialog is shown to the user here.
    			Log.v("BaseActivity", ":QA: No backups available");
    }
}
