/*
 * Name and date entry like NameDueDate, but using the Preferences, PregnancySummary and Main
 * classes of the babybumpcore package and its own layout, plus a backToProfile button. onCreate
 * restores the name, date type and picker date from stored values. It hooks picker changes, picker
 * touches and both radio buttons to initTexts. initTexts runs on the main thread through Handler
 * h: it writes the picker date and date type back, shows the counterpart date from a
 * PregnancySummary, and stores the week count. The back button saves the name and returns to Main.
 */
package com.midevan.babybump;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midevan.babybumpcore.Main;
import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.babybumpcore.util.Preferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NameDueDate2 extends BaseActivity 
{ 
	EditText motherName = null;
    RadioGroup radioGr  = null;
    RadioButton dueDate  = null;
    RadioButton lmp      = null;
    DatePicker datePick  = null;
    
    TextView  text1     = null;
    TextView  text2     = null;
    TextView  text3     = null;
    
    /**
     * Created in onCreate on the main thread; initTexts posts its work through it.
     */
    Handler h = null;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nameduedate2);

        h = new Handler();
        
        motherName = (EditText) findViewById(R.id.motherName);
        radioGr = (RadioGroup)findViewById(R.id.allanyradio);
        dueDate = (RadioButton)findViewById(R.id.duedate);
        lmp     = (RadioButton)findViewById(R.id.lmp);
        datePick= (DatePicker)findViewById(R.id.datesel);
        
        text1 = (TextView) findViewById(R.id.bottomtext1);
        text2 = (TextView) findViewById(R.id.bottomtext2);
        text3 = (TextView) findViewById(R.id.bottomtext3);
        
        // load the last state
        motherName.setText(Preferences.get(this,"mothersname"));
        
        // Any stored date type other than "lmp" selects the due date button.
        if( Preferences.get(this,"datetype").equals("lmp"))
        	lmp.setChecked(true);
        else
        	dueDate.setChecked(true);
        
        // Whenever the mom's name changes, store it to shared settings
        motherName.addTextChangedListener(new TextWatcher()
        {
			public void afterTextChanged(Editable s) {Preferences.put(NameDueDate2.this, "mothersname", s.toString());}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
        });
        
        // Dismiss the keyboard when return is selected.
        motherName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
        	// Hides the keyboard on any editor action; a failure is ignored, and returning false
        	// leaves the default action handling in place.
        	public boolean onEditorAction(TextView v, int actionId,KeyEvent event) 
        	{
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		try {imm.hideSoftInputFromWindow(v.getWindowToken(), 0);}
        		catch (Exception e) {}
        		return false;
        	}
		});
        
        Calendar cal = Calendar.getInstance();
        // Starts the picker at today with a change listener; if a saved date parses below, init
        // runs again and replaces both the date and the listener.
        datePick.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				initTexts();
			}});
        
        // Set the date to be displayed in the date picker element
        if ( Preferences.get(this,"selecteddate").length() > 1)
        {
	        // Saved as day-month-year with the picker's zero-based month, so the parts go back in
	        // reverse order; a short or non-numeric value is caught and the picker keeps today's
	        // date.
	        String[] date = Preferences.get(this,"selecteddate").split("-");
			try 
			{
				datePick.updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]), Integer.parseInt(date[0]));
				datePick.init(Integer.parseInt(date[2]), Integer.parseInt(date[1]), Integer.parseInt(date[0]),new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth){initTexts();}});
			}
			catch( Exception e ){}
        }
        // Runs once so the texts and stored values match the restored state before any input.
        initTexts();
        
        // event to detect when the user has changed the date
        datePick.setOnTouchListener(new View.OnTouchListener()
        {
			// Fires for every touch event, so initTexts can run several times per gesture; each
			// run is posted after the touch is handled.
			public boolean onTouch(View v, MotionEvent event) 
			{
				initTexts();
				return false;
			}
        });
        
        dueDate.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				initTexts();
			}
        });
       
        lmp.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				initTexts();
			}
        });
        
        // Focuses the name field, then on a new thread waits 100 ms, stores the current name text,
        // opens Main and finishes this screen.
        findViewById(R.id.backToProfile).setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		motherName.requestFocus();
        		new Thread()
        		{
        			public void run()
        			{
        				try { Thread.sleep(100);} catch (Exception e){}
        				// Store the name
        		        Preferences.put(NameDueDate2.this, "mothersname", motherName.getText().toString());
        		        // Load up the new intent
        		        Intent i = new Intent(NameDueDate2.this,Main.class);
        		        // With CLEAR_TOP, if Main is already in the task, the activities above it
        		        // are closed instead of a new copy being stacked on top.
        		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		        startActivity(i);
        		        finish();
        			}
        		}.start();
        	}
        });
        
        if( Preferences.get(this,"datetype").equals("lmp"))
        	lmp.setChecked(true);
        else
        	dueDate.setChecked(true);
        
    }
    public void initTexts()
    {
    	// Posting defers the reads until the triggering touch or click has finished, so picker and
    	// radio state reflect it.
    	h.post( new Runnable()
    	{
			public void run() 
			{
				Log.d("NameDueDate","initTexts()");
		    	// get the items to store
		    	GregorianCalendar gregCal = new GregorianCalendar();
				gregCal.set(datePick.getYear(), datePick.getMonth(), datePick.getDayOfMonth(), 0, 0, 0);
				
				// The month is stored zero-based, as the picker returns it; onCreate reads it back
				// in that same form.
				Preferences.put(NameDueDate2.this, "selecteddate", datePick.getDayOfMonth()+"-"+datePick.getMonth()+"-"+datePick.getYear());
				
				if (dueDate.isChecked())
					Preferences.put(NameDueDate2.this, "datetype", "duedate");
				else
					Preferences.put(NameDueDate2.this, "datetype", "lmp");
				
				// Constructed only after the date and date type writes above.
				PregnancySummary pregSummary = new PregnancySummary(NameDueDate2.this);
				
				// The shown date is the counterpart of the chosen type: a due date shows the
				// computed LMP, and an LMP shows the computed due date.
				if( dueDate.isChecked())
				{
					text1.setText("You entered your Est. Due Date.");
					text2.setText("Based on this due date, your Last Menstrual Period began on:");
					text3.setText(""+DateFormat.format("MMM d, yyyy", pregSummary.getLastMenstrualPeriod()));
				}
				else
				{
					text1.setText("You entered the date of the beginning of your Last Menstrual Period.");
					text2.setText("Based on this date, your Est. Due Date is:");
					text3.setText(""+DateFormat.format("MMM d, yyyy", pregSummary.getDueDate()));					
				}
				int weeks = pregSummary.getWeeksPregnant();
		        Preferences.put(NameDueDate2.this, "week", ""+weeks);
		        Log.d("weeks",String.valueOf(weeks)+" ");
			}
    	});
    }
}
