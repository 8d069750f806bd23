/*
 * Runs a kick-counting session screen that either records kicks live against a database session or
 * shows a finished session read-only. init picks the session (a new row, the stored active one, or
 * the one named by the sessionId extra), fills mKickItems from stored kicks and, when live, calls
 * startTracking. startTracking's background ticker rewrites mNumSeconds and saves the session each
 * second, posting the elapsed time to the UI through mHandler. addKick appends to mKickItems and
 * the database and ends the session at ten kicks; the menu prompts stop, delete or share it, and
 * each exit opens KickHistory.
 */
package com.midevan.babybumpcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybumpcore.lists.KickAdapter;
import com.midevan.babybumpcore.lists.KickItem;
import com.midevan.babybumpcore.model.KickSession;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.babybumpcore.util.TwitterUtils;
import com.midevan.community.model.FacebookShare;
import com.midevan.community.util.FacebookSdk3Utils;
import com.midevan.community.util.SystemServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Kick extends BabyBumpBaseActivity {

	public static final String TAG = Kick.class.getName();
	
	Button mRecordKickButton;
	TextView mTitleTextView;
	
	TextView mStartTimeTextView;
	TextView mTimeElapsedTextView;
	
	/**
	 * Rows shown by mAdapter, one per kick in order; its size is the kick count saved to the
	 * session and the ten-kick limit checked in addKick.
	 */
	ArrayList<KickItem> mKickItems = new ArrayList<KickItem>();
	Handler mHandler;
	KickSession mKickSession;
	ListView mListView;
	KickAdapter mAdapter;
	
	/**
	 * Last dialog shown by a prompt method, kept so the item handlers can dismiss it.
	 */
	AlertDialog mAlertDialog = null;
	
	/**
	 * Set false in history view, in onPause, on stopping and on the tenth kick; false ends the
	 * ticker loop, and the first record-button listener ignores clicks while it is false.
	 */
	boolean mIsTracking = true;
	
	/** The current ticker thread; an older ticker that is no longer this one ends its loop. */
	volatile Thread mTicker = null;
	
	/**
	 * Wall-clock time of a kick or session start, e.g. 3:07:45 PM.
	 */
	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("h:mm:ss a", Locale.US);
	/**
	 * Elapsed time, formatted from a calendar set to midnight plus the elapsed seconds; K is the
	 * 0-based hour, so 3725 seconds shows as 1:02:05.
	 */
	SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat("K:mm:ss", Locale.US);
	/**
	 * Seconds since the session start. It is set from the wall clock on resume and on each tick
	 * of the tracking thread.
	 */
	long mNumSeconds = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.kick);
	    setTitle(R.string.kicks_today);
	    FacebookSdk3Utils.onCreate(this, savedInstanceState);
        init();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.discard){
			showEndKickPrompt();
		} else if (item.getItemId() == R.id.share){
			showSharePrompt();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.kick_actions, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Chooses the session before any view is bound: with no sessionId extra and no active session
	 * a new row is inserted and its id kept; an active session wins over any extra and is resumed,
	 * with mNumSeconds computed from its start and the extra set to its id; otherwise the session
	 * named by the extra is loaded.
	 */
	private void init(){
		mHandler = new Handler();
		mKickSession = new KickSession();
		// Start, date and end all begin at now with zero duration; a zero duration is what
		// onResume treats as still live.
		mKickSession.startTime = new Date().getTime();
		mKickSession.sessionDate = new Date().getTime();
		mKickSession.duration = 0;
		mKickSession.endTime = new Date().getTime();
		mKickSession.numberOfKicks = 0;
		
		// -1 means no session id was passed.
		int intentSessionId = this.getIntent().getIntExtra("sessionId", -1);
		
		KickSession activeSession = DBManager.getActiveKickSession(this);
		if (intentSessionId == -1 && activeSession == null){
			mKickSession.id = DBManager.addKickSession(this, mKickSession);
		} else if (activeSession != null){
			// Resume the active session and set our intent extra value
			mKickSession = activeSession;
			mNumSeconds = (new Date().getTime() - mKickSession.startTime) / 1000;
			this.getIntent().putExtra("sessionId", mKickSession.id);
		} else {
			mKickSession = DBManager.getKickSession(this, intentSessionId);
		}
		
		
		mTitleTextView = (TextView)this.findViewById(R.id.title);
		mRecordKickButton = (Button)this.findViewById(R.id.record_kick_button);
		mListView = (ListView)this.findViewById(R.id.list);

		mStartTimeTextView = (TextView)this.findViewById(R.id.startTime);
		mTimeElapsedTextView = (TextView)this.findViewById(R.id.timeElapsed);
		
		mListView.setCacheColorHint(0);
		
		// Until startTracking replaces this listener, a click starts tracking only if mIsTracking
		// is true.
		mRecordKickButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mIsTracking){
					startTracking();
				}
			}
        });
		
		// Read again after the extra may have been set above: a new session leaves it -1 and a
		// resumed one carries the active id, so only a session opened by id with nothing active
		// takes the read-only branch.
		int sessionId = this.getIntent().getIntExtra("sessionId", -1);
		if (sessionId != -1 && activeSession == null){
			// Show history view
			ArrayList<com.midevan.babybumpcore.model.Kick> kicks = DBManager.getKicks(this, sessionId);
	        int num = 0;
	        for (com.midevan.babybumpcore.model.Kick kick : kicks){
	        	num++;
	        	KickItem kickItem = new KickItem();
	        	kickItem.setNumber("" + num);
	            // Each stored kick keeps its offset in seconds from the session start, so its
	            // clock time is start plus offset; a kick 90 seconds into a 3:00:00 PM session
	            // shows 3:01:30 PM and elapsed 0:01:30.
	            kickItem.setDate(mSimpleDateFormat.format(new Date(mKickSession.startTime + kick.kickSessionTime * 1000)));

	    		// Midnight on a fixed date (month 10 is November, as Calendar months count from
	    		// 0), so adding the offset and formatting with K:mm:ss yields the elapsed time.
	    		GregorianCalendar cal = new GregorianCalendar(2000, 10, 10, 0, 0, 0);
	    		cal.add(Calendar.SECOND, kick.kickSessionTime);
	            kickItem.setTime(mSimpleDateFormat2.format(cal.getTime()));
	            mKickItems.add(kickItem);
	        }
	        
		    mAdapter = new KickAdapter(this,0,mKickItems);
	        mListView.setAdapter(mAdapter);
	        
	        // Read-only: no ticker runs and the record button is removed.
	        mIsTracking = false;
	        mRecordKickButton.setVisibility(View.GONE);
	        final KickSession kickSession = DBManager.getKickSession(this, sessionId);
	        // The labels come from the session reloaded by id, using its stored duration rather
	        // than a live count, and are set in a runnable queued on the main thread's handler.
	        mHandler.post(new Runnable(){
				@Override
				public void run() {
					GregorianCalendar cal = new GregorianCalendar(2000, 10, 10, 0, 0, 0);
					cal.add(Calendar.SECOND, kickSession.duration);
					mTimeElapsedTextView.setText(mSimpleDateFormat2.format(cal.getTime()));
					mStartTimeTextView.setText(mSimpleDateFormat.format(new Date(kickSession.startTime)));
				}
	        });
	        
		} else {
	        // A new session has no extra, so its freshly inserted id is used; a resumed one uses
	        // the extra set above.
	        int sessionIdToLoad = sessionId;
	        if (sessionId == -1){
	        	sessionIdToLoad = mKickSession.id;
	        }
	        
	        ArrayList<com.midevan.babybumpcore.model.Kick> kicks = DBManager.getKicks(this, sessionIdToLoad);
	        int num = 0;
	        for (com.midevan.babybumpcore.model.Kick kick : kicks){
	        	num++;
	        	KickItem kickItem = new KickItem();
	        	kickItem.setNumber("" + num);
	            kickItem.setDate(mSimpleDateFormat.format(new Date(mKickSession.startTime + kick.kickSessionTime * 1000)));

	    		GregorianCalendar cal = new GregorianCalendar(2000, 10, 10, 0, 0, 0);
	    		cal.add(Calendar.SECOND, kick.kickSessionTime);
	            kickItem.setTime(mSimpleDateFormat2.format(cal.getTime()));
	            mKickItems.add(kickItem);
	        }
	        
		    mAdapter = new KickAdapter(this,0,mKickItems);
		    mListView.setAdapter(mAdapter);
		    
		    startTracking();
		}
	}

	/**
	 * Switches the button to recording kicks and starts a background ticker. Every call starts
	 * another thread, which runs until mIsTracking is false or a newer call replaces it.
	 */
	public void startTracking(){
		mIsTracking = true;
		
		// From now on each click records a kick.
		mRecordKickButton.setOnClickListener(new View.OnClickListener(){
	        	@Override
	        	public void onClick(View v) {
	        		addKick();
	        	}
		});
	    mStartTimeTextView.setText(mSimpleDateFormat.format(new Date(mKickSession.startTime)));
	    
		mTicker = new Thread() {
    		@Override
    	    public void run() {
    	        while (mIsTracking && mTicker == this) {
    	        	try {
    	                // The ticker wakes about once a second; elapsed time is the wall-clock
    	                // difference from the session start, so a second ticker after a resume
    	                // does not count twice.
    	                Thread.sleep(1000);
    	            } catch (Exception e) {}
    	            
    	            // Runs on the ticker thread: the count and the session row are saved each
    	            // second, and only the label update is handed to the main thread through
    	            // mHandler, since Android views must be changed there.
    	            mNumSeconds = (new Date().getTime() - mKickSession.startTime) / 1000;
    				mKickSession.numberOfKicks = mKickItems.size();
    				DBManager.updateKickSession(Kick.this, mKickSession);
    	            mHandler.post(new Runnable(){
						@Override
						public void run() {
							GregorianCalendar cal = new GregorianCalendar(2000, 10, 10, 0, 0, 0);
							cal.add(Calendar.SECOND, (int)mNumSeconds);
							mTimeElapsedTextView.setText(mSimpleDateFormat2.format(cal.getTime()));
						}
		            });
    	        }
    	    }
    	};
		mTicker.start();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// This ends the ticker loop; onResume starts it again for a live session.
		mIsTracking = false;
		FacebookSdk3Utils.onPause(this);
	}
	
	@Override
    public void onResume() {
		super.onResume();	
		mAdapter.notifyDataSetChanged();
		// A live session (duration 0) paused by onPause ticks on from its start time.
		if (!mIsTracking && mKickSession.duration == 0){
			mNumSeconds = (new Date().getTime() - mKickSession.startTime) / 1000;
			startTracking();
		}
	    FacebookSdk3Utils.onResume(this);
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		FacebookSdk3Utils.onDestroy(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    FacebookSdk3Utils.onSaveInstanceState(this, outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    FacebookSdk3Utils.onActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * Records one kick while live. The list holds at most ten: a click with ten already present
	 * only shows the end dialog, and the click that adds the tenth stops the session, ends
	 * tracking and shows the same dialog.
	 */
	public void addKick(){
		if (mKickItems.size() > 9){
			showSessionEndDialog();
		} else {
			String vibrateKicks = Preferences.get(this, "vibrateKicks");
			// Vibration is on by default: only a stored value of false or 0 turns it off, and a
			// missing preference still vibrates.
			if (vibrateKicks == null || !(vibrateKicks.equals("false") || vibrateKicks.equals("0"))){
				Vibrator v = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(100);
			}

			KickItem kickItem = new KickItem();
			kickItem.setNumber("" + (mKickItems.size() + 1));
			kickItem.setDate(mSimpleDateFormat.format(new Date()));
			
			GregorianCalendar cal = new GregorianCalendar(2000, 10, 10, 0, 0, 0);
			// Elapsed time comes from mNumSeconds as last set by the ticker or on resume, so it
			// can trail the wall clock by up to about a second.
			cal.add(Calendar.SECOND, (int)mNumSeconds);
			kickItem.setTime(mSimpleDateFormat2.format(cal.getTime()));
			
			mKickItems.add(kickItem);
			mAdapter.notifyDataSetChanged();
			
			com.midevan.babybumpcore.model.Kick kick = new com.midevan.babybumpcore.model.Kick();
			kick.kickSessionId = mKickSession.id;
			// This offset is what init adds to startTime to rebuild the kick's clock time when the
			// session is reopened.
			kick.kickSessionTime = (int)mNumSeconds;
			kick.kickTime = new Date().getTime();
			
			DBManager.addKick(this, kick);
			
			// The session row is updated right away instead of waiting for the next tick.
			mKickSession.numberOfKicks = mKickItems.size();
			DBManager.updateKickSession(this, mKickSession);

			if (mKickItems.size() > 9){
				// The session is stopped before the dialog appears, whether or not the user then
				// taps OK.
				mKickSession.stopKickSession(this);
				mIsTracking = false;
				showSessionEndDialog();
			} 
		}
	}
	   
	/**
	 * Its only button opens KickHistory with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
	 */
	private void showSessionEndDialog(){
		(new AlertDialog.Builder(this))
			.setTitle(R.string.ten_kicks)
			.setMessage(R.string.ten_kicks_msg)
			.setNeutralButton(R.string.ok, new android.content.DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Kick.this, KickHistory.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Kick.this.startActivity(i);
					Kick.this.finish();
				}
			})
			.create().show();
	}
	
	/**
	 * While tracking, offers two items: index 0 stops the session, index 1 stops and deletes it,
	 * both then opening KickHistory; when not tracking, only deletion is offered, through
	 * showDeleteKickPrompt.
	 */
	public void showEndKickPrompt(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if (mIsTracking){
	        alert.setTitle(R.string.stop_session_q);
			CharSequence[] charSeqArray = {getString(R.string.stop), getString(R.string.stop_and_delete)};
	        alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	if (which == 0){
	            		mKickSession.stopKickSession(Kick.this);
	            		mIsTracking = false;
	            		Intent i = new Intent(Kick.this, KickHistory.class);
	        			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			Kick.this.startActivity(i);
	        			Kick.this.finish();
	            	} 
	            	if (which == 1){
	            		mKickSession.stopKickSession(Kick.this);
	            		// The session is stopped before its row is deleted.
	            		DBManager.deleteKickSession(Kick.this, mKickSession.id);
	            		Toast.makeText(Kick.this, R.string.kick_session_deleted, Toast.LENGTH_SHORT).show();
	            		mIsTracking = false;
						Intent i = new Intent(Kick.this, KickHistory.class);
	        			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			Kick.this.startActivity(i);
	        			Kick.this.finish();
	            	}
	            	if (mAlertDialog != null){
	            		mAlertDialog.dismiss();
	            	}
	            }
	        });
	        alert.setNegativeButton(R.string.cancel, null);
	        // Stored so the item handler can dismiss it after acting.
	        mAlertDialog = alert.show();
		} else {
			alert.setTitle(R.string.delete_kick_session_q);
			showDeleteKickPrompt();
		}
	}
	
	/**
	 * Used for a session no longer being tracked: its single item stops and deletes the session,
	 * shows a toast and opens KickHistory.
	 */
	public void showDeleteKickPrompt(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.delete_kick_session_q);
		CharSequence[] charSeqArray = {getString(R.string.delete)};
        alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (which == 0){
            		mKickSession.stopKickSession(Kick.this);
            		DBManager.deleteKickSession(Kick.this, mKickSession.id);
            		Toast.makeText(Kick.this, R.string.kick_session_deleted, Toast.LENGTH_SHORT).show();
            		mIsTracking = false;
					Intent i = new Intent(Kick.this, KickHistory.class);
        			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			Kick.this.startActivity(i);
        			Kick.this.finish();
            	}
            	if (mAlertDialog != null){
            		mAlertDialog.dismiss();
            	}
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        mAlertDialog = alert.show();
	}
	
	public void postTwitter(String msg){
    	TwitterUtils.updateStatus(this, msg);
	}

	public void postFacebook(String msg){
    	FacebookSdk3Utils.share(this, R.string.share_on_facebook, getFacebookShare(msg));
	}
	
	/**
	 * Builds the share payload with entity type kick, an empty entity id and link, name, caption
	 * and description parameters, the description being msg.
	 */
	protected FacebookShare getFacebookShare(String msg){
		FacebookShare fbShare = new FacebookShare();
		fbShare.setEntityType("kick");
		fbShare.setEntityId("");
		Map<String, String> params = new HashMap<String, String>();
		params.put("link", "http://app.example");
		params.put("name", "BabyBump");
		params.put("caption", getString(R.string.babybump_kick_update));
		params.put("description", msg);
		fbShare.setParams(params);
		return fbShare;
	}
	
	/**
	 * Picks wording by state and count: a live session reads as in progress, a stopped one
	 * includes its start date; exactly one kick uses the singular string, and every other count,
	 * zero included, the plural one, which receives the count.
	 */
	public String getShareMessage(){
		String txt;
		if (mIsTracking){
			txt = getString(R.string.i_am_recording_kicks);
			if (mKickItems.size() == 1){
				txt += getString(R.string.my_baby_has_kicked_singular, mKickSession.getLongDuration());
			} else {
				txt += getString(R.string.my_baby_has_kicked_plural, "" + mKickItems.size(), mKickSession.getLongDuration());
			}
		} else {
			txt = getString(R.string.i_recorded_kicks);
			if (mKickItems.size() == 1){
				txt += getString(R.string.on_date_my_baby_kicked_singular, mKickSession.getStartDate(), mKickSession.getLongDuration());
			} else {
				txt += getString(R.string.on_date_my_baby_kicked_plural, mKickSession.getStartDate(), mKickItems.size(), mKickSession.getLongDuration());
			}
		}
		return txt;
	}
	
	public void showSharePrompt(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.share_kick_session);
		CharSequence[] charSeqArray = {getString(R.string.email_kick_session),getString(R.string.twitter_kick_session),getString(R.string.share_on_facebook)};
        alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
            // The dialog is dismissed first; which maps 0 to email, 1 to Twitter and 2 to
            // Facebook, each sending the message from getShareMessage.
            public void onClick(DialogInterface dialog, int which) {
            	if (mAlertDialog != null){
            		mAlertDialog.dismiss();
            	}
            	if (which == 0){
            		sendEmail(getShareMessage());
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
        mAlertDialog = alert.show();
	}
	
	public void sendEmail(final String msg){
		SystemServices.Email.send(this, getString(R.string.my_babybump_kick_counts), msg);
	}
	
	@Override 
	public void onBackPressed() {
		Intent i = new Intent(this, KickHistory.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
		this.finish();
	}

	/**
	 * Reports whether a stored active session exists and is not expired; an expired one is stopped
	 * here as a side effect and false is returned.
	 */
	public static boolean isActiveSession(Activity aActivity){
		boolean result = false;
		KickSession kickSession = DBManager.getActiveKickSession(aActivity);
        if (kickSession != null){
    		if (kickSession.isExpired()){
    			// Expired, clear it out
    			kickSession.stopKickSession(aActivity);
    		} else {
    			result = true;
    		}
    	}
		return result;
	}
	
}
