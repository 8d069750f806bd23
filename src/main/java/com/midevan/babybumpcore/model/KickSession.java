/*
 * Records one kick-counting session, with times in epoch milliseconds, duration in seconds and a
 * kick count. A duration of 0 means the session is still running: toHistoryItem then shows
 * "active" and getLongDuration measures up to now. isExpired compares the time since startTime
 * with a two-hour cap. stopKickSession uses that check to set endTime and duration, then saves the
 * session through DBManager.
 */
package com.midevan.babybumpcore.model;

import android.content.Context;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.lists.KickHistoryItem;
import com.midevan.community.util.SlipDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class KickSession {
	
    //Max Kick counter session is 2 hours
	public static final int MAX_KICK_SESSION_DURATION_IN_MILLIS = 2 * 60 * 60 * 1000;
	
	/**
	 * 7,200,000 ms; dividing by 1000 gives the duration of 7200 seconds stored for capped
	 * sessions.
	 */
	public int id = 0;
	public long sessionDate = 0;
	public long startTime = 0;
	public long endTime = 0;
	public int duration = 0;
	public int numberOfKicks = 0;
	public String notes = "";

	
	public KickHistoryItem toHistoryItem(Context context){
		String durationString;
		if(this.duration == 0){
			durationString = context.getString(R.string.active);
		} else {
			// The duration is added as seconds to midnight of a fixed date, so the time of day of
			// the resulting Date equals the duration; for example, 95 s becomes 00:01:35. Sessions
			// capped at two hours stay well within one day.
			GregorianCalendar cal = new GregorianCalendar(2000, 10, 10, 0, 0, 0); //valid date
			cal.add(Calendar.SECOND, this.duration);
			durationString = SlipDateUtils.colonSeparatedDurationStringFromTime(cal.getTime());
		}
		 
		KickHistoryItem itm = new KickHistoryItem(SlipDateUtils.shortDateString(new Date(sessionDate)), SlipDateUtils.ampmTimeString(new Date(startTime)), durationString, ""+numberOfKicks);
		itm.endTime = this.endTime;
		itm.notes = this.notes;
		return itm;	
	}
	
	public String getStartDate(){
		return SlipDateUtils.shortDateString(new Date(this.sessionDate));
	}
	
	public String getLongDuration(){
		int durationForCalc = this.duration;
		
		if(durationForCalc == 0) {
			Date currDate = new Date();
			// For a running session, this is the seconds elapsed since startTime; a start 150000
			// ms ago gives 150, shown as "2 minutes, 30 seconds".
			durationForCalc = (int) ((currDate.getTime() - this.startTime) / 1000);
		}
		
		int min = durationForCalc / 60;
		int sec = durationForCalc % 60;
		
		if(min == 0) {
			return sec + " seconds";
		
		} else {
			return min + " minutes, " + sec + " seconds";
		}
	}
	
	public boolean isExpired() {
	    long currentTime = System.currentTimeMillis();
	    
	    return (currentTime - startTime) > MAX_KICK_SESSION_DURATION_IN_MILLIS;
	}
	
	public void stopKickSession(Context context) {
	    if(isExpired()) {
	        // An expired session ends at exactly startTime plus two hours rather than at the
	        // moment stop is called, so duration never exceeds 7200 seconds.
	        endTime = startTime + MAX_KICK_SESSION_DURATION_IN_MILLIS;
	        duration = MAX_KICK_SESSION_DURATION_IN_MILLIS / 1000;
	        
	    } else {
	        endTime = new Date().getTime();
	        duration = (int)((endTime - startTime) / 1000);
	    }
	        
		DBManager.updateKickSession(context, this);
	}
	
	@Override
	public String toString() {
		// The int duration is formatted with %s, which prints it through its string form.
		return String.format(Locale.US, "{id:'%d', notes:'%s', numberOfKicks:'%d', duration'%s'}", id, notes, numberOfKicks, duration);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSessionDate() {
		return sessionDate;
	}

	public void setSessionDate(long sessionDate) {
		this.sessionDate = sessionDate;
	}

	public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getNumberOfKicks() {
		return numberOfKicks;
	}

	public void setNumberOfKicks(int numberOfKicks) {
		this.numberOfKicks = numberOfKicks;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
