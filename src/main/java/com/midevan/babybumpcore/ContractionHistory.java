/*
 * Contraction history screen: it reads the average duration and interval from DBManager, shows
 * them formatted as minutes and seconds, shows the labor stage derived from the same two values,
 * and lists every stored contraction. A long press on a row asks for confirmation and then deletes
 * that contraction. The menu can delete all contractions or send the history by email. After any
 * deletion the screen starts a fresh copy of itself and finishes, which reloads the averages and
 * the list.
 */
package com.midevan.babybumpcore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybumpcore.lists.ContractionsAdapter;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.babybumpcore.util.ContractionUtils;

import java.util.ArrayList;

public class ContractionHistory extends BabyBumpBaseActivity
{
	TextView mAvgDurationTextView;
	TextView mAvgIntervalTextView;
	TextView mLaborStageTextView;
	ListView mContractionHistoryListView;
	
	
	@Override 
    public void onCreate(Bundle savedInstanceState){
    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.contraction_history);
    	this.setTitle(R.string.history);
    	
    	mAvgDurationTextView = (TextView) findViewById(R.id.avg_duration);
    	mAvgIntervalTextView = (TextView) findViewById(R.id.avg_interval);
    	mLaborStageTextView = (TextView) findViewById(R.id.labor_stage);
    	mContractionHistoryListView = (ListView) findViewById(R.id.history_list);
    	// A cache color hint of 0 makes the list use a transparent hint, so the layout background
    	// shows while scrolling.
    	mContractionHistoryListView.setCacheColorHint(0);

    	// The raw strings from the database feed both the formatting and the labor-stage lookup,
    	// so the displayed values and the stage come from the same numbers.
    	String duration = DBManager.getContractionAvgDuration(this);
    	String interval = DBManager.getContractionAvgInterval(this);
    	mAvgDurationTextView.setText(ContractionUtils.formatMinSecsFromString(duration));
    	mAvgIntervalTextView.setText(ContractionUtils.formatMinSecsFromString(interval));
    	mLaborStageTextView.setText(ContractionUtils.getInstance().getLaborStageName(duration, interval));
    	
    	// Declared final so the listeners can reach it; the adapter shows this same list, so a row
    	// position indexes straight into it.
    	final ArrayList<Contraction> cons = DBManager.getContractions(this);
    	
    	ContractionsAdapter ada = new ContractionsAdapter(this, 0, cons);
    	mContractionHistoryListView.setAdapter(ada);
 
    	mContractionHistoryListView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int pos, long arg3) {
				
				new AlertDialog.Builder(ContractionHistory.this)
                .setTitle(R.string.alert_header_warning)
                .setMessage(R.string.delete_contraction_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int wich) {
                    	// Deletes by the contraction's database id, not by its row position.
                    	DBManager.deleteContraction(ContractionHistory.this, cons.get(pos).id);
                    	Toast.makeText(ContractionHistory.this, R.string.contraction_deleted, Toast.LENGTH_SHORT).show();
                    	// The list and averages were read once in onCreate, so the activity
                    	// restarts itself to show the new data.
                    	Intent in = new Intent(ContractionHistory.this, ContractionHistory.class);
                		startActivity(in);
                		finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // Choosing no does nothing beyond closing the dialog.
                    public void onClick(DialogInterface dialog, int wich) { }
                })
                .create()
                .show();
				
				// Returning false leaves the long click unconsumed.
				return false;
			}
    	});
    	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu1)
    {
    	MenuInflater inf = this.getMenuInflater();
    	inf.inflate(R.menu.contraction_history_actions, menu1);
    	// The menu items are inflated before the parent's handling runs.
    	return super.onCreateOptionsMenu(menu1);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	if(item.getItemId() == R.id.discard)    		
    	{
    		// Discard only opens a confirmation; nothing is deleted until the user taps yes.
    		deleteAllContractions();
    		return true;
    	} 
    	
    	else if(item.getItemId() == R.id.share)    		
    	{
    		// Share hands the history to ContractionUtils for emailing and consumes the selection.
    		ContractionUtils.sendContractionHistoryEmail(this);
    		return true;
    	}
    	
    	return super.onOptionsItemSelected(item);
	}
    
    protected void deleteAllContractions()
    {
    	new AlertDialog.Builder(this)
        .setTitle(getString(R.string.delete_all_contractions_question_mark))
        .setMessage(getString(R.string.delete_all_contractions_confirmation_message))
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int wich) {
            	// Removes every stored contraction, then relaunches this screen so the averages
            	// and the list are read again from the emptied data.
            	DBManager.deleteAllContractions(ContractionHistory.this); 
        		Intent in = new Intent(ContractionHistory.this, ContractionHistory.class);
        		startActivity(in);
        		finish();
            }
        })
        .setNegativeButton(R.string.no, null)
        .create()
        .show();        
    }
    
}
