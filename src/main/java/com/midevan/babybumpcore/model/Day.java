/*
 * Holds a day's day and week numbers and its weight and waist measurements with units; toString
 * shows only day and week, for example "DAY:12 / WEEK:2".
 */
package com.midevan.babybumpcore.model;

public class Day {
	public long time = 0;
	public int day = 0;
	public int week = 0;
	public double waist = 0;
	public double weight = 0;
	public String weightUnits;	
	public String waistUnits;	
	@Override
	public String toString() {
		String res = "";
		res = "DAY:" + this.day;
		res += " / ";
		res += "WEEK:" + this.week;
		return res;
	}
}
