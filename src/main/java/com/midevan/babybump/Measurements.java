/*
 * Edits a profile's starting weight and height and the two unit choices, keeping each in
 * Preferences as it changes. onCreate finds the views and gives each unit's pair of buttons tab
 * highlighting through handleToggle. It routes their clicks to onClick and attaches watchers that
 * call save on every edit. Stored values are pushed into the fields while isLoading is raised, so
 * those setText calls do not save. The button backgrounds and the visible height row are then set
 * from the stored units. Height is kept as one total-inches number and split into feet and inches
 * only for display.
 */
package com.midevan.babybump;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.babybump.util.Preferences;

public class Measurements extends BaseActivity implements View.OnClickListener
{
	TextView title    = null;	
	EditText initialWeight = null;
	Button weightLb = null;
	Button weightKg = null;
	EditText initialCentimeters = null;
	Button weightUnitsLb = null;
	Button weightUnitsKg = null;
	Button lengthUnitsIn = null;
	Button lengthUnitsCm = null;
	View height_cm		 = null;
	View height_in		 = null;
	
	EditText initialFeet = null;
	EditText initialInches = null;
	
	/**
	 * Raised only while onCreate fills the fields from stored values; save does nothing while it
	 * is true.
	 */
	boolean isLoading = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.measurements);
        
        title      = (TextView)findViewById(R.id.title);
        initialWeight = (EditText)findViewById(R.id.initialWeight);
        weightLb   = (Button)findViewById(R.id.weightLb);
        weightKg   = (Button)findViewById(R.id.weightKg);
        
        initialCentimeters = (EditText)findViewById(R.id.initialCentimeters);
        weightUnitsLb   = (Button)findViewById(R.id.weightUnitsLb);
        weightUnitsKg   = (Button)findViewById(R.id.weightUnitsKg);
    
        lengthUnitsIn   = (Button) findViewById(R.id.lengthUnitsIn);
        lengthUnitsCm   = (Button) findViewById(R.id.lengthUnitsCm);
        height_cm = findViewById(R.id.height_cm);
        height_in = findViewById(R.id.height_in);
        initialFeet		= (EditText) findViewById(R.id.initialFeet);
        initialInches	= (EditText) findViewById(R.id.initialInches);
        
        // toggle button handling
        handleToggle(weightLb, weightKg);
        handleToggle(weightUnitsLb, weightUnitsKg);
        handleToggle(lengthUnitsIn, lengthUnitsCm);
        
        // All six unit buttons share this listener; onClick tells them apart by reference.
        weightLb.setOnClickListener(this);
        weightKg.setOnClickListener(this);
        weightUnitsLb.setOnClickListener(this);
        weightUnitsKg.setOnClickListener(this);
        lengthUnitsIn.setOnClickListener(this);
        lengthUnitsCm.setOnClickListener(this);
        
        // saves measurements to settings
        initialWeight.addTextChangedListener(new TextWatcher(){
			// Any edit in any of the four fields rewrites all three stored measurements, not only
			// the one that changed.
			public void afterTextChanged(Editable s) {save();}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			public void onTextChanged(CharSequence s, int start, int before,	int count) {}
        	
        });
        initialCentimeters.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {save();}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			public void onTextChanged(CharSequence s, int start, int before,	int count) {}
        	
        });
        initialFeet.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {save();}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			public void onTextChanged(CharSequence s, int start, int before,	int count) {}
        });
        initialInches.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {save();}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			public void onTextChanged(CharSequence s, int start, int before,	int count) {}
        });
        
        // setText on initialWeight fires its watcher; without the flag, save would run while
        // centimeters, feet and inches are still blank and overwrite their stored values with
        // empty text and 0 before they are read.
        isLoading=true;
        initialWeight.setText(Preferences.get(this, "initialWeight"));
        initialCentimeters.setText(Preferences.get(this, "initialCentimeters"));
        // The "0" default covers a missing key; stored text that is not an integer makes parseInt
        // throw here.
        int inches = Integer.parseInt(Preferences.get(this, "initialInches", "0"));
        Log.d("Measurements", "Loaded initial weight:"+Preferences.get(this,"initialWeight"));
        Log.d("Measurements", "Loaded initial centimeters:"+Preferences.get(this,"initialCentimeters"));
        Log.d("Measurements", "Loaded initial inches:"+Preferences.get(this,"initialInches"));
        // Splits the total for display, e.g. 67 gives feet 5 and inches 7, while 9 gives feet 0
        // and inches 9.
        int feet = inches / 12;
        inches = inches % 12;
        // A zero part is shown as an empty field rather than "0".
        if( feet != 0)
        	initialFeet.setText(""+feet);
        else
        	initialFeet.setText("");
        if( inches != 0)
        	initialInches.setText(""+inches);
        else
        	initialInches.setText("");
        // Cleared before the unit setup below, which touches no text field, so later edits save
        // again.
        isLoading=false;
        
        // Load settings from the preferences
        if ( Preferences.get(this,"initialWeightUnits","lb").equals("lb"))
        {
        	// A missing initialWeightUnits counts as lb; any stored value other than "lb" selects
        	// the kg tab.
        	weightLb.setBackgroundResource(R.drawable.tableftselected);
        	weightKg.setBackgroundResource(R.drawable.tabrightdefault);
        }
        else
        {
        	weightLb.setBackgroundResource(R.drawable.tableftdefault);
        	weightKg.setBackgroundResource(R.drawable.tabrightselected);        	
        }
        // weightUnits is a separate setting from initialWeightUnits, with its own pair of buttons
        // and default of lb.
        if ( Preferences.get(this,"weightUnits","lb").equals("lb"))
        {
        	weightUnitsLb.setBackgroundResource(R.drawable.tableftselected);
        	weightUnitsKg.setBackgroundResource(R.drawable.tabrightdefault);
        }
        else
        {
        	weightUnitsLb.setBackgroundResource(R.drawable.tableftdefault);
        	weightUnitsKg.setBackgroundResource(R.drawable.tabrightselected);        	
        }
        if ( Preferences.get(this,"lengthUnits","in").equals("in"))
        {
        	lengthUnitsIn.setBackgroundResource(R.drawable.tableftselected);
        	lengthUnitsCm.setBackgroundResource(R.drawable.tabrightdefault);
        	// Calling onClick directly applies the height row visibility for the stored unit; it
        	// also writes that same unit back.
        	onClick(lengthUnitsIn);
        }
        else
        {
        	lengthUnitsIn.setBackgroundResource(R.drawable.tableftdefault);
        	lengthUnitsCm.setBackgroundResource(R.drawable.tabrightselected);        	
        	onClick(lengthUnitsCm);
        }
    }
    
    /**
     * Writes the fields once more when the screen leaves the foreground, in addition to the
     * per-edit saves.
     */
    public void onPause()
    {
    	super.onPause();
    	// save data
    	save();
    }
    /**
     * Stores weight and centimeters as the raw field text and height as a single inch count;
     * skipped entirely while isLoading is set.
     */
    private void save()
    {
    	 if( !isLoading)
    	    {
    	    	Log.d("Measurements", "Saving Measurements");
    	    	Preferences.put(this, "initialWeight", initialWeight.getText().toString());
    	    	Preferences.put(this, "initialCentimeters", initialCentimeters.getText().toString());
    	    	
    	    	// save initial inches as only inches
    	        int feet =   Integer.parseInt("0"+initialFeet.getText().toString());
    	        // The "0" prefix lets an empty field parse as 0 and leaves digits unchanged ("5"
    	        // becomes "05", i.e. 5); feet 5 and inches 7 are stored as 67.
    	        int inches = Integer.parseInt("0"+initialInches.getText().toString());
    	        Preferences.put(this, "initialInches", String.valueOf( feet*12+inches));
    	    	Log.d("Measurements", "Saved initial Weight:"+initialWeight.getText().toString());
    	    	Log.d("Measurements", "Saved initial Centimeters:"+initialCentimeters.getText().toString());
    	    	Log.d("Measurements", "Saved initial Inches:"+(feet*12+inches));
       }

    }
    /**
     * Gives two adjacent buttons tab-style highlighting: touching either marks it selected and the
     * other default.
     */
    private void handleToggle( final Button firstButton, final Button secondButton )
    {
    	 firstButton.setOnTouchListener(new View.OnTouchListener(){
	        	public boolean onTouch(View v, MotionEvent event) 
	        	{
	        		// The background swap is posted to run after the current touch event;
	        		// returning false leaves the event to the button, so its click still reaches
	        		// onClick.
	        		firstButton.post( new Runnable(){public void run(){firstButton.setBackgroundResource(R.drawable.tableftselected);
	        		                                                   secondButton.setBackgroundResource(R.drawable.tabrightdefault);}});
	        		return false;
	        	}
	        });
	        secondButton.setOnTouchListener(new View.OnTouchListener(){
	        	public boolean onTouch(View v, MotionEvent event) 
	        	{
	        		secondButton.post( new Runnable(){public void run(){firstButton.setBackgroundResource(R.drawable.tableftdefault);
	        		                                                    secondButton.setBackgroundResource(R.drawable.tabrightselected);}});
	        		return false;
	        	}
	        });    	
    }
    /**
     * Compares v by reference with each button; a view matching none of them changes nothing.
     */
    public void onClick(View v) {
		if( v == weightLb )
			Preferences.put(this, "initialWeightUnits", "lb");
		if( v == weightKg )
			Preferences.put(this, "initialWeightUnits", "kg");
		if( v == weightUnitsLb )
			Preferences.put(this, "weightUnits", "lb");
		if( v == weightUnitsKg )
			Preferences.put(this, "weightUnits", "kg");
		// Only the length buttons also change the layout: inches shows the feet/inches row and
		// hides the centimeter row, and centimeters does the reverse.
		if( v == lengthUnitsIn )
		{
			Preferences.put(this, "lengthUnits", "in");
			
			// present initial inches
			height_in.setVisibility(View.VISIBLE);
			height_cm.setVisibility(View.GONE);
		}
		if( v == lengthUnitsCm )
		{
			Preferences.put(this, "lengthUnits", "cm");
			
			// present initial centimeters
			height_in.setVisibility(View.GONE);
			height_cm.setVisibility(View.VISIBLE);
		}
	}
}
