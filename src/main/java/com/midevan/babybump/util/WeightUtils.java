/*
 * Computes body mass index from the stored starting weight and height and maps it onto a fixed
 * list of BMICategory objects held by a lazily built singleton. Weight is converted to pounds and
 * height to inches first, so one imperial formula serves both unit systems.
 */
package com.midevan.babybump.util;

import android.content.Context;

import com.midevan.babybump.model.BMICategory;

import java.util.ArrayList;

public class WeightUtils {

	private static WeightUtils instance = null;
	private ArrayList<BMICategory> bmiCategories = null;
	
	/**
	 * The first call builds the instance and fills the category list; later calls return that same
	 * object.
	 */
	public static WeightUtils getInstance(){
		if (instance == null) {
			instance = new WeightUtils();
			instance.init();
		}
		return instance;
	}
	
	protected void init(){
		bmiCategories = new ArrayList<BMICategory>();
		bmiCategories.add(new BMICategory(0, 20, 28, 40,5,6));
		bmiCategories.add(new BMICategory(20, 25, 25, 32,3,5));
		bmiCategories.add(new BMICategory(25, 30, 15, 25,1,2));
		bmiCategories.add(new BMICategory(30, 999999, 11, 15,0,1));
	}
	
	public BMICategory getBMICategory(Context ctx){
		// Weight units come from INITIAL_WEIGHT_UNITS and length units from LENGTH_UNITS. Any
		// value other than lb or in is treated as kilograms or centimeters.
		String wtUnits = Preferences.get(ctx,Preferences.INITIAL_WEIGHT_UNITS,"lb");
		String hUnits = Preferences.get(ctx,Preferences.LENGTH_UNITS,"in");
		
		float heightInInches = 0;
		float startingWeightInLbs = 0;
		if (wtUnits.equals("lb")){
			String tmp = Preferences.get(ctx,Preferences.INITIAL_WEIGHT);
			if (tmp!=null && tmp.length()>0){
				startingWeightInLbs = Float.parseFloat(tmp);	
			}
		}else{
			String tmp = Preferences.get(ctx,Preferences.INITIAL_WEIGHT);
			if (tmp!=null && tmp.length()>0){
				startingWeightInLbs = convertKgToLb(Float.parseFloat(tmp));	
			}
		}
		if (hUnits.equals("in")){
			String tmp = Preferences.get(ctx,Preferences.HEIGHT_INCHES);
			if (tmp!=null && tmp.length()>0){
				heightInInches = Float.parseFloat(tmp);	
			}
		}else{
			String tmp = Preferences.get(ctx,Preferences.HEIGHT_CENTIMETERS);
			if (tmp!=null && tmp.length()>0){
				heightInInches = convertCmToIn(Float.parseFloat(tmp));	
			}
		}
		
		// For example, 140 lb at 64 in gives 140 / 64 / 64 * 703 ≈ 24.03. A missing or zero height
		// or weight returns null instead of dividing.
		if(heightInInches>0 && startingWeightInLbs>0){
			// XXX - Do we have to worry about pregnancies weights being higher than allowed for 
			//  non-pregnant BMI values?
			float bmi = (startingWeightInLbs / heightInInches / heightInInches) * 703;
			return 	findBMICategoryForBMI(bmi);
		}else{
			return null;
		}
	}
	
	protected BMICategory findBMICategoryForBMI( float bmi ){
		for(BMICategory category : bmiCategories){
			// Ranges are half-open: low is inclusive and high exclusive. A BMI that matches no
			// range gives null.
			if (bmi >= category.getBmiLow() && bmi < category.getBmiHigh()){
				return category;
			}
		}
		return null;
	}
	
	public float convertKgToLb(float kg){
		// For example, 70 kg becomes about 154.32 lb.
		return kg * 2.2046225f;
	}
	
	public float convertCmToIn(float cm){
		return cm * 0.39370078f;
	}
}
