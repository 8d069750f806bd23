/*
 * Draws the journal's weight or waist history as a chart and keeps the chosen chart type and unit
 * in preferences, so the choice survives the app being killed. Each menu handler stores a choice,
 * then calls setInitialButtonSelections, which reads both preferences back and runs one of four
 * switchTo methods. Each switchTo method sets currentMode, turns the journal days into one point
 * per week, and loads them into the graph view. initTxt then picks the caption from currentMode
 * and the loaded points, so it must run after the switchTo call.
 */
package com.midevan.babybumpcore;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.babybumpcore.activity.settings.Measurements;
import com.midevan.babybumpcore.model.Day;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.babybumpcore.util.WeightUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Graphs extends BabyBumpBaseActivity {
	
	GraphView mGraphView;
	Handler mHandler;
	TextView mTopTextView;
	Button mPrePregnancyButton;
	/**
	 * Written only by the switchTo methods and read by initTxt to choose between weight and waist
	 * captions.
	 */
	int currentMode = 0;
	final static int MODE_WEIGHT = 0;
	final static int MODE_WAIST = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graphs);
        setTitle(R.string.charts);

        // The views must be looked up before setInitialButtonSelections runs, because it writes
        // the bitmap, unit and points straight into mGraphView.
        mHandler = new Handler();
        mGraphView = (GraphView)findViewById(R.id.graph);
        mTopTextView = (TextView)findViewById(R.id.topText);
        mPrePregnancyButton = (Button)findViewById(R.id.prePregnancy);
        
        setInitialButtonSelections();
    }
    
    // ===========================================================
	// Options menu
	// ===========================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       	
    	// Attempt to pull value that we set last time to restore nicely through app kill
    	String weightOrWaist = Preferences.get(this, "lastSelectedGraphWeightOrWaist");
    	String leftOrRightUnits = Preferences.get(this, "lastSelectedGraphUnitsLeftOrRight");
    	
    	MenuInflater inflater = getMenuInflater();
    	
    	inflater.inflate(R.menu.graph_actions, menu);
    	
    	// Both unit items are in the inflated menu. Only the one for the current chart type is
    	// left visible, so a single "Units" entry appears at a time.
    	MenuItem chartTypeMenuItem = menu.findItem(R.id.chart_type);
    	MenuItem weightUnitsMenuItem = menu.findItem(R.id.weight_units);
    	MenuItem waistUnitsMenuItem = menu.findItem(R.id.waist_units);
    	
    	// Set latest as defaults
    	if(weightOrWaist != null && weightOrWaist.equals("waist")) {
    		
    		// Set top level option
    		chartTypeMenuItem.setTitle(getString(R.string.type) + ": " + getString(R.string.waist));
    		
    		// Show only the units item matching the chart type
    		waistUnitsMenuItem.setVisible(true);
    		weightUnitsMenuItem.setVisible(false);
    		
    		// Set subtitle
    		if(leftOrRightUnits != null && leftOrRightUnits.equals("right")) {
    			// Only the exact value "right" selects centimetres. Null, unset or any other value
    			// falls back to inches, matching setInitialButtonSelections.
    			waistUnitsMenuItem.setTitle(getString(R.string.units) + ": " + getString(R.string.unit_cm));
    		} else {
    			waistUnitsMenuItem.setTitle(getString(R.string.units) + ": " + getString(R.string.unit_in));
    		}
    		
    	} else {
    		
    		// Set top level option
    		chartTypeMenuItem.setTitle(getString(R.string.type) + ": " + getString(R.string.weight));
    		
    		// Show only the units item matching the chart type
    		weightUnitsMenuItem.setVisible(true);
    		waistUnitsMenuItem.setVisible(false);
    		
    		// Set subtitle
    		if(leftOrRightUnits != null && leftOrRightUnits.equals("right")) {
    			weightUnitsMenuItem.setTitle(getString(R.string.units) + ": " + getString(R.string.unit_kg));
    		} else {
    			weightUnitsMenuItem.setTitle(getString(R.string.units) + ": " + getString(R.string.unit_lb));
    		}
    	}
    	
        // This method runs again after each supportInvalidateOptionsMenu call in the pick
        // handlers, which keeps the menu titles in step with the stored choice.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// 123 is the request code the pre-pregnancy button uses to open Measurements. Coming back
		// reloads the chart so a newly entered weight or height is reflected.
		if(requestCode==123) {
			setInitialButtonSelections();
		}
	}
    
    /**
     * Show weight chart
     * @param item
     */
    public void onWeightPicked(MenuItem item) {
    	// The preference must be written before setInitialButtonSelections, which reads it back
    	// rather than taking the choice as an argument.
    	Preferences.put(this, "lastSelectedGraphWeightOrWaist", "weight");
	    setInitialButtonSelections();	
	    supportInvalidateOptionsMenu();  
    }
    
    /**
     * Show waist chart
     * @param item
     */
    public void onWaistPicked(MenuItem item) {
    	Preferences.put(this, "lastSelectedGraphWeightOrWaist", "waist");
	    setInitialButtonSelections();
	    supportInvalidateOptionsMenu();
    }
    
    /**
     * Show left units (lb or in)
     * @param item
     */
    public void onLbPicked(MenuItem item) {
    	// The lb and in handlers both store "left", and the kg and cm handlers both store "right".
    	// The unit is therefore one shared side, read against whichever chart type is stored.
    	Preferences.put(this, "lastSelectedGraphUnitsLeftOrRight", "left");
	    setInitialButtonSelections();
	    supportInvalidateOptionsMenu();
    }
    
    /**
     * Show right units (kg or cm)
     * @param item
     */
    public void onKgPicked(MenuItem item) {
    	Preferences.put(this, "lastSelectedGraphUnitsLeftOrRight", "right");
	    setInitialButtonSelections();
	    supportInvalidateOptionsMenu();
    }
    
    /**
     * Show left units (lb or in)
     * @param item
     */
    public void onInPicked(MenuItem item) {
    	Preferences.put(this, "lastSelectedGraphUnitsLeftOrRight", "left");
	    setInitialButtonSelections();
	    supportInvalidateOptionsMenu();
    }
    
    /**
     * Show right units (kg or cm)
     * @param item
     */
    public void onCmPicked(MenuItem item) {
    	Preferences.put(this, "lastSelectedGraphUnitsLeftOrRight", "right");
	    setInitialButtonSelections();
	    supportInvalidateOptionsMenu();
    }
    
    
	// ===========================================================
	// Get the view ready to display the chart
	// ===========================================================
    
    /**
	 * Load the data, background and units for the stored
	 * chart type and units selection.
	 */
	protected void setInitialButtonSelections() {

		// Attempt to pull value that we set last time to restore nicely through app kill
		String weightOrWaist = Preferences.get(this, "lastSelectedGraphWeightOrWaist");
		String leftOrRightUnits = Preferences.get(this, "lastSelectedGraphUnitsLeftOrRight");
		
		// Anything other than "waist", including an unset preference, shows the weight chart.
		if(weightOrWaist != null && weightOrWaist.equals("waist")) {
			mGraphView.friendlyGraphType = "Waist";
			if(leftOrRightUnits != null && leftOrRightUnits.equals("right")) {
				switchToWaistCm();
				mGraphView.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.waist_cm);
				mGraphView.size = "cm";
			} else {
				switchToWaistIn();
				mGraphView.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.waist_in);
				mGraphView.size = "in";
			}
		} else {
			mGraphView.friendlyGraphType = "Weight";
			if(leftOrRightUnits != null && leftOrRightUnits.equals("right")) {
				switchToWeightKg();
				mGraphView.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weight_kg);
				mGraphView.size = "kg";
			} else {
				switchToWeightLb();
				mGraphView.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weight_lb);
				mGraphView.size = "lb";
			}
		}

		// Must follow the switchTo call, since initTxt reads currentMode and the point count that
		// call has just set.
		initTxt();
		mGraphView.invalidate(); 
		mGraphView.setLayoutParams(mGraphView.getLayoutParams());	
	}
	
    public void initTxt() {

        String iniW = Preferences.get(this,"initialWeight");
        String iniI = Preferences.get(this,"initialInches");
        String iniC = Preferences.get(this,"initialCentimeters");

        boolean drawEstimate = true;
        // "0" (or "0.0", as the preferences table writes it back) and empty both mean no
        // pre-pregnancy weight was entered; either one drops the estimate text and shows the
        // button instead.
        if(iniW.matches("0(\\.0)?") || iniW.length()==0)
            drawEstimate = false;

        // A stored "0" height counts as blank, so the estimate needs a non-zero height in feet and
        // inches or centimetres.
        if(iniI.matches("0(\\.0)?") && DBManager.loadPrefs(this).getHeightFeet() == 0)
            iniI = "";
        if(iniC.matches("0(\\.0)?"))
            iniC = "";
        if(iniI.length()==0 && iniC.length()==0)
            drawEstimate = false;

		String txt;
        // When there is a usable pre-pregnancy weight and height, the estimate caption replaces
        // the prompt button. Otherwise the button stays visible so the user can enter them.
        if(drawEstimate) {
			txt = "The weights that you entered in your journal are plotted below. The Estimated Weight Range shown is based on your pre-pregnancy weight and height.";
			mTopTextView.setText(txt);
			mPrePregnancyButton.setVisibility(View.GONE);
		} else {
			String plainTxt = "The weights that you entered in your journal are plotted below.";
			mTopTextView.setText(plainTxt);
			mPrePregnancyButton.setVisibility(View.VISIBLE);

		}
		
		// The waist caption overrides either weight caption. The button is hidden because the
		// estimate applies only to weight.
		if(currentMode == MODE_WAIST) {
			txt = "The waists that you entered in your journal are plotted below.   \n \n";
			mTopTextView.setText(txt);
			mPrePregnancyButton.setVisibility(View.GONE);
		}
		
		// The empty or sample-data caption is checked last, so it overrides the captions set above
		// but leaves the button visibility as already decided.
		if(mGraphView.getPointsNr() == 0 || mGraphView.isShowingSampleData) {
			if (currentMode == MODE_WAIST) {
                mTopTextView.setText("You have not entered any waists in your journal.  The graph below is only a sample.");
            } else {
                mTopTextView.setText("You have not entered any weights in your journal.  The graph below is only a sample.");
            }
		}

		// A new listener replaces the old one on every reload. Its request code 123 is the one
		// onActivityResult checks.
		mPrePregnancyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Graphs.this, Measurements.class);
				startActivityForResult(i, 123);
			}
		});
	}

    public void switchToWeightLb() {
		currentMode = MODE_WEIGHT;
		
		ArrayList<Day> days = DBManager.getJournalDays(this);
		ArrayList<Point> points = new ArrayList<Point>();
		// Week of the last point added. -1 lets the first day of any week, including week 0, pass
		// the check.
		int week = -1;
		Point p;
		
		// Add the initial weight
		try {
	        // The default "0" makes a missing value mean "no initial weight" instead of failing to
	        // parse.
	        String initialWeight = Preferences.get(this,"initialWeight","0");
			String initialWeightUnits = Preferences.get(this,"initialWeightUnits");

			// A non-numeric stored value throws here. The catch logs it and skips only the week-0
			// point, and the journal points are still plotted.
			float initialWeightFloat = Float.parseFloat(initialWeight);
			
			// The pre-pregnancy weight is plotted at x = 0. Units of "kg" or "Kg" are converted,
			// and any other value, including null, is taken as pounds.
			if(initialWeightFloat != 0) {
				p = new Point();
				p.x = 0;
				
				if(initialWeightUnits != null  && (initialWeightUnits.equals("kg") || initialWeightUnits.equals("Kg")) )  {
					// The int cast truncates, so a converted value such as 132.3 plots as 132.
					p.y = (int) WeightUtils.convertKgToLb(initialWeightFloat);
				} else {
					p.y = (int) initialWeightFloat;
				}
				points.add(p);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(),"Could not get initial weight",e);
		}
		
		// Add the rest, one point per week
		for(Day d : days) {
			// Only the first non-zero reading per week becomes a point. For weeks [5, 5, 6] with
			// weights [0, 150, 152], the first week-5 day is skipped, and week stays -1 because y
			// is 0. The second week-5 day adds 150, and week 6 adds 152.
			if(week != d.week) {
				p = new Point();
				p.x = d.week;
				if(d.weightUnits != null && ( d.weightUnits.equals("kg") || d.weightUnits.equals("Kg") ) ) {
					p.y = (int) WeightUtils.convertKgToLb((float) d.weight);
				} else {
					p.y = (int)d.weight;
				}
				// A zero reading leaves week unchanged, so a later day in the same week can still
				// supply that week's point.
				if(p.y != 0) {

					week = d.week;
					points.add(p);
				}
			}
		}
		Log.d("POINTS NR", points.size() + " ");
		// setPoints takes an array, so the list is copied into one of the same length and order.
		Point pnts[] = new Point[points.size()];
		for(int i =0; i<points.size(); i++) {
			pnts[i] = points.get(i);
		}
		// Weight charts use 0 here and waist charts use 1.
		mGraphView.setGraphType(0);
		mGraphView.setPoints(pnts);

		mGraphView.invalidate();
		mGraphView.setLayoutParams(mGraphView.getLayoutParams());	
		mGraphView.forceLayout();
	}
    
    public void switchToWaistIn() {
		currentMode = MODE_WAIST;
		
		ArrayList<Day> days = DBManager.getJournalDays(this);
		ArrayList<Point> points = new ArrayList<Point>();
		int week = -1;
		for(Day d : days) {
			if(week != d.week) {
				Point p = new Point();
				p.x = d.week;
				// Only "cm" or "Cm" is converted to inches. Null or any other unit is plotted as
				// stored.
				if(d.waistUnits != null && (d.waistUnits.equals("cm") || d.waistUnits.equals("Cm"))) {
					p.y = (int) WeightUtils.convertCmToIn((float) d.waist);
				} else {
					p.y = (int)d.waist;
				}
				// The same per-week rule as the weight charts applies: a zero waist is skipped and
				// does not claim its week.
				if(p.y != 0) {
					Log.d("GR", p.x + " " + p.y);
					week = d.week;
					points.add(p);
				}
			}
		}
		Point pnts[] = new Point[points.size()];
		for(int i =0; i<points.size(); i++) {
			pnts[i] = points.get(i);
		}
		mGraphView.setGraphType(1);
		mGraphView.setPoints(pnts);
		mGraphView.invalidate();
		mGraphView.setLayoutParams(mGraphView.getLayoutParams());		
	}
	
	 public void switchToWeightKg() {
		currentMode = MODE_WEIGHT;
		
		ArrayList<Day> days = DBManager.getJournalDays(this);
		ArrayList<Point> points = new ArrayList<Point>();
		Log.d("DAYS NR", days.size() + " ");
		Point p;
		
		// Add the initial weight
		try {
	        String initialWeight = Preferences.get(this,"initialWeight","0");
			// The default "lb" applies when no unit is stored, and toLowerCase makes the check
			// below insensitive to case.
			String initialWeightUnits = Preferences.get(this,"initialWeightUnits","lb").toLowerCase(Locale.US);

			float initialWeightFloat = Float.parseFloat(initialWeight);
			
			if(initialWeightFloat != 0) {
				p = new Point();
				p.x = 0;
				
				// Pounds are converted to kilograms. Any other stored unit is plotted as the raw
				// number.
				if(initialWeightUnits != null  && (initialWeightUnits.equals("Lb") || initialWeightUnits.equals("lb")) ) {
                    p.y = (int) WeightUtils.convertLbToKg(initialWeightFloat);
                } else {
					p.y = (int) initialWeightFloat;
				}
				points.add(p);
			}
		} catch (Exception e) {
		    Log.e(this.getClass().getName(),"Could not get initial weight",e);
		}
		
		int week = -1;
		for(Day d : days) {
			if(week != d.week) {
				p = new Point();
				p.x = d.week;
				// This check is the inverse of the pound chart's. Only a non-null unit that is not
				// "lb" or "Lb" is taken as kilograms. A null unit is treated as pounds and
				// converted.
				if(d.weightUnits != null && ( !d.weightUnits.equals("lb") && !d.weightUnits.equals("Lb") ) ) {
					p.y = (int)(d.weight);
				} else {
					p.y = (int)WeightUtils.convertLbToKg((float) d.weight);
				}
				if(p.y != 0) {
					week = d.week;
					points.add(p);
				}
			}
		}
		Log.d("POINTS NR", points.size() + " ");
		Point pnts[] = new Point[points.size()];
		for(int i =0; i<points.size(); i++) {
			pnts[i] = points.get(i);
		}
		// The layout request and forceLayout repeat the steps of switchToWeightLb, so both weight
		// charts refresh the view the same way.
		mGraphView.setGraphType(0);
		mGraphView.setPoints(pnts);

		mGraphView.invalidate();
		mGraphView.setLayoutParams(mGraphView.getLayoutParams());	
		mGraphView.forceLayout();
	}
	 
	 public void switchToWaistCm() {
			currentMode = MODE_WAIST;
			
			ArrayList<Day> days = DBManager.getJournalDays(this);
			ArrayList<Point> points = new ArrayList<Point>();
			int week = -1;
			for(Day d : days) {
				if(week != d.week) {
					Point p = new Point();
					p.x = d.week;
					// Only "in" or "In" is converted to centimetres. Null or any other unit is
					// plotted as stored.
					if(d.waistUnits != null && (d.waistUnits.equals("in") || d.waistUnits.equals("In"))) {
						p.y = (int) WeightUtils.convertInToCm((float) d.waist);
					} else {
						p.y = (int)d.waist;
					}
					if(p.y != 0) {
						Log.d("GR", p.x + " " + p.y);
						week = d.week;
						points.add(p);
					}
				}
			}
			Point pnts[] = new Point[points.size()];
			for(int i =0; i<points.size(); i++) {
				pnts[i] = points.get(i);
			}
			// Unlike the weight charts, this method does not call forceLayout, so only invalidate
			// and the layout-params request refresh the view.
			mGraphView.setGraphType(1);
			mGraphView.setPoints(pnts);
			mGraphView.invalidate();
			mGraphView.setLayoutParams(mGraphView.getLayoutParams());		
		}
}
