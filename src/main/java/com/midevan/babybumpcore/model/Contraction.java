/*
 * Records one contraction and formats its values for display. startTime and endTime are handed to
 * Date, so they are epoch milliseconds; duration and interval are split with /60 and %60, so they
 * are seconds. A zero value means not recorded and shows as "--" in most formats.
 */
package com.midevan.babybumpcore.model;

import android.content.Context;

import com.midevan.babybumpcore.R;
import com.midevan.community.util.SlipDateUtils;

import java.util.Date;

public class Contraction{
	public String id = "";
	public long contractionDate = 0;
	public long startTime = 0;
	public long endTime = 0;
	public long duration = 0;
	public long interval = 0;
	public String intensity = "";
	public String notes = "";
	
	public String getStartTime(){
        return(this.startTime == 0)? "--" :  SlipDateUtils.getStringFromTime(new Date(this.startTime));
	}
	
	public String getEndTime(){
        return(this.endTime == 0)? "--" :  SlipDateUtils.getStringFromTime(new Date(this.endTime));
	}
	
	public String getDuration(){
		String res = "0s";
		if(this.duration == 0) {
			res = "--";
			
		} else {
			// For example, a duration of 125 gives "2m 5s" and 45 gives "45s"; there is no hours
			// part, so 3725 gives "62m 5s".
			int min = (int)(this.duration / 60);
			int sec = (int)(this.duration % 60);
			
			if(min == 0) {
				res = "" + sec + "s";
				
			} else {
				res = "" + min + "m" + " " + sec + "s";
			}			
		}
		
		return res;
	}
	
	public String getLongDuration(){
		String res = "0 seconds";
		if(this.duration == 0) {
			res = "--";
			
		} else {
			int min = (int)(this.duration / 60);
			int sec = (int)(this.duration % 60);
			
			if(min == 0) {
				res = "" + sec + " seconds";
			
			} else {
				res = "" + min + " minutes, " + sec + " seconds";
			}
		}

		return res;
	}	
	

	public String getDuration2(Context context){
		String res = "";
		// An endTime of 0 means the contraction is still running, so the "active" string is shown
		// whatever the duration is.
		if(this.endTime == 0) {
			res = context.getString(R.string.active);
			
		} else {
			if(this.duration == 0) {
				res = "0:00:00";		
				
			} else {				
				// Zero-padded H:MM:SS; for example, 3725 gives "01:02:05". Hours of 100 or more
				// print with more digits.
				int hours = (int)(this.duration / (60 * 60));
				int min = (int)((this.duration / 60) % 60);
				int sec = (int)(this.duration % 60);
				
				String hoursString = hours < 10 ? "0" + hours : "" + hours;
				String minString = min < 10 ? "0" + min : "" + min;
				String secString = sec < 10 ? "0" + sec : "" + sec;
						
				res = hoursString + ":" + minString + ":" + secString;		
			}
		}
		
		return res;
	}	
	
	public String getInterval(){
		String res = "0s";
		if(this.interval == 0) {
			res = "--";
			
		} else {
			int min = (int)(this.interval / 60);
			int sec = (int)(this.interval % 60);
			
			if(min == 0) {
				res = "" + sec + "s";
				
			} else {
				res = "" + min + "m" + " " + sec + "s";
			}			
		}
		
		return res;
	}	
	
	public String getLongInterval(){
		String res = "0 seconds";
		if(this.interval == 0) {
			res = "--";
		
		} else {
			// Unlike getLongDuration, this splits out hours: 3725 gives "1 hours, 2 minutes, 5
			// seconds" and 65 gives "1 minutes, 5 seconds". Unit words are never made singular.
			int hour = (int)(this.interval / (60 * 60));
			int min = (int)((this.interval / 60) % 60);
			int sec = (int)(this.interval % 60);
			
			if(hour == 0) {
				if(min == 0) {
					res = "" + sec + " seconds";
				
				} else {
					res = "" + min + " minutes, " + sec + " seconds";
				}				
			} else {
				res = "" + hour + " hours, " + min + " minutes, " + sec + " seconds";
			}
		}

		return res;
	}	
	
	
	public String getInterval2(){
		String res = "";
		if(this.interval == 0) {
			res = "--";
		
		} else {
			// Produces the same output as getInterval.
			int min = (int)(this.interval / 60);
			int sec = (int)(this.interval % 60);
			
			if(min == 0) {
				res = "" + sec + "s";
			
			} else {
				res = "" + min + "m" + " " + sec + "s";
			}
		}
		
		return res;
	}	
}
