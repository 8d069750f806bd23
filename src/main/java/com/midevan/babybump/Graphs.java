/*
 * Plots journal measurements as a week-by-value graph, switching between weight and waist and
 * between two units for each. Each switch method reads the journal days, builds points with the
 * week as x and the measurement as y, and hands them to the GraphView along with a graph type.
 * onClick then updates the background bitmap, the unit labels, `sel` and `graph.size`. initTxt
 * rewrites the heading from the stored pre-pregnancy values, `currentMode` and whether the graph
 * has real data. Returning from Measurements with request code 123 rebuilds the weight graph and
 * the text.
 */
package com.midevan.babybump;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.babybump.model.Day;
import com.midevan.babybump.util.Preferences;

import java.util.ArrayList;

public class Graphs extends BaseActivity implements OnClickListener {

	GraphView graph = null;
	Button weight = null;
	Button waist  = null;
	Button unit1 = null;
	Button unit2 = null;
	Handler h = null;
	TextView topText = null;
	Button prePregnancy = null;
	
	final static int MODE_WEIGHT = 0;
	final static int MODE_WAIST = 1;
	/**
	 * Read by initTxt to choose the heading text; set by every switch method.
	 */
	int currentMode = MODE_WEIGHT;
	/**
	 * Records which measure the lb/kg or in/cm buttons convert, so a unit click redraws the right
	 * series.
	 */
	private String sel = "weight";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.graphs);
        h = new Handler();
        
        graph = (GraphView)findViewById(R.id.graph);
        weight = (Button) findViewById(R.id.weight);
        waist =  (Button) findViewById(R.id.waist);
        unit1 = (Button) findViewById(R.id.unit1);
        unit2 = (Button) findViewById(R.id.unit2);
        topText = (TextView) findViewById(R.id.topText);
        prePregnancy = (Button) findViewById(R.id.prePregnancy);

        // This must run before initTxt, because initTxt reads `currentMode` and the graph's point
        // count.
        switchToWeight();
        handleToggle(weight,waist);
        handleToggle(unit1,unit2);
        graph.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.weight_lb);
        
        weight.setOnClickListener(this);
        waist.setOnClickListener(this);
        unit1.setOnClickListener(this);
        unit2.setOnClickListener(this);       
            
        initTxt();
    }
   
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Measurements may have changed the initial weight or height, so the weight graph in its
    	// current unit and the text are rebuilt.
    	if(requestCode == 123){
    		Log.d("Reloading data"," ");
    		if("kg".equals(graph.size)){
    			switchToWeightKg();
    		}else{
    			switchToWeight();
    		}
    		
    		// Rerun because the pre-pregnancy values decide whether the estimate text and the
    		// prePregnancy button are shown.
    		initTxt();
    	}
	}


	public void initTxt() {
    	
    	String iniW = Preferences.get(this, "initialWeight");
    	String iniI = Preferences.get(this, "initialInches");
    	String iniC = Preferences.get(this, "initialCentimeters");
    	
    	// The estimate needs a non-zero initial weight plus at least one height, in inches or
    	// centimetres.
    	boolean drawEstimate = true;
    	if(iniW.equals("0") || iniW.length() == 0){
    		drawEstimate = false;
    	}
    	
    	// A stored "0" counts as not entered, the same as an empty value.
    	if(iniI.equals("0")){
    		iniI = "";
    	}
    	if(iniC.equals("0")){
    		iniC = "";
    	}
    	if(iniI.length() == 0 && iniC.length() == 0){
    		drawEstimate = false;
    	}

    	String txt;
		// The prePregnancy button is shown only when the estimate can't be drawn, prompting the
		// user to enter those values.
		if(drawEstimate){    		
    		txt = "The weights that you entered in your journal are plotted below. " +
    		"The Estimated Weight Range shown is based on your pre-pregnancy weight and height.";
    		topText.setText(txt);  
    		prePregnancy.setVisibility(View.GONE);
    	}else{
    		txt = "The weights that you entered in your journal are plotted below.";
    		topText.setText(txt);
    		prePregnancy.setVisibility(View.VISIBLE);
		}
		

		// Waist mode overrides the weight text, and the button is hidden whatever the
		// pre-pregnancy values are.
		if(currentMode == MODE_WAIST){
			txt = "The waists that you entered in your journal are plotted below.   \n \n";
    		topText.setText(txt); 	
    		prePregnancy.setVisibility(View.GONE);
		}

		// Checked last, so the sample notice wins over both texts above.
		if(graph.getPointsNr() == 0 || graph.sampleData){
			if(currentMode == MODE_WAIST){
				txt = "You have not entered any waists in your journal.  The graph below is only a sample.";	
			}else{
				txt = "You have not entered any weights in your journal.  The graph below is only a sample.";
			}
			
			topText.setText(txt); 
		}
				
		// The listener is set again on every call; request code 123 is what onActivityResult
		// matches.
		prePregnancy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Graphs.this, Measurements.class);
				startActivityForResult(i, 123);
			}
			
		});
		
	}

	public void switchToWeight(){	

		currentMode = MODE_WEIGHT;

		ArrayList <Day> days = DBManager.getJournalDays(this, this);		
		ArrayList <Point> points = new ArrayList<Point>();
		
		// A sentinel meaning no week has been plotted yet, so the first non-zero day is always
		// added.
		int week = -1;
		
		//get initial weight
		try{
			// The pre-pregnancy weight becomes a point at week 0, truncated, so "150.7" plots as
			// 150. A parse failure is logged and the point is skipped.
			String  initialWeight = Preferences.get(this, "initialWeight", "0");
			
			float initialWeightFloat = Float.parseFloat(initialWeight);
			if(initialWeightFloat != 0){
				Point p = new Point();
				p.x = 0;
				p.y = (int)initialWeightFloat;
				points.add(p);
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "Could not get initial weight", e);
		}
		
		
		for(Day d: days){

			// Keeps the first non-zero value in each run of days with the same week. Weeks 5 (0),
			// 5 (140), 5 (141), 6 (142) give (5,140) and (6,142), because a zero leaves `week`
			// unchanged.
			if(week != d.week){
				Point p = new Point();
				p.x = d.week;
				p.y = (int) d.weight;
				if(p.y != 0){
					week = d.week;
					points.add(p);	
				}
			}
		}
		
		Log.d("POINTS NR",points.size()+" ");
		
		Point [] pnts = new Point[points.size()];
		for(int i=0; i<points.size(); i++){
			pnts[i] = points.get(i);
		}
		
		
		
		// Type 0 marks a weight series, and type 1 marks a waist series.
		graph.setGraphType(0);
		graph.setPoints(pnts);
		
		graph.invalidate();
		// Re-setting the same layout params requests a fresh layout pass for the view.
		graph.setLayoutParams(graph.getLayoutParams());
		graph.forceLayout();
		
	}
	
	public void switchToWaist(){	
		currentMode = MODE_WAIST;
		
		// There is no week-0 point here, since no pre-pregnancy waist is read.
		ArrayList <Day> days = DBManager.getJournalDays(this, this);		

		ArrayList <Point> points = new ArrayList<Point>();
		int week = -1;

		for(Day d: days){

			if(week != d.week){
				Point p = new Point();
				p.x = d.week;
				
				p.y = (int) d.waist;
				
				if(p.y != 0){
					Log.d("GR",p.x +" "+p.y);
					week = d.week;
					points.add(p);	
				}
				
			}
		}
		
		Point [] pnts = new Point[points.size()];
		for(int i=0; i<points.size(); i++){
			pnts[i] = points.get(i);
		}
		graph.setGraphType(1);
		graph.setPoints(pnts);
		
		graph.invalidate();
		graph.setLayoutParams(graph.getLayoutParams());
	}
	
	
	public void switchToWeightKg() {	
		
		currentMode = MODE_WEIGHT;

		ArrayList <Day> days = DBManager.getJournalDays(this, this);		

		ArrayList <Point> points = new ArrayList<Point>();
		
		Log.d("DAYS NR", days.size()+" ");
		
		//get initial weight
		try{
			String  initialWeight = Preferences.get(this, "initialWeight", "0");
			
			float initialWeightFloat = Float.parseFloat(initialWeight);
			if(initialWeightFloat != 0){
				Point p = new Point();
				p.x = 0;
				// The initial weight is converted only when its stored unit is "lb", which is also
				// the default. For example, 150 lb gives 67.5, which truncates to 67.
				if (Preferences.get(this, "initialWeightUnits", "lb").equals("lb"))
					p.y = (int)(initialWeightFloat*0.45);  //convert to Kg
				else
					p.y = (int)initialWeightFloat;
				points.add(p);
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "Could not get initial weight", e);
		}
		
		int week = -1;
		for(Day d: days){

			if(week != d.week){
				Point p = new Point();
				p.x = d.week;
				// Journal weights are always treated as pounds. 141.2 gives 63.54, which becomes
				// 63, and anything under about 2.23 lb truncates to 0 and is dropped.
				p.y = (int) (d.weight*0.45);  //convert to Kg
				if(p.y != 0){
					week = d.week;
					points.add(p);	
				}				
			}
		}
		
		Log.d("POINTS NR",points.size()+" ");
		
		Point [] pnts = new Point[points.size()];
		for(int i=0; i<points.size(); i++){
			pnts[i] = points.get(i);
		}
		
		graph.setGraphType(0);
		graph.setPoints(pnts);
		
		graph.invalidate();
		graph.setLayoutParams(graph.getLayoutParams());
		graph.forceLayout();
		
	}
	
public void switchToWaistCm(){	
		
		currentMode = MODE_WAIST;
		
		ArrayList <Day> days = DBManager.getJournalDays(this, this);		

		ArrayList <Point> points = new ArrayList<Point>();
		int week = -1;

		for(Day d: days){

			if(week != d.week){
				Point p = new Point();
				p.x = d.week;
				
				// For example, 30.5 in gives 77.47, which truncates to 77 cm.
				p.y = (int) (d.waist*2.54);//convert to centimeters
				
				if(p.y != 0){
					Log.d("GR",p.x +" "+p.y);
					week = d.week;
					points.add(p);	
				}
				
			}
		}
		
		Point [] pnts = new Point[points.size()];
		for(int i=0; i<points.size(); i++){
			pnts[i] = points.get(i);
		}
		
		graph.setGraphType(1);
		graph.setPoints(pnts);
		
		graph.invalidate();
		graph.setLayoutParams(graph.getLayoutParams());
	}
	
	public void onClick(View v) {
		if(v == weight){
			graph.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.weight_lb);
			unit1.setText("lb");
			unit2.setText("kg");
			// A synthetic ACTION_DOWN fires unit1's touch listener from handleToggle, so the
			// highlight returns to the first unit, matching the lb or in graph drawn next.
			unit1.dispatchTouchEvent(MotionEvent.obtain(1L, 1L, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 1));
			switchToWeight();
			sel = "weight";
			// `graph.unit` and `graph.size` are set after the switch call, and `graph.size` is
			// what onActivityResult checks.
			graph.unit = "Weight";
			graph.size = "lb";
		}
		if(v == waist){
			graph.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.waist_in);
			unit1.setText("in");
			unit2.setText("cm");
			unit1.dispatchTouchEvent(MotionEvent.obtain(1L, 1L, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 1));
			switchToWaist();
			sel = "waist";
			graph.unit = "Waist";
			graph.size = "in";
		}
		
		// `sel` decides which series a unit click redraws, since both measures share these two
		// buttons.
		if(v == unit1){
			if(sel.equals("weight")){
				switchToWeight();
				graph.size = "lb";
			}else{
				switchToWaist();
				graph.size = "in";
			}
		}
		
		if(v == unit2){
			if(sel.equals("weight")){
				switchToWeightKg();
				graph.size = "kg";
			}else{
				switchToWaistCm();
				graph.size = "cm";
			}
		}
		
		// The background is picked from unit2's current label, which the weight and waist branches
		// set to "kg" or "cm".
		if(v == unit2){
			if(unit2.getText().toString().trim().equals("cm")){
				graph.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.waist_cm);
			}
			
			if(unit2.getText().toString().trim().equals("kg")){
				graph.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.weight_kg);
			}
		}
		
		// Runs after the switch so the text matches the new mode and point count.
		initTxt();	
		
		graph.invalidate();
	}
	
	/**
	 * Touch, not click, drives the tab highlight. `b1` takes the left tab images and `b2` the
	 * right ones.
	 */
	private void handleToggle(final Button b1, final Button b2){
		b1.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The background swap is posted to the handler, so it runs after the current touch
				// event is handled.
				h.post(new Runnable(){						
					public void run(){
						b1.setBackgroundResource(R.drawable.tableftselected);
						b2.setBackgroundResource(R.drawable.tabrightdefault);
					}
				});
				// Returning false leaves the event unconsumed, so the button's click listener
				// still runs.
				return false;
			}
		});
		
		b2.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				h.post(new Runnable(){						
					public void run(){
						b1.setBackgroundResource(R.drawable.tableftdefault);
						b2.setBackgroundResource(R.drawable.tabrightselected);
					}
				});
				return false;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 50 is the value that onOptionsItemSelected matches to open Settings.
		menu.add(Menu.NONE, 50, Menu.NONE, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case 50 :
				Intent settingsIntent = new Intent(this, Settings.class);
	        	startActivity(settingsIntent);
	        	break;
		}
		// False is returned even after Settings has been started.
		return false;
	}
}
