/*
 * Counts fetal kicks in a timed session that is stored through DBManager. onCreate picks one of
 * three cases: it creates a new active session, resumes the active session found in the database,
 * or loads the session named by the "sessionId" extra, which it shows read-only when no session is
 * active. It then rebuilds the kick list newest-first from the stored kicks. startTracking runs a
 * background thread that adds one to the shared seconds counter every second, writes the session
 * back and posts the elapsed time to the UI through handler, until the volatile tracking flag is
 * cleared. addKick records each kick and ends the session at the tenth; menu dialogs stop, delete
 * or share the session.
 */
package com.midevan.babybump;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybump.lists.KickAdapter;
import com.midevan.babybump.lists.KickItem;
import com.midevan.babybump.lists.PopupListAdapter;
import com.midevan.babybump.model.KickSession;
import com.midevan.babybump.util.HttpConnectionUtils;
import com.midevan.babybump.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import winterwell.jtwitter.Twitter;

public class Kick extends BaseActivity implements OnTouchListener {

	/**
	 * Rows shown in the list, newest kick first: each insert builds a new list with the new row at
	 * index 0, copies the old rows after it and sets a fresh adapter. Its size is the kick count
	 * written to the session.
	 */
	ArrayList<KickItem> kicks = new ArrayList<KickItem>();

	Handler handler = null;
	int day = 0;
	java.util.Date curDate = new java.util.Date();

	String weightUnits = "lb";
	String waistUnits = "in";

	TextView title = null;
	ImageButton newsession = null;
	ListView list = null;
	
	/**
	 * Read by the ticker thread and written on the UI thread, hence volatile. The loop tests it
	 * only at the top, so after it is cleared one more tick may still run. It also picks the
	 * active or stopped wording in the prompts and share text.
	 */
	volatile boolean tracking = true;
	
	SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("h:mm:ss a");
	/**
	 * K is the hour from 0 to 11, so this formats durations below 12 hours. It is applied to a
	 * calendar set to midnight plus the elapsed seconds: 3725 seconds gives "1:02:05".
	 */
	SimpleDateFormat elapsedFormat = new SimpleDateFormat("K:mm:ss");
	
	/**
	 * Elapsed seconds of the session. It is set from the start time when a session is resumed,
	 * raised by the ticker thread, and stored as each kick's offset.
	 */
	long seconds = 0;
	TextView startTime = null;
	TextView timeElapsed = null;

	/**
	 * notes doubles as a state marker holding "active" or "inactive"; the ticker skips database
	 * writes once it reads "inactive".
	 */
	KickSession session = null;	
	
	/**
	 * The Settings item uses the literal id 50 instead of a constant.
	 */
	private static final int STOP_KICK_SESSION = Menu.FIRST;
	private static final int SHARE_KICK_SESSION = Menu.FIRST + 1;

	AlertDialog alertDialog = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kick);

		handler = new Handler();

		// Defaults for a fresh session with every timestamp set to now. They are stored only when
		// there is no "sessionId" extra and no active session.
		session = new KickSession();
		session.starTime = new java.util.Date().getTime();
		session.date = new java.util.Date().getTime();
		session.duration = 0;
		session.endTime = new java.util.Date().getTime();
		session.numberOfKicks = 0;
		session.notes = "active";

		int sesId2 = getIntent().getIntExtra("sessionId", -1);
		KickSession s = DBManager.getActiveKickSession(this);
		// No extra and nothing active: store the new session and keep the id it returns.
		if(sesId2 == -1 && s == null  ) {
			session.id = DBManager.addKickSession(this, session);
			DBManager.stopAllKickSessions(Kick.this);
			Log.d("Creating session","ID:"+session.id);
		} else {
			if(s != null) {
				session = s;
				// Elapsed time is recomputed from the wall clock, so a resumed session keeps
				// counting: a start 90,000 ms ago gives 90 seconds.
				seconds = (new java.util.Date().getTime() - session.starTime) / 1000;
				// Writing the id back means the later "sessionId" reads in this method and in
				// onTouch see this session. Because s is not null, the read-only branch below is
				// still skipped.
				getIntent().putExtra("sessionId", session.id);
				Log.d("Recovering session","ID:"+session.id);
			} else {
				// There is no active session, so the session named by the extra is loaded.
				session = DBManager.getKickSession(this, sesId2);
			}
		}
		Log.d("KICK SESSION","ID: "+session.id);
		
		title = (TextView)findViewById(R.id.title);
		newsession = (ImageButton)findViewById(R.id.newsession);
		list = (ListView)findViewById(R.id.list);
		
		startTime = (TextView)findViewById(R.id.startTime);
		timeElapsed = (TextView)findViewById(R.id.timeElapsed);

		// A transparent cache hint keeps the list background from being painted over while
		// scrolling.
		list.setCacheColorHint(0);

		// startTracking replaces this listener with one that records kicks.
		newsession.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startTracking();
			}
		});
		
		newsession.setOnTouchListener(this);

		int sesId = getIntent().getIntExtra("sessionId", -1);
		// A stored, no longer active session is shown read-only
		if(sesId != -1 && s == null) {
			// Kick j is numbered j and placed at the top, so the latest is first. Stored offsets
			// of 30 and 95 seconds show "2" with 0:01:35 above "1" with 0:00:30, each with start
			// time plus offset as the time of day.
			ArrayList<com.midevan.babybump.model.Kick> kicks2 = DBManager.getKicks(Kick.this, sesId);
			int j = 0;
			for(com.midevan.babybump.model.Kick ki: kicks2) {
				j++;
				ArrayList<KickItem> items_new = new ArrayList<KickItem>();
				KickItem k = new KickItem();
				k.setNumber(""+j);
				k.setDate(timeOfDayFormat.format(new java.util.Date(session.starTime + ki.kickSessionTime*1000)));
				// Midnight of a fixed day plus the elapsed seconds, formatted as a duration
				GregorianCalendar cal = new GregorianCalendar(2000,10,10,0,0,0);
				cal.add(Calendar.SECOND, ki.kickSessionTime);
				k.setTime(elapsedFormat.format(cal.getTime()));
				items_new.add(k);        
				for(int i = 0; i < kicks.size(); i++)
					items_new.add(kicks.get(i));

				kicks = items_new;
				// The adapter is replaced on every pass, so after the loop it holds all stored
				// kicks.
				KickAdapter adapter = new KickAdapter(Kick.this, 0, kicks);
				list.setAdapter(adapter);				
			}

			// In read-only mode, clicks only show a toast, the button gets the disabled background
			// and touches are ignored.
			newsession.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					Toast.makeText(Kick.this, "Read-only", Toast.LENGTH_SHORT).show();				
				}

			});
			
			newsession.setBackgroundResource(R.drawable.kicks_new_session_button_disabled);
			
			// No ticker is started on this path. Clearing the flag makes the stop prompt go
			// straight to delete and makes the share text use the past tense.
			tracking = false;
			
			newsession.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});			
			
			final KickSession sessi = DBManager.getKickSession(Kick.this, sesId);
			
			// Shows the stored duration and start time rather than a live count, because seconds
			// is never advanced here.
			handler.post(new Runnable() {
				public void run() {
					GregorianCalendar cal = new GregorianCalendar(2000,10,10,0,0,0);
					cal.add(Calendar.SECOND, sessi.duration);
					timeElapsed.setText(elapsedFormat.format(cal.getTime()));
					startTime.setText(timeOfDayFormat.format(new java.util.Date(sessi.starTime)));
				}
			});
			
			return;
		}
		
		// A new session has no extra, so its own freshly stored id is used. A resumed session
		// already had its id written into the intent above.
		if(sesId == -1)
			sesId = session.id;

		ArrayList<com.midevan.babybump.model.Kick> kicks2 = DBManager.getKicks(Kick.this, sesId);
		int j = 0;
		for(com.midevan.babybump.model.Kick ki: kicks2) {
			j++;
			ArrayList<KickItem> items_new = new ArrayList<KickItem>();
			KickItem k = new KickItem();
			k.setNumber(""+j);
			k.setDate(timeOfDayFormat.format(new java.util.Date(session.starTime + ki.kickSessionTime*1000)));
			GregorianCalendar cal = new GregorianCalendar(2000,10,10,0,0,0);
			cal.add(Calendar.SECOND, ki.kickSessionTime);
			k.setTime(elapsedFormat.format(cal.getTime()));
			items_new.add(k);        
			for(int i = 0; i < kicks.size(); i++)
				items_new.add(kicks.get(i));

			kicks = items_new;
			KickAdapter adapter = new KickAdapter(Kick.this, 0, kicks);
			list.setAdapter(adapter);			
		}
		
		startTracking();
	}

	
	
	/**
	 * Switches the button to recording kicks, shows the start time and starts the ticker. Every
	 * call starts another thread, and all of them raise the same seconds counter.
	 */
	public void startTracking() {
		
		newsession.setImageResource(R.drawable.kicks_record_kick_button);
		
		tracking = true;
		
		newsession.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addKick();
			}
		});
		
		startTime.setText(timeOfDayFormat.format(new java.util.Date(session.starTime)));
		
		new Thread() {

			public void run() {
				// Sleeping first means the first tick comes one second after the start. An
				// interrupt is ignored and the tick still counts.
				while(tracking) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					
					seconds = seconds + 1;
					
					// Duration, end time and kick count are refreshed on each tick. The database
					// write is skipped once notes is "inactive", so a tick already running does
					// not rewrite a session that was stopped or deleted.
					session.duration = (int)(seconds);
					session.endTime = new java.util.Date().getTime();
					session.numberOfKicks = kicks.size();
					
					if(!session.notes.equals("inactive"))
						DBManager.updateKickSession(Kick.this, session);
					
					// The views are changed only through handler, which runs the update on the UI
					// thread.
					handler.post(new Runnable() {
						public void run() {
							GregorianCalendar cal = new GregorianCalendar(2000,10,10,0,0,0);
							cal.add(Calendar.SECOND, (int)seconds);
							timeElapsed.setText(elapsedFormat.format(cal.getTime()));
						}
					});
					
				}
			}
			
		}.start();
		
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag lets the ticker thread end instead of outliving the activity.
		tracking = false;
		super.onDestroy();
	}
	
	/**
	 * Vibration is on unless the preference is exactly "false"; an unset preference (null) still
	 * vibrates.
	 */
	public void addKick() {
		String vibrateKicks = Preferences.get(Kick.this,"vibrateKicks");
		if (vibrateKicks == null || !vibrateKicks.equals("false")) {
			// Get instance of Vibrator from current Context
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			// Vibrate for 1 second
			v.vibrate(1000);
		}
		
		ArrayList<KickItem> items_new = new ArrayList<KickItem>();
		KickItem k = new KickItem();
		// The new row is numbered one past the current count and records the time of day and the
		// elapsed seconds. It is placed at the top like the rows rebuilt in onCreate.
		k.setNumber(""+(kicks.size()+1));
		k.setDate(timeOfDayFormat.format(new java.util.Date()));
		GregorianCalendar cal = new GregorianCalendar(2000,10,10,0,0,0);
		cal.add(Calendar.SECOND, (int)seconds);
		k.setTime(elapsedFormat.format(cal.getTime()));
		items_new.add(k);        
		for(int i = 0; i < kicks.size(); i++)
			items_new.add(kicks.get(i));

		kicks = items_new;
		KickAdapter adapter = new KickAdapter(Kick.this, 0, kicks);
		list.setAdapter(adapter);		
		
		// Each kick is stored with both its offset into the session and its absolute time.
		com.midevan.babybump.model.Kick ki = new com.midevan.babybump.model.Kick();
		ki.kickSessionId = session.id;
		ki.kickSessionTime = (int)seconds;
		ki.kickTime = new java.util.Date().getTime();
		DBManager.addKick(Kick.this, ki);
		
		session.numberOfKicks = kicks.size();
		DBManager.updateKickSession(Kick.this, session);
		
		// A size above 9 means this was the tenth kick. The ticker stops, the session is stopped
		// and marked "inactive", and OK opens the history and closes this screen.
		if(kicks.size() > 9) {
			tracking = false;
			
			DBManager.stopKickSession(Kick.this, session.id);			
			session.notes = "inactive";
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("10 Kicks!");
			alert.setMessage("Congratulations!  Your baby kicked 10 times within 2 hours and your kick session is now complete.");
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int wich) {
					Intent i = new Intent(Kick.this, KickHistory.class);
					startActivity(i);
					Kick.this.finish();
				}
			});
			alert.create().show();			
		}
		

	}

	/**
	 * Runs only when a "sessionId" extra is present, so it never runs for a brand-new session.
	 * Pressing down shows the selected image, any other action clears the image, and returning
	 * false lets the click still fire.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int sesId = getIntent().getIntExtra("sessionId", -1);
		if(sesId != -1) {
			ImageButton im = (ImageButton)v;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				im.setImageResource(R.drawable.large_button_selected);
			if (event.getAction() != MotionEvent.ACTION_DOWN)
				im.setImageBitmap(null);
		}
		return false;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, STOP_KICK_SESSION, 0, "Stop Kick Session").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, SHARE_KICK_SESSION, 0, "Share Kick Session").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 50, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case STOP_KICK_SESSION:
			showEndKickPrompt();
			break;
		case SHARE_KICK_SESSION:
			showSharePrompt();
			break;
		case 50:
			Intent settingsIntent = new Intent(Kick.this, Settings.class);
			startActivity(settingsIntent);
			break;
		}
		// Returns false for every item, including the ones handled here.
		return false;
	}
	
	/**
	 * While tracking, this offers Stop and Stop and Delete under two header views. A stopped
	 * session goes straight to the delete prompt.
	 */
	public void showEndKickPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		ListView ll = new ListView(this);
		ll.setCacheColorHint(0);
				
		TextView tv = new TextView(this);
		if(tracking) {
			tv.setText("You are stopping a session before the 2-hour time limit and before reaching ten kicks. You can choose to stop the session or Stop and Delete it.");		
		    tv.setTextSize(22);
		    tv.setPadding(10, 3, 10, 5);
		    tv.setTextColor(Color.WHITE);
		    tv.setGravity(Gravity.CENTER_HORIZONTAL);		    
		    ll.addHeaderView(tv, null, false);
		    TextView line = new TextView(this);
			line.setBackgroundColor(Color.WHITE);
			line.setTextSize((float) 1.0);
		    ll.addHeaderView(line, null, false);		     
		    PopupListAdapter adapter = new PopupListAdapter(Kick.this, 0, new ArrayList<String>());
		    adapter.add("Stop");
		    adapter.add("Stop and Delete");
		    ll.setAdapter(adapter);
			 // Positions count the two header views, so the first option is at 2
			 ll.setOnItemClickListener(new OnItemClickListener() {
				 public void onItemClick(AdapterView<?> parent, android.view.View view, int pos, long id) {
					 Log.d("POSITION", " " + pos);			 
					 if(pos == 2) {
						// Stop keeps the session and its kicks and only ends tracking before going
						// to the history.
						DBManager.stopKickSession(Kick.this, session.id);			
						session.notes = "inactive";
						tracking = false;
						
						Intent i = new Intent(Kick.this, KickHistory.class);
						startActivity(i);
						Kick.this.finish();
					 }
					 if(pos == 3) {
						 // Marking the session "inactive" before deleting it stops a tick already
						 // running from writing it back.
						 session.notes = "inactive";
						 DBManager.stopKickSession(Kick.this, session.id);			
						 DBManager.deleteKickSession(Kick.this, session.id);
						 Toast.makeText(Kick.this, "Kick Session deleted", Toast.LENGTH_SHORT).show();
						 tracking = false;
						 
						Intent i = new Intent(Kick.this, KickHistory.class);
						startActivity(i);
						Kick.this.finish();						
					 }
					 // alertDialog holds whichever prompt was shown last, and it is dismissed
					 // after any pick.
					 if(alertDialog != null)
						 alertDialog.dismiss();
				 }
			 });		     		    
			alert.setView(ll);
			alert.setNegativeButton("Cancel", null);
			alertDialog = alert.show();
		} else {
			tv.setText("This Kick Session has already been stopped. Do you want to delete it ?");
			showDeleteKickPrompt();
		}
	}
	
	/**
	 * Uses the same two-header layout, so the single Delete option is at position 2.
	 */
	public void showDeleteKickPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		ListView ll = new ListView(this);
		ll.setCacheColorHint(0);
				
		TextView tv = new TextView(this);

		tv.setText("This Kick Session has already been stopped. Do you want to delete it ?");
	    tv.setTextSize(22);
	    tv.setPadding(10, 3, 10, 5);
	    tv.setTextColor(Color.WHITE);
	    tv.setGravity(Gravity.CENTER_HORIZONTAL);		    
	    ll.addHeaderView(tv, null, false);
	    TextView line = new TextView(this);
		line.setBackgroundColor(Color.WHITE);
		line.setTextSize((float) 1.0);
	    ll.addHeaderView(line, null, false);		     
	    PopupListAdapter adapter = new PopupListAdapter(Kick.this, 0, new ArrayList<String>());
	    adapter.add("Delete");
	    ll.setAdapter(adapter);
	    
		 ll.setOnItemClickListener(new OnItemClickListener() {
			 public void onItemClick(AdapterView<?> parent, android.view.View view, int pos, long id) {
				 Log.d("POSITION", " " + pos);			 
				 if(pos == 2) {
					 session.notes = "inactive";
					 DBManager.stopKickSession(Kick.this, session.id);			
					 DBManager.deleteKickSession(Kick.this, session.id);
					 Toast.makeText(Kick.this, "Kick Session deleted", Toast.LENGTH_SHORT).show();
					 tracking = false;
					 
					Intent i = new Intent(Kick.this, KickHistory.class);
					startActivity(i);
					Kick.this.finish();						
				 }
				 if(alertDialog != null)
					 alertDialog.dismiss();
			 }
		 });		     		    

		alert.setView(ll);
		alert.setNegativeButton("Cancel", null);
		alertDialog = alert.show();		
		
	
	}
		
	
	/**
	 * An empty stored user name leads to the Sharing screen. Otherwise the post runs on a
	 * background thread and the toast is posted back through handler.
	 */
	public void postTwitter(final String msg) {
		if (Preferences.get(this, "twuser").length() < 1) {
			(new AlertDialog.Builder(this)).setTitle("Share on Twitter")
					.setMessage(
							"You have not setup your Twitter account with BabyBump. Do you want to do that now?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int wich) {
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int wich) {
							Intent i = new Intent(Kick.this, Sharing.class);
							startActivity(i);
						}
					}).create().show();

		} else {
			Thread first = new Thread() {
				public void run() {
					Twitter twitter = new Twitter(Preferences.get(Kick.this, "twuser"), Preferences.get(Kick.this, "twpass"));
					twitter.setStatus(msg);
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(Kick.this, "Shared on Twitter", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			first.start();
		}
	}	
	
	/**
	 * Follows the same pattern as postTwitter, but the thread logs in with the stored Facebook
	 * credentials before posting the message.
	 */
	public void postFacebook(final String msg) {
		if (Preferences.get(this, "fbuser").length() < 1) {
			(new AlertDialog.Builder(this)).setTitle("Share on Facebook")
					.setMessage(
							"You have not setup your Facebook account with BabyBump. Do you want to do that now?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int wich) {
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int wich) {
							Intent i = new Intent(Kick.this, Sharing.class);
							startActivity(i);
						}
					}).create().show();

		} else {
			Thread first = new Thread() {
				public void run() {
					HttpConnectionUtils.fbLogin(Preferences.get(Kick.this, "fbuser"),
							Preferences.get(Kick.this, "fbpass"));
					HttpConnectionUtils.fbLogin(Preferences.get(Kick.this, "fbuser"),
							Preferences.get(Kick.this, "fbpass"));
					HttpConnectionUtils.fbPostMessage(msg);
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(Kick.this, "Shared on Facebook", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			first.start();
		}
	}	
	
	/**
	 * tracking picks present or past wording, and only a count of exactly one uses "time". Three
	 * kicks while tracking give "...has kicked 3 times in" followed by the session's long
	 * duration.
	 */
	public String getShareMessage() {
		String txt = "";
		if(tracking) {
			txt = "I am recording my baby's kicks with BabyBump! My baby has kicked " + kicks.size();
			if(kicks.size() == 1)
				txt += " time ";
			else
				txt += " times ";
			txt += "in " + session.getLongDuration();
		} else {
			txt = "I recorded my baby's kicks with BabyBump! On " + session.getStartDate() + " my baby kicked " + kicks.size();
			if(kicks.size() == 1)
				txt += " time ";
			else
				txt += " times ";
			txt += "in " + session.getLongDuration();			
		}
		return txt;
	}
	
	/**
	 * With the two headers counted, positions 2, 3 and 4 map to email, Twitter and Facebook. Each
	 * option builds its message when picked, so it reflects the current kick count.
	 */
	public void showSharePrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		ListView ll = new ListView(this);
		ll.setCacheColorHint(0);

		TextView tv = new TextView(this);

			tv.setText("Share Kick Session");		    
			
		    tv.setTextSize(22);
		    tv.setPadding(10, 3, 10, 5);
		    tv.setTextColor(Color.WHITE);
		    tv.setGravity(Gravity.CENTER_HORIZONTAL);		    
		    ll.addHeaderView(tv, null, false);
		    TextView line = new TextView(this);
			line.setBackgroundColor(Color.WHITE);
			line.setTextSize((float) 1.0);
		    ll.addHeaderView(line, null, false);		     
		    PopupListAdapter adapter = new PopupListAdapter(Kick.this, 0, new ArrayList<String>());

		    adapter.add("Email Kick Session");
			 adapter.add("Twitter Kick Session");
			 adapter.add("Share on Facebook");
			 
		    ll.setAdapter(adapter);

			 ll.setOnItemClickListener(new OnItemClickListener() {
				 public void onItemClick(AdapterView<?> parent, android.view.View view, int pos, long id) {
					 Log.d("POSITION", " " + pos);			 
					 if(pos == 2) {
						 sendEmail(getShareMessage());
					 }
					 if(pos == 3) {
						 postTwitter(getShareMessage());
					 }
					 if(pos == 4) {
						 postFacebook(getShareMessage());
					 }
					 if(alertDialog != null)
						 alertDialog.dismiss();
				 }
			 });		     		    

		alert.setView(ll);
		alert.setNegativeButton("Cancel", null);
		alertDialog = alert.show();		
		
	}
	
	public void sendEmail(String msg)   
	{
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"My BabyBump Kick Counts");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // The message/rfc822 type limits the chooser to apps that send email.
        sendIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(sendIntent, "Email:"));	
        
	}
	
}
