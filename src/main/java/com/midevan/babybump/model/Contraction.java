/*
 * Holds one contraction as public fields and turns its millisecond timestamps and second counts
 * into display text. Start and end times are formatted as 24-hour clock times by the instance's
 * own formatter. Duration and interval, both in seconds, are split into hours, minutes and seconds
 * by integer division and remainder. A zero in any of these fields means "not recorded" and gives
 * "--", except in getDuration2, which gives "active" or "0:00:00".
 */
package com.midevan.babybump.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Contraction
{
	public String id                      = "";
	public long contractionDate           = 0; // this is the date
	public long startTime                 = 0; // time of day
	public long endTime                   = 0; // time of day
	public long duration                  = 0; // length of contraction, in seconds
	public long interval                  = 0; // in seconds
	public String intensity               = "";
	public String notes                   = "";
	
	/**
	 * SimpleDateFormat is not thread-safe, so one instance should not be formatted from several
	 * threads at once.
	 */
	SimpleDateFormat sdf  = new SimpleDateFormat("HH:mm:ss");
	SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
	
	public Contraction()
	{
	}

    public String getStartTime()
    {
	    // A nonzero value is read as epoch milliseconds and shown in the default time zone, e.g.
	    // "14:05:09".
	    return startTime == 0 ? "--": sdf.format(new Date(startTime));
    }

    public String getEndTime()
    {
	    return endTime == 0 ? "--": sdf.format(new Date(endTime));
    }

    public String getDuration()
    {
    	String timeString = "--";
    	
    	if (this.duration == 0)
    		return "--";
    	
	    // Example: 125 seconds gives min 2 and sec 5, so "2m 5s", while 45 gives "45s". Minutes
	    // are not capped, so 3700 reads "61m 40s".
	    int min = (int)(this.duration / 60);
	    int sec = (int)(this.duration % 60);
	    
	    if (min == 0)
	    {
	    	timeString = String.valueOf(sec) + "s";
	    }
	    else
	    	timeString = String.valueOf(min) + "m " + String.valueOf(sec) + "s";
    	
    	return timeString;
    }

    public String getLongDuration()
    {
    	String timeString = "--";
    	
    	if (this.duration == 0)
    		return timeString;
    	
	    // Same split as getDuration but with words: 125 gives "2 minutes, 5 seconds". There is no
	    // singular form, so 61 reads "1 minutes, 1 seconds".
	    int min = (int)(this.duration / 60);
	    int sec = (int)(this.duration % 60);
	    
	    if (min == 0)
	    {
	    	timeString = String.valueOf(sec) + " seconds";
	    }
	    else
	    	timeString = String.valueOf(min) + " minutes, " + String.valueOf(sec) + " seconds";
	    

    	return timeString;
    }

    
    public String getDuration2()
    {
    	String duration = "active";
    	
    	// An unset end time marks a contraction still in progress and is checked before duration.
    	if (this.endTime == 0)
    		return "active";
    	
    	if (this.duration == 0)
    		return "0:00:00";
    	
	    // Fixed-width clock form: 3725 seconds gives 1 h, 2 min, 5 s, so "01:02:05". An hour count
	    // of 100 or more simply grows past two digits.
	    int hrs = (int)(this.duration / 3600);
	    int min = (int)((this.duration % 3600) / 60);
	    int sec = (int)(this.duration % 60);
	    
	    String h = (hrs < 10) ? "0" + hrs: "" + hrs;
	    String m = (min < 10) ? "0" + min: "" + min;
	    String s = (sec < 10) ? "0" + sec: "" + sec;
	    
	    duration = h + ":" + m + ":" + s;
	    		
	    return duration;
    }
    
    public String getInterval()
    {
     	String timeString = "--";
    	
    	if (this.interval == 0)
    		return "--";
    	
	    // Same formatting as getDuration, applied to the gap in seconds: 90 gives "1m 30s".
	    int min = (int)(this.interval / 60);
	    int sec = (int)(this.interval % 60);
	    
	    if (min == 0)
	    {
	    	timeString = String.valueOf(sec) + "s";
	    }
	    else
	    	timeString = String.valueOf(min) + "m " + String.valueOf(sec) + "s";
    	
    	return timeString;
    }

    public String getLongInterval()
    {
     	String timeString = "--";
    	
    	if (this.interval == 0)
    		return "--";
    	
	    // Unlike getLongDuration, whole hours are split out: 3725 gives "1 hours, 2 minutes, 5
	    // seconds". The hour part appears only when at least one full hour has passed.
	    int hrs = (int)(this.interval / 3600);
	    int min = (int)((this.interval % 3600) / 60);
	    int sec = (int)(this.interval % 60);
	    
	    if (hrs == 0)
	    {
		    if (min == 0)
		    {
		    	timeString = String.valueOf(sec) + " seconds";
		    }
		    else
		    	timeString = String.valueOf(min) + " minutes, " + String.valueOf(sec) + " seconds";
	    }
	    else
	    	timeString = String.valueOf(hrs) + " hours, " + String.valueOf(min) + " minutes, " + String.valueOf(sec) + " seconds";
    	
    	return timeString;
    }
    
    
    public String getInterval2()
    {
    	String timeString = "--";
    	
    	if (this.interval == 0)
    		return "--";
    	
	    // Produces the same text as getInterval for every input.
	    int min = (int)(this.interval / 60);
	    int sec = (int)(this.interval % 60);
	    
	    if (min == 0)
	    {
	    	timeString = String.valueOf(sec) + "s";
	    }
	    else
	    	timeString = String.valueOf(min) + "m " + String.valueOf(sec) + "s";
    	
    	return timeString;
    }

}
