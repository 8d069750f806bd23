/*
 * Settings screen that edits the pre-pregnancy weight, the height and the unit choices stored in
 * Prefs. Every change in one of the four number fields calls save(), which reloads Prefs, parses
 * all four fields and writes the result back. Each unit button click loads Prefs, changes one unit
 * and writes it at once. The isLoading flag keeps save() from running while onCreate fills the
 * fields from stored values, and the length unit decides whether the centimetre block or the
 * feet-and-inches height block is visible.
 */
package com.midevan.babybumpcore.activity.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.community.util.ViewUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * 
 * Settings screen for weight and height measurements and their units
 * 
 */
public class Measurements extends BabyBumpBaseActivity implements OnClickListener{

	private static final String TAG = "Measurements";

	EditText initialCentimeters;
	EditText initialFeet;
	EditText initialInches;
	EditText initialWeight;
	/**
	 * True only while onCreate writes stored values into the text fields, so that their watchers
	 * skip saving.
	 */
	boolean isLoading;
	RadioButton lengthUnitsCm;
	RadioButton lengthUnitsIn;
	TextView title;
	/**
	 * weightKg and weightLb choose the pre-pregnancy weight units; weightUnitsKg and weightUnitsLb
	 * below choose the general weight units, which are stored separately.
	 */
	RadioButton weightKg;
	RadioButton weightLb;
	RadioButton weightUnitsKg;
	RadioButton weightUnitsLb;

	/**
	 * Containers for the centimetre input and the feet/inches input; onClick shows exactly one of
	 * them.
	 */
	View height_cm;
	View height_in;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_measurements);

		this.setTitle(R.string.measurements);

		title = (TextView) findViewById(R.id.title);
		initialWeight = (EditText) findViewById(R.id.initialWeight);
		weightLb = (RadioButton) findViewById(R.id.weightLb);
		weightKg = (RadioButton) findViewById(R.id.weightKg);
		initialCentimeters = (EditText) findViewById(R.id.initialCentimeters);

		weightUnitsLb = (RadioButton) findViewById(R.id.weightUnitsLb);
		weightUnitsKg = (RadioButton) findViewById(R.id.weightUnitsKg);

		lengthUnitsIn = (RadioButton) findViewById(R.id.lengthUnitsIn);
		lengthUnitsCm = (RadioButton) findViewById(R.id.lengthUnitsCm);

		height_cm = findViewById(R.id.height_cm);
		height_in = findViewById(R.id.height_in);
		
		initialFeet = (EditText) findViewById(R.id.initialFeet);
		initialInches = (EditText) findViewById(R.id.initialInches);

		weightLb.setOnClickListener(this);
		weightKg.setOnClickListener(this);
		weightUnitsLb.setOnClickListener(this);
		weightUnitsKg.setOnClickListener(this);
		lengthUnitsIn.setOnClickListener(this);
		lengthUnitsCm.setOnClickListener(this);
		
        SegmentedGroup weightSegmentedGroup = (SegmentedGroup)findViewById(R.id.weightSegmentedGroup);
        weightSegmentedGroup.setTintColor(ViewUtils.colorFromThemeAttribute(this, R.attr.actionBarBackground));
        SegmentedGroup weightUnitsSegmentedGroup = (SegmentedGroup)findViewById(R.id.weightUnitsSegmentedGroup);
        weightUnitsSegmentedGroup.setTintColor(ViewUtils.colorFromThemeAttribute(this, R.attr.actionBarBackground));
        SegmentedGroup lengthUnitsSegmentedGroup = (SegmentedGroup)findViewById(R.id.lengthUnitsSegmentedGroup);
        lengthUnitsSegmentedGroup.setTintColor(ViewUtils.colorFromThemeAttribute(this, R.attr.actionBarBackground));
		
		//
		//
		// Watch for changes in height/weight fields
		//
		//

		initialWeight.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Saves on every change, so each character typed reloads Prefs and rewrites it.
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				save();
			}
		});

		initialCentimeters.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				save();
			}
		});

		//
		//
		// FEET AND INCHES
		//
		//

		initialFeet.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				save();
			}
		});

		initialInches.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				save();
			}
		});

		Prefs prefs = DBManager.loadPrefs(this);

		// Without this flag, each setText below would fire its watcher and call save() while later
		// fields were not yet filled from Prefs.
		isLoading = true;

		initialWeight.setText(prefs.getPrePregnancyWeight() + "");
		initialCentimeters.setText(prefs.getHeightCentimeters() + "");
		initialFeet.setText(prefs.getHeightFeet() + "");
		initialInches.setText(prefs.getHeightInches() + "");

		isLoading = false;

		// Any stored value other than "Lb" falls through to Kg; the length unit below likewise
		// treats anything but "in" as cm.
		if (prefs.getPrePregnancyWeightUnits().equals("Lb")) {
			weightLb.setChecked(true);
		}
		else {
			weightKg.setChecked(true);
		}

		if (prefs.getWeightUnits().equals("Lb")) {
			weightUnitsLb.setChecked(true);
		}
		else {
			weightUnitsKg.setChecked(true);
		}

		if (prefs.getLengthUnits().equals("in")) {
			lengthUnitsIn.setChecked(true);
			// setChecked does not fire click listeners, so onClick is called directly to show the
			// matching height block; it also writes the same unit back to Prefs.
			onClick(lengthUnitsIn);
		}
		else {
			lengthUnitsCm.setChecked(true);
			onClick(lengthUnitsCm);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// Saves the fields once more as the screen leaves the foreground.
		this.save();
	}

	private void save() {

		// Prefs is reloaded on each call, so unit changes made in onClick are kept when the fields
		// are written back.
		if (!isLoading) {
			Prefs prefs = DBManager.loadPrefs(this);

			// A parse failure shows an error dialog and leaves that stored value unchanged, but
			// the other fields are still parsed and saved.
			try {
				prefs.setPrePregnancyWeight(Double.parseDouble(initialWeight.getText().toString().trim()));
			}
			catch (NumberFormatException nfe) {
				new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.enter_valid_weight).create().show();
			}

			try {
				prefs.setHeightCentimeters(Double.parseDouble(initialCentimeters.getText().toString().trim()));
			}
			catch (NumberFormatException nfe) {
				new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.enter_valid_height).create().show();
			}

			// Feet and inches share one try block: with feet "5" and inches "x", feet 5 is stored
			// before the inches parse throws, so only the inches keep their old value.
			try {
				prefs.setHeightFeet(Double.parseDouble(initialFeet.getText().toString().trim()));
				prefs.setHeightInches(Double.parseDouble(initialInches.getText().toString().trim()));
			}
			catch (NumberFormatException nfe) {
				new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.enter_valid_height).create().show();
			}
			
			// Prefs is written even when some fields failed to parse, so those fields keep their
			// last good value.
			DBManager.updatePrefs(this, prefs);
		}
	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity; each branch reloads Prefs, changes one unit and writes it
		// straight back.
		if (v == weightLb) {
			Prefs prefs = DBManager.loadPrefs(this);
			prefs.setPrePregnancyWeightUnits("Lb");
			DBManager.updatePrefs(this, prefs);		}

		if (v == weightKg) {
			Prefs prefs = DBManager.loadPrefs(this);
			prefs.setPrePregnancyWeightUnits("Kg");
			DBManager.updatePrefs(this, prefs);		}

		if (v == weightUnitsLb) {
			Prefs prefs = DBManager.loadPrefs(this);
			prefs.setWeightUnits("Lb");
			DBManager.updatePrefs(this, prefs);		}

		if (v == weightUnitsKg) {
			Prefs prefs = DBManager.loadPrefs(this);
			prefs.setWeightUnits("Kg");
			DBManager.updatePrefs(this, prefs);		}

		// The two length-unit branches also switch which height block is visible; no other code
		// here sets that visibility.
		if (v == lengthUnitsIn) {
			Prefs prefs = DBManager.loadPrefs(this);
			prefs.setLengthUnits("in");
			DBManager.updatePrefs(this, prefs);		
			height_in.setVisibility(View.VISIBLE);
			height_cm.setVisibility(View.GONE);
		}

		if (v == lengthUnitsCm) {
			Prefs prefs = DBManager.loadPrefs(this);
			prefs.setLengthUnits("cm");
			DBManager.updatePrefs(this, prefs);		
			height_in.setVisibility(View.GONE);
			height_cm.setVisibility(View.VISIBLE);
		}
	
	}
}
