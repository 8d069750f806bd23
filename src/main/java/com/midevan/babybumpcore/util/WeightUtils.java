package com.midevan.babybumpcore.util;

import android.content.Context;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.model.BMICategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class WeightUtils {

	private static WeightUtils instance = null;
	private ArrayList<BMICategory> bmiCategories = null;

	/**
	 * Singleton
	 */
	public static synchronized WeightUtils getInstance() {
		if (instance == null) {
			instance = new WeightUtils();
			instance.init();		}
		return instance;
	}

	/**
	 * Initializes the BMI categories of this singleton
	 */
	protected void init() {
		this.bmiCategories = new ArrayList<BMICategory>();
		this.bmiCategories.add(new BMICategory(0.0f, 20.0f, 28.0f, 40.0f, 5.0f, 6.0f));
		this.bmiCategories.add(new BMICategory(20.0f, 25.0f, 25.0f, 32.0f, 3.0f, 5.0f));
		this.bmiCategories.add(new BMICategory(25.0f, 30.0f, 15.0f, 25.0f, 1.0f, 2.0f));
		this.bmiCategories.add(new BMICategory(30.0f, 999999.0f, 11.0f, 15.0f, 0.0f, 1.0f));
	}

	/**
	 * Get the user's BMI category, or null if weight or height is unknown
	 */
	public BMICategory getBMICategory(Context ctx) {
		//Convert prePregnancyWeight to lbs		
		String weightUnits = Preferences.get(ctx, "initialWeightUnits", "lb").toLowerCase(Locale.US);
		String heightUnits = Preferences.get(ctx, "lengthUnits", "in");
		float heightInches = 0;
		float weightPounds = 0;
		if (weightUnits.equals("lb")) {
			String str = Preferences.get(ctx, "initialWeight");
			if (str != null && str.length() > 0) {
				try {
					weightPounds = Float.parseFloat(str);
				}
				catch (Exception e) {
				}
			}
		} else {
			//Converting from kg to lbs
			String str = Preferences.get(ctx, "initialWeight");
			if (str != null && str.length() > 0) {
				try {
					weightPounds = WeightUtils.convertKgToLb(Float.parseFloat(str));
				}
				catch (Exception e) {
				}
			}
		}
		if (heightUnits.equals("in")) {
			String str = Preferences.get(ctx, "initialInches");
			if (str != null && str.length() > 0) {
				try {
					// The preference holds the inches past whole feet; the feet are in the
					// preferences table.
					heightInches = Float.parseFloat(str) + 12 * (float) DBManager.loadPrefs(ctx).getHeightFeet();
				}
				catch (Exception e) {
				}
			}
		} else {
			//Converting from cm
			String str = Preferences.get(ctx, "initialCentimeters");
			if (str != null && str.length() > 0) {
				try {
					heightInches = WeightUtils.convertCmToIn(Float.parseFloat(str));
				}
				catch (Exception e) {
				}
			}
		}
		BMICategory bmiCategory = null;
		if (heightInches > 0 && weightPounds > 0) {
			//Calculate the BMI (convert weight in lbs to metric)
			float bmi = ((weightPounds) / heightInches / heightInches) * 703.0f;
			bmiCategory = findBMICategoryForBMI(bmi);
		}
		return bmiCategory;
	}
	
	/**
	 * Used internally to find the BMICategory for a given BMI
	 */
	protected BMICategory findBMICategoryForBMI(float bmi) {
		BMICategory bmiCategory = null;
		Iterator<BMICategory> iterator = this.bmiCategories.iterator();
		while (iterator.hasNext()) {
			BMICategory bmiCat = iterator.next();
			if (bmi >= bmiCat.getBmiLow() && bmi < bmiCat.getBmiHigh()) {
				bmiCategory = bmiCat;
				break;
			}
		}
		return bmiCategory;
	}
	
	/**
	 * Static convenience method for converting kg to lb
	 */
	public static float convertKgToLb(float kilograms) {
		return kilograms * 2.20462250f;
	}

	/**
	 * Static convenience method for converting lb to kg
	 */
	public static float convertLbToKg(float pounds) {
		return pounds * 0.45359236f;
	}

	/**
	 * Static convenience method for converting cm to in
	 */
	public static float convertCmToIn(float cm) {
		return cm * 0.3937007874015748031496062992126f;
	}

	/**
	 * Static convenience method for converting in to cm
	 */
	public static float convertInToCm(float inches) {
		return inches * 2.54f;
	}

}
