/*
 * Shows the stored contraction history. On creation it reads the average duration and interval
 * from DBManager, formats them as minutes and seconds, derives a labor stage name from the same
 * raw strings, and fills a list through ContractionsAdapter. A long press on a row asks for
 * confirmation, deletes that contraction by id and restarts the screen so the averages and list
 * are rebuilt. The options menu opens the tracker, settings, or an email chooser whose plain-text
 * body repeats the averages and each contraction's times.
 */
package com.midevan.babybump;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybump.lists.ContractionsAdapter;
import com.midevan.babybump.model.Contraction;
import com.midevan.babybump.util.ContractionUtils;

import java.util.ArrayList;

public class ContractionHistory extends BaseActivity {
	/**
	 * These summary views are filled only in onCreate, so they stay as loaded until the activity
	 * is recreated.
	 */
	TextView	avg_duration		= null;
	TextView	avg_interval		= null;
	TextView	labor_stage			= null;
	ListView	contr_hist			= null;

	// Menu items
	private static final int	DELETE_ALL_CONTRACTIONS	= Menu.FIRST;;
	private static final int	MAIL_CONTRACTION_HISTORY = Menu.FIRST + 1;
	private static final int CONTRACTION_TRACKER = Menu.FIRST + 2;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.contraction_history);
		avg_duration = (TextView) findViewById(R.id.avg_duration);
		avg_interval = (TextView) findViewById(R.id.avg_interval);
		labor_stage = (TextView) findViewById(R.id.labor_stage);

		contr_hist = (ListView) findViewById(R.id.history_list);
		// A cache color hint of 0 lets the list's own background show through while scrolling
		// instead of a solid fill.
		contr_hist.setCacheColorHint(0);
		
		// load contraction info
		String duration = DBManager.getContractionAvgDuration(this);
		String interval = DBManager.getContractionAvgInterval(this);
			
		avg_duration.setText(formatSecs(duration));
		avg_interval.setText(formatSecs(interval));
		
		labor_stage.setText(ContractionUtils.getInstance().getLaborStageName(duration, interval));

		// load contraction list
		final ArrayList<Contraction> cons = DBManager.getContractions(this);

		final ContractionsAdapter ada = new ContractionsAdapter(this, 0, cons);
		contr_hist.setAdapter(ada);

		contr_hist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
				new AlertDialog.Builder(ContractionHistory.this).setTitle("Alert!").setMessage("Are you sure you want to delete this contraction?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int wich) {
								// pos is the row index captured when the long press happened, and
								// it maps straight to cons because this list has no header views.
								DBManager.deleteContraction(ContractionHistory.this, cons.get(pos).id);

								Toast.makeText(ContractionHistory.this, "Contraction deleted", Toast.LENGTH_SHORT).show();
								// Instead of removing the row from the adapter, the activity
								// starts a fresh copy of itself and finishes this one, so onCreate
								// reloads the list and averages from the database.
								final Intent in = new Intent(ContractionHistory.this, ContractionHistory.class);
								startActivity(in);
								finish();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int wich) {
							}
						}).create().show();
				return false;
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, CONTRACTION_TRACKER, 0, "Start/Stop Contraction").setIcon(R.drawable.menu_item_clock);
		menu.add(0, MAIL_CONTRACTION_HISTORY, 0, "Email History").setIcon(android.R.drawable.ic_menu_send);
		// The literal id 50 for Settings is matched by the case 50 in onOptionsItemSelected.
		menu.add(0, 50, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_ALL_CONTRACTIONS:
			deleteAllContractions();
			break;
		case MAIL_CONTRACTION_HISTORY:
			sendContractionHistoryEmail();
			break;
		case 50:
			final Intent i = new Intent(this, Settings.class);
			startActivity(i);
			break;
		// Finishing here swaps this screen for the tracker instead of stacking the two.
		case CONTRACTION_TRACKER:
			final Intent in = new Intent(this, ContractionTracker.class);
			startActivity(in);
			finish();
			break;

		}
		return false;
	}

	protected void deleteAllContractions() {
	}

	/**
	 * Builds a plain-text report: a header with the same averages and stage shown on screen, then
	 * four lines for each contraction in list order, then a closing line, and hands it to
	 * sendEmail.
	 */
	protected void sendContractionHistoryEmail() {
		final String duration = DBManager.getContractionAvgDuration(this);
		final String interval = DBManager.getContractionAvgInterval(this);

		final ArrayList<Contraction> cons = DBManager.getContractions(this);
		String res = "Here are the details of my contractions.\n\n";
		res += "Contractions to average: " + "all" + "\n";
		res += "Average Duration: " + formatSecs(duration) + "\n";
		res += "Average Interval: " + formatSecs(interval) + "\n";
		res += "Labor Stage: " + ContractionUtils.getInstance().getLaborStageName(duration, interval) + "\n\n";

		for (final Contraction c : cons) {
			res += "Start Time: " + c.getStartTime() + "\n";
			res += "End Time: " + c.getEndTime() + "\n";
			res += "Duration: " + c.getDuration2() + "\n";
			res += "Interval: " + c.getInterval2() + "\n\n";
		}

		res += "Created with BabyBump for Android by alt12 Apps.";
		sendEmail(res);
	}

	/**
	 * Wraps an ACTION_SEND intent in a chooser so the user picks the mail app; the subject is
	 * fixed and the body is the given text.
	 */
	public void sendEmail(final String body) {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My BabyBump Contractions");
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.setType("message/rfc822"); // Sets the MIME type for an email
		startActivity(Intent.createChooser(sendIntent, "Email:"));
	}

	/**
	 * Turns a seconds string into "Xm Ys " or "--". The double is truncated to int before
	 * dividing, so "125.7" becomes 125, giving 2 minutes and 5 seconds, or "2m 5s ". A value under
	 * one second yields "0s ", which is replaced by "--". A null or unparseable string throws
	 * inside the try and leaves f empty, and the length check then also returns "--".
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
			if (f.equals("0s ")) {
				f = "--";
			}
		} catch (final Exception e) {

		}
		if (f.length() == 0) {
			f = "--";
		}
		return f;
	}
}
