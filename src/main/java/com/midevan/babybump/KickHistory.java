/*
 * Shows the recorded kick sessions as a list and lets the user start a new session, reopen one or
 * email a text summary. onCreate builds the views once, and the start button opens Kick. onResume
 * reloads the sessions from DBManager each time the screen comes back, turning each into a history
 * item. This keeps sess and items in the same order, so a list position indexes both. openEmail
 * reads items and sess, so it relies on onResume having already filled them.
 */
package com.midevan.babybump;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybump.lists.KickHistoryAdapter;
import com.midevan.babybump.lists.KickHistoryItem;
import com.midevan.babybump.model.KickSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

//kick history activity
public class KickHistory extends BaseActivity implements OnTouchListener {
	
	//menu items
	private static final int DELETE_ALL_KICK_SESSIONS   = Menu.FIRST; 
	/**
	 * Menu ids start at Menu.FIRST; the settings entry uses the literal 50 in both the menu and
	 * the switch.
	 */
	private static final int EMAIL_KICK_HISTORY    = Menu.FIRST + 1; 
	
	//vars/objects
	TextView title=null;
	Handler h=null;
	int day=0;
	Date curDate=new Date();
	String weightUnits="lb";
	String waistUnits="in";
	ListView list=null;
	ImageButton startSession=null;
	/**
	 * K is the 0-11 hour, so 13:05:09 formats as 1:05:09.
	 */
	SimpleDateFormat sdf2=new SimpleDateFormat("K:mm:ss");
	ArrayList<KickSession> sess=null;
	ArrayList<KickHistoryItem> items=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kickhistory);
		h=new Handler();
		title=(TextView)findViewById(R.id.title);
		startSession=(ImageButton)findViewById(R.id.startsession);
		list=(ListView)findViewById(R.id.list);
        list.setCacheColorHint(0);
		
		startSession.setOnTouchListener(this);
		startSession.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				//start new kick session activity
				Intent i = new Intent(KickHistory.this, Kick.class);		
 				startActivity(i);
			}
		});
	   
	}
	 
	//on resume
	//also called when going back
	@Override
	public void onResume() {  
	    super.onResume(); 

		//get session & populate list
		items= new ArrayList<KickHistoryItem>();
		// Reloaded on every resume so a session saved in Kick shows up when the user comes back.
		sess=DBManager.getKickSessions(this);
		for(KickSession s:sess)items.add(s.toHistoryItem());
		
		KickHistoryAdapter adapter=new KickHistoryAdapter(this, 0, items);			     
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent i = new Intent(KickHistory.this, Kick.class);		
				// pos is valid for sess because items was built with one entry per session in the
				// same order; Kick receives that session's id so it opens the session instead of a
				// new one.
				i.putExtra("sessionId", sess.get(pos).id);
 				startActivity(i);
 				// Finishing removes this list from the back stack, and a fresh one is built when
 				// the history is opened again.
 				KickHistory.this.finish();
  			}
		});
		
	}
	
	//on press/release of button
	public boolean onTouch(View v,MotionEvent event)
	{
		ImageButton im=(ImageButton)v;
		// Pressing shows the selected image, and any other action (move, up, cancel) clears it;
		// returning false lets the button's click listener still fire.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			im.setImageResource(R.drawable.large_button_selected);
		}
		if(event.getAction()!=MotionEvent.ACTION_DOWN)im.setImageBitmap(null);
		return false;
	}

	//create menu items
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{ 
	    // Delete All Sessions has no case in onOptionsItemSelected, so choosing it falls through
	    // to return false.
	    menu.add(0, DELETE_ALL_KICK_SESSIONS, 0, "Delete All Sessions").setIcon(android.R.drawable.ic_menu_delete);
	    menu.add(0, EMAIL_KICK_HISTORY, 0, "Email Kick History").setIcon(android.R.drawable.ic_menu_send);
	    menu.add(0, 50, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);    
	    return true; 
	} 
	  
	//menu listeners
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
	    Intent settingsIntent;
	    switch (item.getItemId()) 
	    { 
	        //handle email kick history
	        case EMAIL_KICK_HISTORY:
	        	openEmail();
	            return false;
	        
	        //handle settings 
	        case 50:
	            settingsIntent = new Intent(this, Settings.class);
	        	startActivity(settingsIntent);
	        	return false;
	    } 
	    return false;
	} 
	  
	protected void deleteAllKickSessions()
	{
		
	}
	
	//email kick history
	protected void openEmail(){
		Toast.makeText(this, "Please wait...", 0).show();
		String body="";

		// sess and items have the same size after onResume, so with zero sessions the body is just
		// this one line and the loop adds nothing.
		if(sess.size()==0)body+="You have no kick counts recorded\n";
		for(KickHistoryItem o:items)
		{
			body+="Date: "+o.getDate()+"\n";
			body+="Start Time: "+o.getStartTime()+"\n";
			body+="Duration: "+o.getDuration()+"\n";
			body+="Kicks: "+o.getKicks()+"\n\n";
		}
		
		// The anonymous Thread can only capture a final local, so the built body is copied here.
		final String b=body;
		
		//start email in new thread
		new Thread()
		{
			// Builds a plain-text email intent and lets the user pick the app through a chooser
			// titled "Send email".
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_TEXT, b);
				intent.putExtra(Intent.EXTRA_SUBJECT, "My Kick Counts");
			    startActivity(Intent.createChooser(intent, "Send email"));
			}
		}.start();
	}
}
