/*
 * Lists stored kick sessions and opens the kick screen for them. onResume rebuilds the list from
 * the database each time and labels the start button by whether an active session exists. Tapping
 * a row passes that session's id to Kick, while the button opens Kick with no id. The menu deletes
 * all sessions after confirmation or emails a text summary of the listed rows.
 */
package com.midevan.babybumpcore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybumpcore.lists.KickHistoryAdapter;
import com.midevan.babybumpcore.lists.KickHistoryItem;
import com.midevan.babybumpcore.model.KickSession;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;

public class KickHistory extends BabyBumpBaseActivity {

	protected final static String TAG = KickHistory.class.getName();
	Button mStartSessionButton;
	TextView mTitleTextView;
	Handler mHandler;
	ArrayList<KickHistoryItem> mKickHistoryItems;
	/**
	 * Kept in the same order as the items, so a clicked row position indexes its session here.
	 */
	ArrayList<KickSession> mKickSessions;
	KickHistoryAdapter mKickHistoryAdapter;
	ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.kickhistory);
	    setTitle(R.string.kick_history);
	    mHandler = new Handler();
		mTitleTextView = (TextView)this.findViewById(R.id.title);
		mStartSessionButton = (Button)this.findViewById(R.id.startsession);
		mListView = (ListView)this.findViewById(R.id.list);
		mListView.setCacheColorHint(0);

		mStartSessionButton.setOnClickListener(new View.OnClickListener(){
		        	@Override
		    		public void onClick(View v) {
		        		Intent i = new Intent(KickHistory.this, Kick.class);
		        		KickHistory.this.startActivity(i);
		            }
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.discard){
			deleteAllKickSessions();
		} else if (item.getItemId() == R.id.share){
			openEmail();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.kick_history_actions, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Runs on every return to this screen, so sessions added, stopped or deleted in Kick show up
	 * here.
	 */
	@Override
    public void onResume() {
		super.onResume();
		KickSession ks = DBManager.getActiveKickSession(this);
		if (ks == null){
			mStartSessionButton.setText(R.string.start_new_session);
		} else {
			mStartSessionButton.setText(R.string.continue_session);
		}
		initListAdapter();
    }
	
	@Override 
	public void onBackPressed() {
		// Passes true when the intent flags are exactly FLAG_ACTIVITY_CLEAR_TOP, as they are when
		// Kick sends the user here; the default back action runs only from the confirmation
		// callback.
		ViewUtils.warnOnBack(this.getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP, this, new ViewUtils.ConfirmedBack() {
			@Override
			public void onConfirmedBack() {
				KickHistory.super.onBackPressed();
			}
		});
	}
	
	protected void initListAdapter(){
		// Create the list
		mKickHistoryItems = new ArrayList<KickHistoryItem>();
		mKickSessions = DBManager.getKickSessions(this);
		for (KickSession kickSession : mKickSessions){
			mKickHistoryItems.add(kickSession.toHistoryItem(this));
		}
		
		mKickHistoryAdapter = new KickHistoryAdapter(this,0,mKickHistoryItems);
		mListView.setAdapter(mKickHistoryAdapter);
		
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Kick shows this session read-only unless an active session exists, in which case
				// it resumes the active one instead.
				Intent i = new Intent(KickHistory.this, Kick.class);
				i.putExtra("sessionId", mKickSessions.get(pos).id);
				KickHistory.this.startActivity(i);
			}
        });
	}
	
	protected void deleteAllKickSessions(){
		try {
			AlertDialog.Builder builder = Utils.getAlertDialogBuilder(this);
			builder.setTitle(R.string.delete_all_kick_sessions_title);
			builder.setMessage(R.string.delete_all_kick_sessions_body);
			builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					DBManager.deleteAllKickSessions(KickHistory.this);
					// The list is rebuilt from the database with a fresh adapter.
					initListAdapter();
					mKickHistoryAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		} catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	protected void openEmail(){
		String text = "";
		// With no sessions the body is just the no-counts line; otherwise four lines per session:
		// date, start time, duration and kicks.
		if (mKickSessions.size() == 0){
			text += getString(R.string.no_kick_counts_recorded) + "\n";
		}
		for (KickHistoryItem o : mKickHistoryItems){
			text += getString(R.string.date_with_value, o.getDate()) + "\n";
			text += getString(R.string.start_time_with_value, o.getStartTime()) + "\n";
			text += getString(R.string.duration_with_value, o.getDuration()) + "\n";
			text += getString(R.string.kicks_with_value, o.getKicks()) + "\n";
		}
		final String body = text;
		(new Thread() {
    		@Override
    	    public void run() {
    			SystemServices.Email.send(KickHistory.this, getString(R.string.my_babybump_kick_counts), body);
    	    }
    	}).start();
	}
	
}
