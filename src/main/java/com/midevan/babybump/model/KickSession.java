/*
 * Holds one kick-counting session and turns it into a list row for the history screen.
 * toHistoryItem formats the date as MM/dd/yy, the start as a 12-hour clock time and the duration
 * as elapsed time. It passes the kick count as text and copies the end time and notes onto the
 * item.
 */
package com.midevan.babybump.model;

import com.midevan.babybump.lists.KickHistoryItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KickSession
{
	public int id                        = 0;
	public long date                     = 0;
	public long starTime                 = 0;
	public long endTime                  = 0;
	public int duration                  = 0;
	public int numberOfKicks             = 0;
	public String notes                  = "";
	
	SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yy");
	SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm:ss a");
	SimpleDateFormat sdf3 = new SimpleDateFormat("K:mm:ss");
	
	public KickSession()
	{
		
	}
	
	public KickHistoryItem toHistoryItem()
	{
		// midnight base date plus duration seconds, formatted as elapsed time
		GregorianCalendar cal = new GregorianCalendar(2000,10,10,0,0,0);
		cal.add(Calendar.SECOND, duration);
		
		// K is the hour 0–11, so 3725 seconds shows as "1:02:05", but 12 hours or more wrap back
		// to 0.
		String duri = sdf3.format(cal.getTime());
		
		// Notes that are exactly "active" replace the duration text, so that value also marks a
		// session in progress.
		if (notes.equals("active"))
			duri = "active";
		
		
		
		KickHistoryItem itm = new KickHistoryItem(sdf1.format(new Date(this.date)), sdf2.format(new Date(this.starTime)), duri, "" + this.numberOfKicks);
		itm.endTime = this.endTime;
		itm.notes = this.notes;
		
		return itm;
		
	}
	
	public String getStartDate()
	{
		return sdf1.format(new Date(this.date));
	}
	

    public String getLongDuration()
    {
    	String timeString = "none";
    	
    	// Zero gives "none"; 90 gives "1 minutes, 30 seconds", with no singular form.
    	if (this.duration == 0)
    		return timeString;
    	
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

}
