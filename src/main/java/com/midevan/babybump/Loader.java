/*
 * Launch screen that decides where the app starts. It first initialises and migrates the database;
 * if that fails, it shows a dialog whose OK button closes the activity. If any required preference
 * is empty, it opens the NameDueDate2 setup screen at once. Otherwise a background thread waits
 * one second and then opens Main. Both success paths finish this activity.
 */
package com.midevan.babybump;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.Main;
import com.midevan.babybumpcore.util.Preferences;

public class Loader extends BaseActivity{


	protected AlertDialog noDBAlert=null;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	//don't show the title bar
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	setContentView(R.layout.launcher);
    	
    	//check to see if DB was found and/or created
	    if(!DBManager.initAndMigrateToLatestSchema(getApplicationContext(), getAssets()))
	    {
	    	showNoDBAlert();
	    }else{
	    	//check to see if prefs are set. if so, launch main.  if not, launch setup.
	    	if(!isPrefsSet())
	    	{
	    		Intent i = new Intent(this, NameDueDate2.class);		
	    		startActivity(i);
	    		finish();
	    	}else{
	        	//do a 1-second delay
	        	Thread t=new Thread() {
	    	        public void run() {
	    	            try {
	    	                // An interrupted sleep is ignored, so Main still opens, just sooner.
	    	                sleep(1000);
	    	            } catch (Exception e) {}
	    	            //open up main activity
	            		Intent i = new Intent(Loader.this, Main.class);
	            		// Flags Main as opened from the loader; the value is a string, not a
	            		// boolean.
	            		i.putExtra("fromLoader", "tru");
	            		// If Main is already in the task, the activities above it are cleared
	            		// instead of stacking a second copy.
	            		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            		startActivity(i);	
	            		// Finishing keeps Back in Main from returning to the splash screen.
	            		finish();
	    	        }
	    	    };
		    	t.start();
	    	}
	    }
	    
    }

    
    //check is prefs have been set
    public boolean isPrefsSet(){
    	// All three keys must be non-empty; the first empty one returns false and sends the user
    	// to setup.
    	if(Preferences.get(this, "datetype").length()==0)return false;   
    	if(Preferences.get(this, "mothersname").length()==0)return false;  
    	if(Preferences.get(this, "selecteddate").length()==0)return false;   
    	return true;
    }
    
    //show alert dialog if problem accessing DB
    protected void showNoDBAlert(){
    	
    	new AlertDialog.Builder(this)  
		.setTitle("Unable to Upgrade")  
		.setMessage("BabyBump is unable to access or save your settings and data.  This can happen if you are on a Droid Eris, Samsung Moment, or G1 and are upgrading from version 1.1.  We have tried to fix this problem, but it is unique to these devices and out of our control.  To continue to enjoy new features in new versions of BabyBump, you must completely uninstall your previous version of BabyBump and re-install the latest version.  Unfortunately, this means you will have to re-enter your data.\n\nTo uninstall, go to Settings -> Applications -> Manage Applications -> BabyBump -> Uninstall\n\nPlease contact support@app.example with any questions.  We apologize for the inconvenience.")  
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) 
			{
				// The loader goes no further, because neither setup nor Main can work without the
				// database.
				finish();
			}
		})
		.create().show();
    }

}
