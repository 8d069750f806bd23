/*
 * Works out today's pregnancy progress from two stored preferences: a "day-month-year" date and
 * whether that date is the due date or the last period. The constructor derives the other date by
 * adding or subtracting 280 days. It then computes days remaining, days pregnant, week, day within
 * the week and trimester into fields read by the getters and text methods. Nothing is recomputed
 * later, so an instance reflects the day and preferences at construction.
 */
package com.midevan.babybump.model;

import android.content.Context;

import com.midevan.babybump.util.DateUtils;
import com.midevan.babybump.util.Preferences;

import java.util.Date;
import java.util.GregorianCalendar;

public class PregnancySummary
{
	/**
	 * 280 × 86,400,000 = 24,192,000,000, which exceeds int range and needs the L suffix.
	 */
	protected static final long PREGNANCY_LENGTH_IN_MSECS = 24192000000L; // 280 days
	protected static final long ONE_DAY_IN_MSECS = 24*60*60*1000;
	protected int daysRemaining;
	protected int daysPregnant;
	protected int weeksPregnant;
	protected int weeksPregnantDays;
	protected int trimester;
	
	protected Date lastMenstrualPeriod;
	protected Date dueDate;

    public PregnancySummary(Context aContext) 
    {
        Date today = DateUtils.removeTime(new Date());
		String[] selectedDate = Preferences.get(aContext, "selecteddate").split("-");
		GregorianCalendar cal = new GregorianCalendar();
		// clear() drops the current time and milliseconds so the chosen date sits exactly at
		// midnight.
		cal.clear();
		// Parts are day, month, year; the month goes straight to Calendar's zero-based month, so
		// it must already be 0–11. Fewer than three parts or a non-number makes this throw.
		cal.set(Integer.parseInt(selectedDate[2]), Integer.parseInt(selectedDate[1]), Integer.parseInt(selectedDate[0]), 0, 0, 0);

		if (Preferences.get(aContext, "datetype").equals("duedate"))
		{
			dueDate = cal.getTime();
			lastMenstrualPeriod = new Date(dueDate.getTime() - PREGNANCY_LENGTH_IN_MSECS);
		}
		else
		{
			lastMenstrualPeriod = cal.getTime();
			dueDate = new Date(lastMenstrualPeriod.getTime() + PREGNANCY_LENGTH_IN_MSECS);
		}

        // Integer division truncates toward zero: a due date 10 days ahead gives 10, and one 10
        // days past gives -10.
        daysRemaining = (int)((dueDate.getTime() - today.getTime()) / ONE_DAY_IN_MSECS);

        // Adding one day makes the period's first day count as day 1. Sixteen days after it gives
        // 16, so week 2, and 16 % 7 + 1 = 3 gives "Week 2, Day 3".
        daysPregnant = (int)((today.getTime() - lastMenstrualPeriod.getTime() + ONE_DAY_IN_MSECS) / ONE_DAY_IN_MSECS);
                
        if (daysPregnant < 0)
        	weeksPregnant = 0;
        else
        	weeksPregnant = (daysPregnant / 7);
        
        // Anything past week 40 is clamped to 41, which the text and trimester methods treat as
        // "and beyond".
        if (weeksPregnant > 40)
            weeksPregnant = 41;

		weeksPregnantDays = (daysPregnant % 7) + 1;
        // Week 0 also covers negative day counts, where % would give a negative day, so the day is
        // zeroed there.
        if (weeksPregnant == 41 || weeksPregnant == 0)
        	weeksPregnantDays = 0;

        trimester = trimesterForWeek(weeksPregnant);
    }
    

    protected int trimesterForWeek(int theWeeksPregnant)
    {
        int theTrimester = 0;
        
        // Week 0 → 0, 1–12 → 1, 13–27 → 2, and 28 or more (including the clamped 41) → 3. A
        // negative week falls through and returns 0.
        if (theWeeksPregnant == 0)
            theTrimester = 0;
        else if ((theWeeksPregnant > 0) && (theWeeksPregnant < 13))
            theTrimester = 1;
        else if ((theWeeksPregnant >= 13) && (theWeeksPregnant <= 27))
            theTrimester = 2;
        else if (theWeeksPregnant > 27)
            theTrimester = 3;
        
        return theTrimester;
    }
    
    public String weeksAndDaysText()
    {
        String theText;
        // Weeks 0 and 1 both read as not yet pregnant.
        if (weeksPregnant < 2)
            theText = "Not yet pregnant";
        else if (weeksPregnant == 41)
            theText = "Week 41 and beyond";
        else if (weeksPregnantDays != 0)
            theText = "Week " + weeksPregnant + ", Day " + weeksPregnantDays;
        else
            theText = "Week " + weeksPregnant;
                
        return theText;
    }

    public String daysRemainingText()
    {
        String theText;
        // The order matters: negatives first, then zero. Over 280 happens only when the date puts
        // the due date more than 280 days ahead.
        if (daysRemaining < 0)
            theText = "Past Due Date";
        else if (daysRemaining == 0)
            theText = "Delivery Date!";
        else if (daysRemaining > 280) // 280 days is the full pregnancy length
            theText = "9 more months!";
        else
        	theText = String.valueOf(daysRemaining) + " more days!";

        return theText;
    }
    
    public String trimesterText(int theTrimester)
    {
        String theText;
        // Trimester 0, or any value outside 1–3, falls through to "Check Due Date".
        if (theTrimester == 1)
            theText = "1st Trimester";
        else if (theTrimester == 2)
            theText = "2nd Trimester";
        else if (theTrimester == 3)
            theText = "3rd Trimester";
        else
        	theText = "Check Due Date";
        
        return theText;
    }
    
    public String shortTrimesterText(int theTrimester)
    {
        String theText;
        // Short labels for the same mapping as trimesterText, with the same fallback for 0 or any
        // other value.
        if (theTrimester == 1)
            theText = "1st Tri";
        else if (theTrimester == 2)
            theText = "2nd Tri";
        else if (theTrimester == 3)
            theText = "3rd Tri";
        else
        	theText = "Check Due Date";
        
        return theText;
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

	public int getWeeksPregnantDays() {
		return weeksPregnantDays;
	}

	public int getTrimester() {
		return trimester;
	}

}
