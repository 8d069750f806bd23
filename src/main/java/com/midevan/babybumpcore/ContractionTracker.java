/*
 * Times contractions from a single start/stop button and stores each one through DBManager.
 * startTracking fills the one Contraction held in mLastContraction and adds it as a row, while
 * stopTracking and the notes watcher update it. While a contraction is open, a background thread
 * wakes every 300 ms, recomputes the elapsed seconds from the stored start time and posts the
 * formatted duration to the UI thread through mHandler. onResume reloads the newest contraction
 * and restarts the timer through continueTracking if it has a start but no end. mTimerGeneration
 * and mTimerLock let a newer timer, a stop or onPause retire an older timer thread.
 */
package com.midevan.babybumpcore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.util.ContractionUtils;
import com.midevan.babybumpcore.util.TwitterUtils;
import com.midevan.community.model.FacebookShare;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.widget.SliderRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContractionTracker extends BabyBumpBaseActivity{

	boolean 		mIsTracking = false;
	/**
	 * One record reused for every contraction: startTracking overwrites its fields and adds it as
	 * a new row, and later saves update it.
	 */
	Contraction		mLastContraction;
	Handler			mHandler;
	/**
	 * Formats start times as hour, minutes, seconds and AM/PM in a fixed US locale.
	 */
	SimpleDateFormat 	mSimpleDateFormat =  new SimpleDateFormat("h:mm:ss a", Locale.US);
	/**
	 * Whole seconds elapsed in the open contraction, written by the timer thread and reset to 0 by
	 * stopTracking.
	 */
	int 			mNumSeconds = 0;
	View 			mCurrentView;
	/**
	 * Start time in ms of the contraction before the current one, captured in startTracking; 0
	 * makes stopTracking leave the interval unchanged.
	 */
	long 			mLastStartTime = 0;
	AlertDialog 	mAlertDialog;
	/**
	 * Each timer thread keeps the value it was started with and exits once this changes. It is
	 * volatile so increments made on the UI thread reach the timer threads.
	 */
	volatile int	mTimerGeneration = 0;
	/**
	 * Makes a timer thread's recheck-and-update one step relative to stopTracking clearing
	 * mIsTracking.
	 */
	final Object	mTimerLock = new Object();

	LinearLayout 	mStartStopButton;
	TextView 		mStartTimeTextView;
	TextView 		mDurationTextView;
	TextView 		mIntervalTextView;
	EditText 		mNotesEditText;
	ScrollView		mScrollView;
	TextView		mStartStopTextView;
	TextView		mContractionDetailsHeaderTextView;
	ImageView		mStartStopImageView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contractiontrack);
        setTitle(R.string.start_slash_stop);
        // Created on the UI thread, so runnables that timer threads post to it run there and may
        // touch views.
        mHandler = new Handler();
        
        //Scroller
        mScrollView = (ScrollView)findViewById(R.id.scroller);
        
        //Buttons
        mStartStopButton = (LinearLayout)findViewById(R.id.start);
        mStartStopTextView = (TextView)findViewById(R.id.contraction_start_stop_text_view);
        mStartStopImageView = (ImageView)findViewById(R.id.contraction_start_stop_image_view);
        
        mStartTimeTextView = (TextView)findViewById(R.id.starttime);
        mDurationTextView = (TextView)findViewById(R.id.duration);
        mIntervalTextView = (TextView)findViewById(R.id.interval);
        mNotesEditText = (EditText)findViewById(R.id.notes);
        mContractionDetailsHeaderTextView = (TextView)findViewById(R.id.contractionDetailsHeader);
        
        //Scroll down on the keyboard.
        mNotesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			    mCurrentView = v;
			    // Runs on every focus change, gained or lost; the wait is on a separate thread so
			    // the UI thread is not blocked, and the scroll is posted because views may only be
			    // changed on the UI thread.
			    new Thread() {
			        public void run() {
			            try {
			                Thread.sleep(1000);
			            } catch (Exception e) {
			            	Log.e("BaseActivity", e.getMessage(), e);
			            }
			            mScrollView.post(new Runnable() {
			                public void run() {
			                    mScrollView.smoothScrollBy(0, 1200);                    
			                }
			            });
			        }
			    }.start();
			 }
		});
        
        mNotesEditText.addTextChangedListener(new TextWatcher(){
        	public void afterTextChanged (Editable s){return;}
        	public void beforeTextChanged (CharSequence s, int start, int count, int after){mScrollView.smoothScrollBy(0, 1200);}
        	// Every keystroke copies the whole notes text into the current record and saves it,
        	// loading the newest record from the database first if none is held yet.
        	public void onTextChanged (CharSequence s, int start, int before, int count){
    			if (mLastContraction == null){
    				mLastContraction = DBManager.getLastContraction(ContractionTracker.this);
    			}
    			mLastContraction.notes = mNotesEditText.getText().toString();
    			DBManager.updateContraction(ContractionTracker.this, mLastContraction);
        	}
        });
        
        mStartStopButton.setOnClickListener(
        		new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				toggleTracking();
        			}
        		});
        
    	// Each lifecycle callback below calls super first and then forwards to the matching
    	// FacebookSdk3Utils hook.
    	FacebookSdk3Utils.onCreate(this, savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.contraction_tracker_actions, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Handled items consume the event; unknown ids fall through to the base activity.
       boolean toReturn = true;
       if (item.getItemId() == R.id.history) {
           showHistory();
       } else if(item.getItemId() == R.id.discard) {
    	   deleteAllContractions();
       } else if(item.getItemId() == R.id.share) {
    	   showSharePrompt();
       } else {
    	   toReturn = super.onOptionsItemSelected(item);
       }
       return toReturn;
    }
    
    public void onResume() {
		super.onResume();
		// Reloads the newest contraction and resumes its timer if it is still open.
		updateLastContractionText();
		
		FacebookSdk3Utils.onResume(this);
	}
    
    public void onPause() {
		super.onPause();
		// Retires any running timer thread without clearing mIsTracking; onResume starts a new one
		// if the stored contraction is still open.
		mTimerGeneration++;
		
		FacebookSdk3Utils.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		FacebookSdk3Utils.onDestroy(this);
	}
	
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		FacebookSdk3Utils.onSaveInstanceState(this, outState);
	}
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		FacebookSdk3Utils.onActivityResult(this, requestCode, resultCode, data);
	}
    
    @Override
    public void onBackPressed () {
  		// The first argument is true only when the launching intent's flags equal
  		// FLAG_ACTIVITY_CLEAR_TOP exactly; the back press completes only through the confirmation
  		// callback.
  		ViewUtils.warnOnBack(getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP, this, new ViewUtils.ConfirmedBack(){
  			public void onConfirmedBack() {
  				ContractionTracker.super.onBackPressed();
  			}
  		} );
  	}
    
    /**
     * Fills the detail fields from the newest stored contraction. Setting the notes text fires the
     * notes watcher, which writes the same notes back.
     */
    private void updateLastContractionText(){
		mLastContraction = DBManager.getLastContraction(this);
		mStartTimeTextView.setText(mLastContraction.getStartTime());
		mDurationTextView.setText(mLastContraction.getDuration());
		mIntervalTextView.setText(mLastContraction.getInterval());
		mNotesEditText.setText(mLastContraction.notes);
		
		//Picks up where it left off
		if (mLastContraction.endTime == 0 && mLastContraction.startTime != 0){
			// Elapsed time comes from the wall clock, e.g. a start 125,000 ms ago gives 125
			// seconds.
			mNumSeconds = (int)((new Date().getTime() - mLastContraction.startTime)/1000);
			mIsTracking = true;
			continueTracking();
		}
	}
	
    public void toggleTracking(){
    	if (!mIsTracking){
    		startTracking();
    	} else {
    		stopTracking();
    	}
    }

    public void stopTracking(){
    	// Taking the lock lets a timer thread finish any update already in progress; its next
    	// recheck then sees false and exits.
    	synchronized (mTimerLock){
    		mIsTracking = false;
    	}
    	mStartStopImageView.setBackgroundResource(R.drawable.contraction_start_icon);
    	mStartStopTextView.setText(R.string.start_all_caps);
    	mStartStopTextView.setTextColor(getResources().getColor(R.color.contraction_start_green));
    	mContractionDetailsHeaderTextView.setText(R.string.last_contraction_details);
    	
    	mLastContraction.endTime = new Date().getTime();
    	// Truncates both times to seconds before subtracting, e.g. start 10,500 ms and end 15,200
    	// ms give 15 - 10 = 5.
    	mLastContraction.duration = mLastContraction.endTime/1000 - mLastContraction.startTime/1000;
		mLastContraction.notes = mNotesEditText.getText().toString();
		
		// Interval is this start minus the previous start, in seconds, and is set only when
		// startTracking captured a previous start.
		if (mLastStartTime != 0){
			mLastContraction.interval = (mLastContraction.startTime/1000 - mLastStartTime/1000);
		}
    	
    	DBManager.updateContraction(this, mLastContraction);
    	
    	mNumSeconds = 0;
    }
    
    public void startTracking(){
    	mIsTracking = true;
    	mStartStopImageView.setBackgroundResource(R.drawable.contraction_stop_icon);
    	mStartStopTextView.setText(R.string.stop_all_caps);
    	mStartStopTextView.setTextColor(getResources().getColor(R.color.contraction_stop_red));
    	mContractionDetailsHeaderTextView.setText(R.string.current_contraction_details);
    	// A single Date supplies the display text, the contraction date and the new start time, so
    	// they agree.
    	Date theStartTime = new Date();
    	mStartTimeTextView.setText(mSimpleDateFormat.format(theStartTime));
    	mDurationTextView.setText(ContractionUtils.formatMinSecs(mNumSeconds));

    		// Saves the previous start before it is overwritten below.
    		mLastStartTime = mLastContraction.startTime;
    	mLastContraction.contractionDate = theStartTime.getTime();
    	mLastContraction.duration = 0;
    	mLastContraction.endTime = 0;
    		// With no earlier contraction the start is set to now first, so the interval below is
    		// 0; otherwise a previous start of 1,000,000 ms and now 1,300,000 ms give 300 seconds.
    		if (mLastContraction.startTime == 0){
    	mLastContraction.startTime = theStartTime.getTime();
    		}
    	mLastContraction.interval = (theStartTime.getTime()/1000) - (mLastContraction.startTime/1000);
    	mLastContraction.notes = mNotesEditText.getText().toString();
    	mLastContraction.startTime = theStartTime.getTime();
    	// Cleared only now that mLastContraction carries the new start, so the notes watcher
    	// leaves the previous contraction's row as stored.
    	mNotesEditText.setText("");
    	
    	// Stores the reused record as a new row holding the fresh start time and interval.
    	DBManager.addContraction(this, mLastContraction);
    	mIntervalTextView.setText(mLastContraction.getInterval());
    	
    	//Start the timer.
    	final int generation = ++mTimerGeneration;
    	new Thread(){
    		public void run(){
    			while (mIsTracking && generation == mTimerGeneration){
    				try {
    		        	// Waking every 300 ms refreshes the shown seconds about three times per
    		        	// second.
    		        	Thread.sleep(300);
    		        } catch (Exception e) {
    		            e.printStackTrace();
    		        }
    				
    				synchronized (mTimerLock){
    					// Rechecked under the lock because tracking may have stopped or a newer
    					// timer may have started during the sleep.
    					if (!mIsTracking || generation != mTimerGeneration){
    						break;
    					}
    					// Derived from the start time rather than by counting ticks, so sleep
    					// delays do not add up.
    					mNumSeconds = (int)((new Date().getTime() - mLastContraction.startTime)/1000);
    					mLastContraction.duration = mNumSeconds;	//In case the app crashes we will have an up to date duration
    				}
    				if (mIsTracking){
    					mHandler.post( new Runnable(){
		    			    public void run() 
		    			    {
		    			    	// A value of 0 is not shown, leaving the duration already
		    			    	// displayed until the first full second passes.
		    			    	if (mNumSeconds != 0){
		    			    		mDurationTextView.setText(ContractionUtils.formatMinSecs(mNumSeconds));
		    			    	}
		    			    }
		    			});      	
    				}
    	        }
    	    }
    	}.start();  
    }


    /**
     * Like startTracking, but adds no row and keeps the stored start time and interval, showing
     * the original start time.
     */
    public void continueTracking(){
    	mIsTracking = true;
    	mStartStopImageView.setBackgroundResource(R.drawable.contraction_stop_icon);
    	mStartStopTextView.setText(R.string.stop_all_caps);
    	mStartStopTextView.setTextColor(getResources().getColor(R.color.contraction_stop_red));
    	mContractionDetailsHeaderTextView.setText(R.string.current_contraction_details);
    	mStartTimeTextView.setText(mSimpleDateFormat.format(new Date(mLastContraction.startTime)));
    	mDurationTextView.setText(ContractionUtils.formatMinSecs(mNumSeconds));
    	// The interval was set when this contraction started; 0 keeps stopTracking from
    	// recomputing it.
    	mLastStartTime = 0;
    	mIntervalTextView.setText(mLastContraction.getInterval());
    	// Retires any earlier timer thread, such as one whose loop has not yet seen an onPause
    	// increment.
    	final int generation = ++mTimerGeneration;
    	
    	new Thread(){
    		public void run(){
    			while (mIsTracking && generation == mTimerGeneration){
    				try {
    		        	Thread.sleep(300);
    		        } catch (Exception e) {
    		            e.printStackTrace();
    		        }
    				
    				synchronized (mTimerLock){
    					if (!mIsTracking || generation != mTimerGeneration){
    						break;
    					}
    					mNumSeconds = (int)((new Date().getTime() - mLastContraction.startTime)/1000);
    					mLastContraction.duration = mNumSeconds;	//In case the app crashes we will have an up to date duration
    				}
    				if (mIsTracking){
    					mHandler.post( new Runnable(){
		    			    public void run() 
		    			    {
		    			    	if (mNumSeconds != 0){
		    			    		mDurationTextView.setText(ContractionUtils.formatMinSecs(mNumSeconds));
		    			    	}
		    			    }
		    			});      	
    				}
    	        }
    	    }
    	}.start();  
    }
    
    
	/**
	 * On confirmation, deletes every contraction, opens a fresh tracker through
	 * SliderRelativeLayout and finishes this one so the new screen loads from the emptied store;
	 * "no" only closes the dialog.
	 */
	public void deleteAllContractions(){
		new AlertDialog.Builder(this)
        .setTitle(getString(R.string.delete_all_contractions_question_mark))
        .setMessage(getString(R.string.delete_all_contractions_confirmation_message))
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich){
				DBManager.deleteAllContractions(ContractionTracker.this);
				SliderRelativeLayout.startActivity(ContractionTracker.this, ContractionTracker.class);
				finish();
			}
        })
        .setNegativeButton(R.string.no, null)
        .create()
        .show();
	}
	
    protected void showHistory() {
    	Intent i = new Intent(this, ContractionHistory.class);
    	startActivity(i);
    }
    
    
	public void showSharePrompt(){
		// A start time of 0 means nothing has been recorded, so only an explanation dialog is
		// shown.
		if (mLastContraction.startTime == 0){
			new AlertDialog.Builder(this)
				.setTitle(R.string.no_contractions)
				.setMessage(R.string.cannot_share_no_contractions_msg)
				.setPositiveButton(R.string.ok, null)
				.create()
				.show();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.share_contraction );  
			 CharSequence[] charSeqArray = {getString(R.string.email_contraction), getString(R.string.twitter_contraction), getString(R.string.share_on_facebook) };
			 alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 // Closes the chooser before running the chosen action; item indexes 0, 1 and
					 // 2 match email, Twitter and Facebook in the array above.
					 if (mAlertDialog != null){
						 mAlertDialog.dismiss();
					 } 
					 if (which == 0){
						 ContractionUtils.sendContractionHistoryEmail(ContractionTracker.this);
					 }
					 if (which == 1){
						 postTwitter(getShareMessage());
					 }
					 if (which == 2){
						 postFacebook(getShareMessage());
					 }
				 }
			 });  
			 
			 alert.setNegativeButton(R.string.cancel, null);
			 // Kept so the item click handler can dismiss this dialog.
			 mAlertDialog = alert.show();
		}
	}
	
	public void postTwitter(String msg){
		TwitterUtils.updateStatus(this, msg);
	}
	
	public void postFacebook(String msg){	 
		FacebookSdk3Utils.share(this, R.string.share_on_facebook, getFacebookShare(msg));
	}
	
	/**
	 * Wraps the message in a share typed "contraction" with an empty entity id and a fixed set of
	 * link, name, caption and description parameters.
	 */
	protected FacebookShare getFacebookShare(String msg) {
		FacebookShare fbShare = new FacebookShare();
		fbShare.setEntityType("contraction");
		fbShare.setEntityId("");
		Map<String, String> params = new HashMap<String, String>();
		params.put("link", "http://app.example");
		params.put("name", "BabyBump");
		params.put("caption", getString(R.string.babybump_contraction_update));
		params.put("description", msg);
		
		fbShare.setParams(params);
		return fbShare;
	}
	
	/**
	 * Uses the "recording" text while a contraction is open and the "recorded" text otherwise. The
	 * time since the previous contraction is added only for a positive interval, so the first
	 * contraction, whose interval is 0, gets no such phrase.
	 */
	public String getShareMessage(){
		String txt;
		if (mIsTracking){
    		txt = getString(R.string.recording_a_contraction, mLastContraction.getLongDuration());
    	} else {
    		txt = getString(R.string.recorded_a_contraction, mLastContraction.getLongDuration());
    	}
		if (mLastContraction.interval > 0){
			txt += getString(R.string.last_contraction_ago, mLastContraction.getLongInterval());
		}
		return txt;
	}
}
