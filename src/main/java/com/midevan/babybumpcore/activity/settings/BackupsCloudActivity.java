/*
 * Manages cloud backups: naming the current backup, starting a backup at once, switching automatic
 * backups on or off, opening the list of saved backups, and resetting all data. The auto-backup
 * flag lives in the Prefs record read and written through DBManager, while the backup name, id and
 * last backup time come from BackupUtils. The activity passes itself to BackupUtils.backupNow as
 * the BackupUtilsDelegate, and backupCompleted refreshes the name and last-backup labels. A
 * confirmed reset returns RESULT_OK to the caller, and a RESULT_OK from the list screen makes this
 * screen relaunch itself.
 */
package com.midevan.babybumpcore.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.babybumpcore.util.BabyBumpViewUtils;
import com.midevan.babybumpcore.util.BackupUtils;
import com.midevan.babybumpcore.util.BackupUtilsDelegate;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * BackupsCloudActivity
 * 
 * This activity allows the user to backup his data to the cloud
 */
public class BackupsCloudActivity extends BabyBumpBaseActivity implements BackupUtilsDelegate{

    protected EditText backupNameEditText;
    protected TextView lastBackupTextView;
    protected Button listBackupsButton;
    protected Button backupNowButton;
    protected RadioButton autoBackupsOnButton;
    protected RadioButton autoBackupsOffButton;
    protected Button resetDataButton;


	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backups_cloud);
        setTitle(R.string.cloud_backups);
        
        backupNameEditText = (EditText)findViewById(R.id.backupNameEditText);
        lastBackupTextView = (TextView)findViewById(R.id.lastBackupTextView);
        listBackupsButton = (Button)findViewById(R.id.listBackupsButton);
        backupNowButton = (Button)findViewById(R.id.backupNowButton);
        autoBackupsOnButton = (RadioButton)findViewById(R.id.autoBackupsOnButton);
        autoBackupsOffButton = (RadioButton)findViewById(R.id.autoBackupsOffButton);
        resetDataButton = (Button)findViewById(R.id.resetDataButton);
        

		// Tints the segmented control with the colour of the theme's actionBarBackground
		// attribute.
		SegmentedGroup autoBackupsOnOffSegmentedGroup = (SegmentedGroup) findViewById(R.id.autoBackupsOnOffSegmentedGroup);
		autoBackupsOnOffSegmentedGroup.setTintColor(ViewUtils
				.colorFromThemeAttribute(this,
						R.attr.actionBarBackground));

        // Set Defaults
        Prefs initialPrefs = DBManager.loadPrefs(this);     	

        // Only the value 1 counts as on; any other stored value checks the off button.
        if(initialPrefs.getAutoBackups() == 1)
        {
        	autoBackupsOnButton.setChecked(true);
        }
        else
        {
        	autoBackupsOffButton.setChecked(true);
        }
        
        autoBackupsOnButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                // Each click reloads the prefs and changes only the auto-backup field before
                // saving, so the other fields are written back as they are currently stored.
                Prefs prefs = DBManager.loadPrefs(BackupsCloudActivity.this);  
                prefs.setAutoBackups(1);
                DBManager.updatePrefs(BackupsCloudActivity.this, prefs);
    		}
        });
        
        autoBackupsOffButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                Prefs prefs = DBManager.loadPrefs(BackupsCloudActivity.this);  
                prefs.setAutoBackups(0);
                DBManager.updatePrefs(BackupsCloudActivity.this, prefs);
    		}
        });
        
        listBackupsButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			startActivityForResult(new Intent(BackupsCloudActivity.this, BackupsCloudListActivity.class), 1000);
    		}
        });
        backupNowButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				// Sends the name in the field at the moment of the click; this activity is both
				// the context and the delegate whose backupCompleted refreshes the labels.
				BackupUtils.backupNow(BackupsCloudActivity.this ,BackupsCloudActivity.this, backupNameEditText.getText().toString());
    		}
        });
        resetDataButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			final Context context = BackupsCloudActivity.this;
    			
    			Utils.getAlertDialogBuilder(BackupsCloudActivity.this)
    	            .setTitle(getString(R.string.backup_reset_confirmation_title))
    	            .setMessage(getString(R.string.backup_reset_confirmation_message))
    	            .setCancelable(true)
    	            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    	                public void onClick(final DialogInterface dialog, final int id) {
    	                    // After the reset, a widget update broadcast is sent and RESULT_OK is
    	                    // returned, so BackupsActivity, which started this screen with code
    	                    // 1000, restarts itself.
    	                    BackupUtils.resetData(BackupsCloudActivity.this);
    	                    BabyBumpViewUtils.sendUpdateWidgetBroadcast(context);
    	                    BackupsCloudActivity.this.setResult(RESULT_OK);
    	                    BackupsCloudActivity.this.finish();
    	                }
    	            }).setNegativeButton(R.string.no, null).show();    			
    			
    		}
        });

        backupNameEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            	// Only a real change saves the name and resets the stored id to 0; when
            	// updateUILastBackupInfo sets the stored name back into the field, the two texts
            	// are equal and nothing changes.
            	if(!s.toString().equals(BackupUtils.getCurrentBackupName(BackupsCloudActivity.this)))
            	{
            		BackupUtils.setCurrentBackupName(BackupsCloudActivity.this, s.toString());
            		BackupUtils.setCurrentBackupId(BackupsCloudActivity.this, 0);
            	}
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
          }); 

        updateUILastBackupInfo();
        
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    if (resultCode == RESULT_OK) { 
	        switch (requestCode) {
	            case 1000:
	            	// Relaunches this screen with the same request code and finishes, so the name
	            	// and time reload after a restore from the list screen.
	            	startActivityForResult(new Intent(this, BackupsCloudActivity.class), 1000);
	            	finish();
	            	break;
	        }
	    }
	}
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
        // Runs again on every resume, so returning from another screen shows the current name and
        // backup time.
        updateUILastBackupInfo();
    }
    
    protected void updateUILastBackupInfo()
    {
    	// With no stored name, the field shows "Main Profile"; since that differs from the null
    	// stored name, the text watcher then saves "Main Profile" as the name and sets the id to
    	// 0.
    	if(BackupUtils.getCurrentBackupName(BackupsCloudActivity.this) != null)
    	{
    		backupNameEditText.setText(BackupUtils.getCurrentBackupName(BackupsCloudActivity.this));
    	}
    	else
    	{
    		backupNameEditText.setText("Main Profile");
    	}
    	
    	if(BackupUtils.getLastBackupTime(BackupsCloudActivity.this) != null)
    	{
    		// getLastBackupTime is read a second time here to format it as a long date-time
    		// string.
    		lastBackupTextView.setText("Last Backup: " + SlipDateUtils.longDateTimeString(BackupUtils.getLastBackupTime(BackupsCloudActivity.this)));
    	}
    	else
    	{
    		lastBackupTextView.setText("Last Backup: Never");
    	}
    }
    
	@Override
	public void backupCompleted() {
		updateUILastBackupInfo();
	}

}
