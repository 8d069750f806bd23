/*
 * Value object pairing a BMI range with the recommended weight-gain range for the whole pregnancy
 * and for the first trimester. Values are set once in the constructor and only read through
 * getters.
 */
package com.midevan.babybumpcore.model;

public class BMICategory
{
	private float bmiLow;
	private float bmiHigh;
	
	private float overallWeightGainLow;
	private float overallWeightGainHigh;
	
	private float tri1WeightGainLow;
	private float tri1WeightGainHigh;

	/**
	 * Arguments are stored as given, each pair low then high. Swapping two of these same-typed
	 * floats compiles without error, so keep the order.
	 */
	public BMICategory(float bmiLow, float bmiHigh, float overallWeightGainLow, float overallWeightGainHigh, float tri1WeightGainLow, float tri1WeightGainHigh)
	{
		this.bmiLow = bmiLow;
		this.bmiHigh = bmiHigh;
		
		this.overallWeightGainLow = overallWeightGainLow;
		this.overallWeightGainHigh = overallWeightGainHigh;
		
		this.tri1WeightGainLow = tri1WeightGainLow;
		this.tri1WeightGainHigh = tri1WeightGainHigh;
	}
	
	public float getBmiLow()
	{
		return bmiLow;
	}
	
	public float getBmiHigh()
	{
		return bmiHigh;
	}
	
	public float getOverallWeightGainLow()
	{
		return overallWeightGainLow;
	}
	
	public float getOverallWeightGainHigh()
	{
		return overallWeightGainHigh;
	}
	
	public float getTri1WeightGainLow()
	{
		return tri1WeightGainLow;
	}
	
	public float getTri1WeightGainHigh()
	{
		return tri1WeightGainHigh;
	}
}
