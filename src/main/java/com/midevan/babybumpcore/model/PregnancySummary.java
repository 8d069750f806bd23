/*
 * Works out where a pregnancy stands today from one stored date, then turns the numbers into
 * display strings. The constructor reads "selecteddate" and "datetype" from Preferences, treats
 * the date as either the due date or the last menstrual period, and derives the other by a 280-day
 * offset. From these it computes days remaining, days and weeks pregnant, the day within the week
 * and the trimester, all held in fields. The text methods read those fields plus the format
 * preferences and look up strings from R.
 */
package com.midevan.babybumpcore.model;

import android.content.Context;
import android.util.Log;

import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.community.util.SlipDateUtils;

import java.util.Calendar;
import java.util.Date;

public class PregnancySummary {
	protected Context context;
	protected int daysPregnant;
	protected int daysRemaining;
	protected int weeksPregnant;
	protected int weeksPregnantDays;
	protected int trimester;
	protected Date lastMenstrualPeriod;
	protected Date dueDate;
	/**
	 * Evaluates to 86,400,000; PREGNANCY_LENGTH_IN_MSECS is then 280 times that, 24,192,000,000,
	 * computed in long.
	 */
	protected final static long ONE_DAY_IN_MSECS = 1000*60*60*24;
	protected final static long PREGNANCY_LENGTH_IN_MSECS = 280*ONE_DAY_IN_MSECS;
	private static final String TAG = "PregnancySummary";
	
	/**
	 * If the stored date does not split into three parts, an error is logged and every computed
	 * field keeps its default (0 or null).
	 */
	public PregnancySummary(Context c) {
		context = c;
		
		//setup due date
		Date today = SlipDateUtils.removeTime(context,new Date());
		String selecteddate = Preferences.get(c,"selecteddate");
		// The date is split on "-" and read as day, month, year; a part that is not a number makes
		// Integer.parseInt throw NumberFormatException, which is not caught here.
		String[] ymd = selecteddate.split("-");	
		if (ymd.length != 3) {
			Log.e(TAG, "Could not parse date: selecteddate");
		} else {
			Calendar cal2 = SlipDateUtils.getCalendar(context);
			int year = Integer.parseInt(ymd[2]);
			int month = Integer.parseInt(ymd[1]);
			int day = Integer.parseInt(ymd[0]);
	        // The month goes straight into Calendar.set, which counts months from 0, so the stored
	        // month must already be zero-based.
	        cal2.set(year, month, day, 0, 0, 0); // month *starts at 0
	        cal2.set(Calendar.MILLISECOND,0);
	        String datetype = Preferences.get(c,"datetype");
	        // Only the exact string "duedate" marks the date as a due date; any other value treats
	        // it as the last menstrual period.
	        if (datetype.equals("duedate")) {
	        	dueDate = cal2.getTime();
	        	lastMenstrualPeriod =SlipDateUtils.subtractFromDate(context, dueDate, 280);	
	        } else {
	        	lastMenstrualPeriod =cal2.getTime();
	        	dueDate = SlipDateUtils.addToDate(context,lastMenstrualPeriod, 280); 
	        }
	        
	        //setup days remaining
			daysRemaining = SlipDateUtils.differenceInDaysBetweenDates(context,today, dueDate);

	        // setup days pregnant (assumes that the due date is 280 days from LMP)
	        daysPregnant = SlipDateUtils.differenceInDaysBetweenDates(context,lastMenstrualPeriod, today);
	        // A date in the future makes daysPregnant negative, and weeks are held at 0 instead of
	        // going negative.
	        if (daysPregnant < 0) {
	        	weeksPregnant = 0;
	        } else {
	        	weeksPregnant = daysPregnant / 7;
	        }    
	        // Week 40 (day 280 to 286) is kept; from day 287 on, any week count is clamped to 41,
	        // e.g. day 300 gives 42, stored as 41.
	        if (weeksPregnant > 40) {
	        	weeksPregnant = 41;                    	
	        } 
	        
	        //setup weeks and days pregnancy
	        weeksPregnantDays = (daysPregnant% 7) + 1;
			// Week 0 and the capped week 41 carry no day, which also clears the negative remainder
			// left by a future date.
			if (weeksPregnant == 41 || weeksPregnant == 0) {
				weeksPregnantDays = 0;
			}

			//setup trimester
			trimester = trimesterForWeek(weeksPregnant);
		}
	}
	
	/**
	 * Weeks 1 to 12 give 1, 13 to 27 give 2, 28 and above give 3; 0 and any negative value give 0.
	 */
	protected int trimesterForWeek(int weeksPregnant) {
		int trimester = 0;
		if (weeksPregnant == 0) {
			trimester = 0;
		} else if ((weeksPregnant > 0) && (weeksPregnant < 13)) {
			trimester = 1;
		} else if ((weeksPregnant >= 13) && (weeksPregnant <= 27)) {
			trimester = 2;
		} else if (weeksPregnant > 27) {
			trimester = 3;                	
		} 
		return trimester;
	}

	/**
	 * Weeks 0 and 1 both show the not-yet-pregnant string, and 41 shows the beyond-41-weeks
	 * string.
	 */
	public String weeksAndDaysText() {
		String weeksAndDays;
		int weeksAndDaysFormat=0;
		if (Preferences.get(context,"weeksAndDaysFormat","0").equals("1")) {
			weeksAndDaysFormat = 1;                	
		}                	
		if (weeksPregnant < 2) {
			weeksAndDays = context.getString(R.string.not_yet_pregnant);
		} else if (weeksPregnant == 41) {
			weeksAndDays = context.getString(R.string.beyond_41weeks);
		} else {
			// Format 1 shows days as zero-based and omits them at zero: week 6, day 4 gives 6 plus
			// the plural for weeks, then 3 plus the plural for days.
			if (weeksAndDaysFormat == 1) {
				if (weeksPregnantDays > 1) {
					weeksAndDays = weeksPregnant + " " + context.getResources().getQuantityString(R.plurals.weeks, weeksPregnant) + ", " + (weeksPregnantDays-1) + " " + context.getResources().getQuantityString(R.plurals.days, weeksPregnantDays-1);
				} else {
					weeksAndDays = weeksPregnant + " " + context.getResources().getQuantityString(R.plurals.weeks, weeksPregnant);	
				}
			}else {
				if (weeksPregnantDays != 0) {
					// Format 0 joins the week, the weeks_day string and the one-based day, so week
					// 6, day 4 gives 6, that string, then 4.
					weeksAndDays = weeksPregnant + context.getString(R.string.weeks_day) + weeksPregnantDays;
				} else {
					weeksAndDays = weeksPregnant + " " + context.getString(R.string.weeks);	
				}
			}
		}
		return weeksAndDays;
	}
	

	/**
	 * With defaultWeekFormat "1" the week is counted from 1, so 6 completed weeks return 7; any
	 * other value returns the completed weeks.
	 */
	public int defaultWeeksPregnant() {
		int defaultWeekFormat = 0;
		if (Preferences.get(context,"defaultWeekFormat","0").equals("1")) {
			defaultWeekFormat = 1;
		}
		if (defaultWeekFormat == 0) {
			return getWeeksPregnant();
		} else {
			return getWeeksPregnant() + 1;
		}
	}
	
	/**
	 * Uses the same rule as defaultWeeksPregnant but prefixes the week string.
	 */
	public String defaultWeekText() {		
		int defaultWeekFormat = 0;
		if (Preferences.get(context,"defaultWeekFormat","0").equals("1")) {
			defaultWeekFormat = 1;
		}
		if (defaultWeekFormat == 0) {
			return context.getString(R.string.week) + " " + getWeeksPregnant();
		} else {
			return context.getString(R.string.week) + " " + (getWeeksPregnant() + 1);
		}
	}
	
	/**
	 * A negative count means past due, 0 means today, anything above 280 gets the nine-months
	 * string, and otherwise the number is followed by the more-days string, e.g. 100.
	 */
	public String daysRemainingText() {
		String txtDaysRemaining;
		if (daysRemaining < 0) {
			txtDaysRemaining = context.getString(R.string.past_due_date);
		} else if (daysRemaining == 0) {
			txtDaysRemaining = context.getString(R.string.due_date_bang);
		} else if (daysRemaining > 280) {
			txtDaysRemaining = context.getString(R.string.nine_more_months_bang);
		}else {
			txtDaysRemaining = daysRemaining + context.getString(R.string.more_days_bang);                		
		}
		return txtDaysRemaining;
	}
	
	/**
	 * Takes the trimester as an argument rather than the field; any value other than 1, 2 or 3
	 * maps to the check-due-date string.
	 */
	public String trimesterText(int trimester) {
		String txtTrimester;
		if (trimester == 1) {
			txtTrimester = context.getString(R.string._1st_trimester);                    		
		} else if (trimester == 2) {
			txtTrimester = context.getString(R.string._2nd_trimester);                   		
		}  else if (trimester == 3) {
			txtTrimester = context.getString(R.string._3rd_trimester);                   		
		}  else {
			txtTrimester = context.getString(R.string.check_due_date);                    		
		}
		return txtTrimester; 
	}
	
	/**
	 * Short form of trimesterText with the same fallback for values outside 1 to 3.
	 */
	public String shortTrimesterText(int trimester) {
		String txtTrimester;
		if (trimester == 1) {
			txtTrimester = context.getString(R.string._1st_tri);                    		
		} else if (trimester == 2) {
			txtTrimester = context.getString(R.string._2nd_tri);                   		
		}  else if (trimester == 3) {
			txtTrimester = context.getString(R.string._3rd_tri);                   		
		}  else {
			txtTrimester = context.getString(R.string.check_due_date);                    		
		}
		return txtTrimester; 
	}
	
	public int getDaysPregnant() {
		return daysPregnant;
	}
	public int getDaysRemaining() {
		return daysRemaining;
	}
	public int getWeeksPregnant() {
		return weeksPregnant;
	}
	public Date getLastMenstrualPeriod() {
		return lastMenstrualPeriod;
	}

	public Date getDueDate() {
		return dueDate;
	}

	/**
	 * One-based within the week, or 0 for week 0, for week 41, or when the date could not be
	 * parsed.
	 */
	public int getWeeksPregnantDays() {
		return weeksPregnantDays;
	}  

	public int getTrimester() {
		return trimester;
	}
}
