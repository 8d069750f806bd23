/*
 * Times contractions with one start/stop button. Each start fills the reused lastContraction with
 * the current time, the seconds since the previous start as its interval, and empty notes, then
 * passes it to DBManager.addContraction. It also launches a background thread that recomputes
 * elapsed seconds every 300 ms and posts the duration text through Handler h. Stopping sets
 * tracking false, which ends that loop, and saves the end time, duration and notes; onCreate
 * resumes the timer when the stored contraction has a start but no end. The share menu emails the
 * history or posts a short status to Twitter or Facebook from a background thread.
 */
package com.midevan.babybump;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybump.lists.PopupListAdapter;
import com.midevan.babybump.model.Contraction;
import com.midevan.babybump.util.HttpConnectionUtils;
import com.midevan.babybump.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import winterwell.jtwitter.Twitter;

public class ContractionTracker extends BaseActivity implements OnTouchListener {

	// Menu items

	private static final int	DELETE_ALL_CONTRACTIONS	= Menu.FIRST;;
	private static final int	SHARE_CONTRACTION = Menu.FIRST + 1;
	private static final int	CONTRACTION_HISTORY = Menu.FIRST + 2;
	
	/**
	 * Created in onCreate on the main thread; background threads post their UI updates and toasts
	 * through it.
	 */
	Handler		h					= null;
	ImageButton		start				= null;
	TextView	starttime			= null;
	TextView	duration			= null;
	TextView	interval			= null;
	TextView	contractionDetailsHeader = null;
	EditText	notes				= null;
	ScrollView	scroller			= null;

	/**
	 * Read by the UI thread and the timer threads: each timer loop runs only while this is true,
	 * so setting it false in stopTracking, onDestroy or when switching to history ends the loop
	 * after its current sleep.
	 */
	boolean	tracking 				= false;

	/**
	 * 12-hour clock with seconds and an AM/PM marker, used for the start time label.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");
	/**
	 * Elapsed whole seconds of the running contraction, written by the timer thread and read by
	 * the Runnable it posts.
	 */
	int seconds = 0;
	/**
	 * One Contraction object reused for every contraction started here; startTracking overwrites
	 * its fields instead of creating a new one.
	 */
	Contraction lastContraction = null;
	View currentView = null;
	/**
	 * Start time in ms of the contraction before the current one, kept so stopTracking can
	 * recompute the interval; 0 means the stored interval is left as is.
	 */
	long lastStartTime = 0;

	/**
	 * The share dialog currently shown, kept so an item click can dismiss it.
	 */
	AlertDialog al2 = null;
	 
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contractiontrack);

		h = new Handler();
		
	
		scroller = (ScrollView) findViewById(R.id.scroller);

		start = (ImageButton) findViewById(R.id.start);
		starttime = (TextView) findViewById(R.id.starttime);
		duration = (TextView) findViewById(R.id.duration);
		interval = (TextView) findViewById(R.id.interval);
		notes = (EditText) findViewById(R.id.notes);
		contractionDetailsHeader = (TextView) findViewById(R.id.contractionDetailsHeader);
		
		
		// Each focus change, gained or lost, starts a thread that waits one second and then
		// scrolls down 1200 px; the scroll is posted to the ScrollView so it runs on the UI
		// thread.
		notes.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(final View v, final boolean hasFocus) {
				currentView = v;
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (final Exception e) {
						}
						scroller.post(new Runnable() {
							public void run() {
								scroller.smoothScrollBy(0, 1200);
							}
						});
					}
				}.start();
			}
		});

		notes.addTextChangedListener(new TextWatcher() {
			// Every change to the notes text, including the setText calls in onCreate and
			// startTracking, copies the text into lastContraction and saves it. The listener is
			// registered before lastContraction is loaded, but the first text change happens only
			// after that assignment below.
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				lastContraction.notes = notes.getText().toString();
				DBManager.updateContraction(ContractionTracker.this, lastContraction);
			}

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				scroller.smoothScrollBy(0, 1200);
			}

			public void afterTextChanged(final Editable s) {

			}
		});

		start.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				toggleTracking();
			}
		});

		// onTouch returns false, so the click listener above still receives the tap.
		start.setOnTouchListener((OnTouchListener) this);

		// showSharePrompt treats a startTime of 0 on this object as no recorded contraction.
		lastContraction = DBManager.getLastContraction(this);
		starttime.setText(lastContraction.getStartTime());
		duration.setText(lastContraction.getDuration());
		interval.setText(lastContraction.getInterval());
		notes.setText(lastContraction.notes);


		// An end time of 0 with a nonzero start marks a contraction still open, for example when
		// the activity is recreated mid-contraction; the elapsed seconds are derived from the
		// saved start, so the timer resumes where it was.
		if (lastContraction.endTime == 0 && lastContraction.startTime != 0) {
			seconds = (int) (new Date().getTime() - (lastContraction.startTime)) / 1000;
			tracking = true;
			continueTracking();
		}
	}

	/**
	 * Same layout as the string overload but for an int: 75 gives "1m 15s " and 0 gives "--".
	 */
	private String formatSecs(final int secs) {
		String f = "";
		final int min = ((int) secs / 60);
		final int sec = ((int) secs % 60);
		if (min > 0) {
			f += min + "m ";
		}
		f += sec + "s ";
		if (f.equals("0s ")) {
			f = "--";
		}
		return f;

	}

	public void toggleTracking() {
		if (!tracking) {
			startTracking();
		} else {
			stopTracking();
		}
	}

	public void stopTracking() {
		tracking = false;
		start.setImageResource(R.drawable.contractions_start_button);
		
		contractionDetailsHeader.setText("Last Contraction Details");
		lastContraction.endTime = (new Date()).getTime();
		// Both times are cut to whole seconds before subtracting: a start of 1,000,900 ms and an
		// end of 1,045,100 ms give 1045 - 1000 = 45 s, although 44.2 s passed.
		lastContraction.duration = lastContraction.endTime / 1000 - lastContraction.startTime / 1000;
		lastContraction.notes = notes.getText().toString();
		// After a resume lastStartTime is 0, so a resumed contraction keeps the interval already
		// stored.
		if (lastStartTime != 0) {
			lastContraction.interval = lastContraction.startTime / 1000 - lastStartTime / 1000;
		}
		DBManager.updateContraction(this, lastContraction);
		seconds = 0;
	}
	

	/**
	 * The order of steps matters: the previous startTime is copied to lastStartTime and used for
	 * the interval before it is replaced with the current time.
	 */
	public void startTracking() {
		tracking = true;
		start.setImageResource(R.drawable.contractions_stop_button);
		
		contractionDetailsHeader.setText("Current Contraction Details");
		final Date theStartTime = new Date();

		starttime.setText(sdf.format(theStartTime));
		duration.setText(formatSecs(seconds));
		lastStartTime = lastContraction.startTime;
		lastContraction.contractionDate = theStartTime.getTime();
		lastContraction.duration = 0;
		lastContraction.endTime = 0;
		// On the very first contraction startTime is still 0, so it is set to now first and the
		// interval below comes out 0.
		if (lastContraction.startTime == 0) {
			lastContraction.startTime = theStartTime.getTime();
		}
		// Example: a previous start of 600,000 ms and a new start of 930,000 ms give an interval
		// of 930 - 600 = 330 s.
		lastContraction.interval = theStartTime.getTime() / 1000 - lastContraction.startTime / 1000;
		lastContraction.notes = "";
		lastContraction.startTime = theStartTime.getTime();
		
		// The same object, now holding the new start and cleared notes, goes to addContraction;
		// the setText("") that follows fires the text watcher, which saves the empty notes once
		// more.
		DBManager.addContraction(this, lastContraction);
		notes.setText("");
		interval.setText(lastContraction.getInterval());

		// Polls every 300 ms, so the shown duration trails the real elapsed time by less than a
		// third of a second. It also writes the running value into lastContraction.duration, which
		// getShareMessage reports while tracking.
		new Thread() {
			public void run() {
				while (tracking) {
					try {
						Thread.sleep(300);
					} catch (final Exception e) {
						e.printStackTrace();
					}
					if (tracking) {
						seconds = (int) (new Date().getTime() - (lastContraction.startTime)) / 1000;
						lastContraction.duration = seconds;
						h.post(new Runnable() {
							public void run() {
								// Skips updates while under one second, leaving the "--" that
								// formatSecs gave for 0 at start.
								if (seconds != 0) {
									duration.setText(formatSecs(seconds));
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Like startTracking, but for a contraction already in the database: nothing is saved, and the
	 * start time comes from the stored record. lastStartTime is zeroed so stopTracking keeps the
	 * saved interval.
	 */
	public void continueTracking() {
		tracking = true;
		start.setImageResource(R.drawable.contractions_stop_button);

		starttime.setText(sdf.format(new Date(lastContraction.startTime)));
		duration.setText(formatSecs(seconds));
		
		lastStartTime = 0;
		interval.setText(lastContraction.getInterval());

		new Thread() {
			public void run() {
				while (tracking) {
					try {
						Thread.sleep(300);
					} catch (final Exception e) {
						e.printStackTrace();
					}
					if (tracking) {
						seconds = (int) (new Date().getTime() - (lastContraction.startTime)) / 1000;
						lastContraction.duration = seconds;
						h.post(new Runnable() {
							public void run() {
								if (seconds != 0) {
									duration.setText(formatSecs(seconds));
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Acts only when the launching intent carries a "sessionId" extra: a press shows the selected
	 * image and any other action clears the bitmap. Returning false leaves the event unconsumed so
	 * the click still fires.
	 */
	public boolean onTouch(final View v, final MotionEvent event) {
		final int sesId = getIntent().getIntExtra("sessionId", -1);
		if (sesId != -1) {
			final ImageButton im = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				im.setImageResource(R.drawable.large_button_selected);
			}

			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				im.setImageBitmap(null);
			}
		}

		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, CONTRACTION_HISTORY, 0, "History").setIcon(R.drawable.menu_item_chart);
		menu.add(0, SHARE_CONTRACTION, 0, "Share Contraction").setIcon(android.R.drawable.ic_menu_share);
		// The literal id 50 for Settings is matched by the case 50 in onOptionsItemSelected.
		menu.add(0, 50, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Ends the timer thread's loop; an open contraction resumes in onCreate.
		tracking = false;
		super.onDestroy();
	}

	public void deleteAllContractions() {

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_ALL_CONTRACTIONS:
			deleteAllContractions();
			break;
			case SHARE_CONTRACTION:
				showSharePrompt();
				break;
			case 50:
				final Intent settingsIntent = new Intent(this, Settings.class);
				startActivity(settingsIntent);
				break;
			case CONTRACTION_HISTORY:
				final Intent i = new Intent(this, ContractionHistory.class);
				startActivity(i);
				this.finish();
				// Ends the timer loop without calling stopTracking, so an open contraction stays
				// stored with no end time and onCreate resumes it on the next visit.
				tracking = false;
				break;
		}
		return false;
	}
	
	public void showSharePrompt() {
		final String noCon = "Cannot share the latest contraction since there are no contractions.  Record at least one contraction first";
		// A startTime of 0 means lastContraction has never been started, so there is nothing to
		// share.
		if (lastContraction.startTime == 0) {
			Toast.makeText(ContractionTracker.this, noCon, Toast.LENGTH_SHORT).show();
		} else {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);

			final ListView ll = new ListView(this);
			ll.setCacheColorHint(0);
			final TextView tv = new TextView(this);
			tv.setText("Share Contraction");
			tv.setTextSize(22);
			tv.setPadding(10, 3, 10, 5);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// Title and a 1-sp white strip that acts as a divider, both added as non-selectable
			// headers so tapping them does nothing.
			ll.addHeaderView(tv, null, false);
			final TextView line = new TextView(this);
			line.setBackgroundColor(Color.WHITE);
			line.setTextSize(1);
			ll.addHeaderView(line, null, false);
			final PopupListAdapter adapter = new PopupListAdapter(this, 0, new ArrayList<String>());

			adapter.add("Email Contraction");
			adapter.add("Twitter Contraction");
			adapter.add("Share on Facebook");

			ll.setAdapter(adapter);
			ll.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
					Log.d("POSITION", " " + pos);
					// positions 0 and 1 are the two header views
					if (pos == 2) {
						sendEmail();
					}
					if (pos == 3) {
						postTwitter(getShareMessage());
					}
					if (pos == 4) {
						postFacebook(getShareMessage());
					}

					if (al2 != null) {
						al2.dismiss();
					}
				}
			});
			alert.setView(ll);
			alert.setNegativeButton("Cancel", null);
			// show() returns the dialog, which is stored in al2 so the item listener can dismiss
			// it after handling a choice.
			al2 = alert.show();

		}

	}

	/**
	 * Builds the same kind of report as the history screen's email: averages from DBManager, then
	 * the start, end, duration and interval of every stored contraction, sent through an
	 * ACTION_SEND chooser. The labor stage line here is fixed text.
	 */
	public void sendEmail() {
		final String dur = DBManager.getContractionAvgDuration(this);
		final String interval = DBManager.getContractionAvgInterval(this);

		String res = "Here are the details of my contractions.\n\n";
			res += "Contractions to average: " + "all" + "\n";
			res += "Average Duration: " + formatSecs(dur) + "\n";
			res += "Average Interval: " + formatSecs(interval) + "\n";
			res += "Labor Stage: Second Stage Labor\n\n";

		final ArrayList<Contraction> cons = DBManager.getContractions(ContractionTracker.this);
		for (final Contraction c : cons) {
			res += "Start Time: " + c.getStartTime() + "\n";
			res += "End Time: " + c.getEndTime() + "\n";
			res += "Duration: " + c.getDuration2() + "\n";
			res += "Interval: " + c.getInterval2() + "\n\n";
		}

		res += "Created with BabyBump for Android by alt12 Apps.";
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My BabyBump Contractions");
		sendIntent.putExtra(Intent.EXTRA_TEXT, res);
		sendIntent.setType("message/rfc822"); // Sets the MIME type for an email
		startActivity(Intent.createChooser(sendIntent, "Email:"));

	}

	/**
	 * Unlike the int overload, this returns "0s " for zero and an empty string when parsing fails;
	 * "90" gives "1m 30s ".
	 */
	private String formatSecs(final String secsStr) {
		String f = "";
		try {
			final double secs = Double.parseDouble(secsStr);
			final int min = ((int) secs / 60);
			final int sec = ((int) secs % 60);
			if (min > 0) {
				f += min + "m ";
			}
			f += sec + "s ";
		} catch (final Exception e) {

		}
		return f;
	}

	/**
	 * An empty "twuser" preference means no account is set up, so the user is offered the Sharing
	 * screen. Otherwise the status update runs on a background thread because it goes over the
	 * network, and the success toast is posted back through h.
	 */
	public void postTwitter(final String msg) {

		if (Preferences.get(this, "twuser").length() < 1) {
			new AlertDialog.Builder(this).setTitle("Share on Twitter")
					.setMessage("You have not setup your Twitter account with BabyBump. Do you want to do that now?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int wich) {
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int wich) {
							final Intent i = new Intent(ContractionTracker.this, Sharing.class);
							startActivity(i);
						}
					}).create().show();
		} else {
			new Thread() {
				public void run() {
					final Twitter twitter = new Twitter(Preferences.get(ContractionTracker.this, "twuser"), Preferences.get(ContractionTracker.this,
							"twpass"));
					twitter.setStatus(msg);
					h.post(new Runnable() {
						public void run() {
							Toast.makeText(ContractionTracker.this, "Shared on Twitter", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}.start();
		}

	}
	
	/**
	 * Same flow as postTwitter, using the "fbuser" and "fbpass" preferences; a "please wait" toast
	 * is posted before the network calls and a confirmation after fbPostMessage returns.
	 */
	public void postFacebook(final String msg) {
		if (Preferences.get(this, "fbuser").length() < 1) {
			new AlertDialog.Builder(this).setTitle("Share on Facebook")
					.setMessage("You have not setup your Facebook account on BabyBump. Do you want to do that now?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int wich) {
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int wich) {
							final Intent i = new Intent(ContractionTracker.this, Sharing.class);
							startActivity(i);
						}
					}).create().show();
		} else {
			new Thread() {
				public void run() {
					h.post(new Runnable() {
						public void run() {
							Toast.makeText(ContractionTracker.this, "Sharing on Facebook...Please wait", Toast.LENGTH_LONG).show();
						}
					});
					HttpConnectionUtils.fbLogin(Preferences.get(ContractionTracker.this, "fbuser"), Preferences.get(ContractionTracker.this, "fbpass"));
					HttpConnectionUtils.fbLogin(Preferences.get(ContractionTracker.this, "fbuser"), Preferences.get(ContractionTracker.this, "fbpass"));
					HttpConnectionUtils.fbPostMessage(msg);
					h.post(new Runnable() {
						public void run() {
							Toast.makeText(ContractionTracker.this, "Shared on Facebook", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}.start();
		}
	}

	/**
	 * The wording depends on tracking: while timing it reports the duration so far, kept current
	 * by the timer thread, and otherwise the finished duration. The interval sentence is added
	 * only when the interval is positive, so the first contraction, whose interval is 0, leaves it
	 * out.
	 */
	public String getShareMessage() {
		String txt;
		if (tracking) {
			txt = "I am recording a contraction with BabyBump! So far my contraction has lasted " + lastContraction.getLongDuration() + "!";
		} else {
			txt = "I recorded a contraction with BabyBump! My contraction lasted " + lastContraction.getLongDuration() + "!";
		}
		if (lastContraction.interval > 0) {
			txt += " My last contraction was " + lastContraction.getLongInterval() + " ago.";
		}
		return txt;
	}
}
