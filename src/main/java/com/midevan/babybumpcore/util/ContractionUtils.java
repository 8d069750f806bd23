/*
 * Classifies averaged contraction duration and interval into a labour stage and formats these
 * values for display and email. One lazily created instance holds four stages, each with exclusive
 * low and high bounds in seconds for duration and for interval. The email method pulls averages
 * and contractions from DBManager and runs them through the formatters and the classifier.
 */
package com.midevan.babybumpcore.util;

import android.app.Activity;
import android.util.Log;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.Contraction;
import com.midevan.community.util.SystemServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContractionUtils {
	
	private static final String TAG = "ContractionUtils";
	
	/**
	 * Created and filled by getInstance; synchronized there so init runs once.
	 */
	private static ContractionUtils instance = null;
	
	/**
	 * List order matters: a higher index means a later stage, and getLaborStageName picks the
	 * larger index.
	 */
	private ArrayList<Map<String, Object>> laborStages = null;
	
	public static synchronized ContractionUtils getInstance() {
		if(instance == null){
			instance = new ContractionUtils();
			instance.init();
		}
		return instance;
	}
	
	protected void init() {
		laborStages = new ArrayList<Map<String, Object>>();
		// first stage - early/latent
		Map<String, Object> laborStage1 = new HashMap<String, Object>();
		laborStage1.put("name", "First Stage: Early/Latent");
		laborStage1.put("lowDuration", 0);
		laborStage1.put("highDuration", 50);
		laborStage1.put("lowInterval", 300);
		laborStage1.put("highInterval", 9999999);
		//stage2 - active
		Map<String, Object> laborStage2 = new HashMap<String, Object>();
		laborStage2.put("name", "First Stage: Active");
		laborStage2.put("lowDuration", 51);
		laborStage2.put("highDuration", 70);
		laborStage2.put("lowInterval", 240);
		laborStage2.put("highInterval", 299);

		// stage3 - transition
		Map<String, Object> laborStage3 = new HashMap<String, Object>();
		laborStage3.put("name", "First Stage: Transition");
		laborStage3.put("lowDuration", 71);
		laborStage3.put("highDuration", 100);
		laborStage3.put("lowInterval", 110);
		laborStage3.put("highInterval", 239);

		// stage4 - second stage labor
		Map<String, Object> laborStage4 = new HashMap<String, Object>();
		laborStage4.put("name", "Second Stage Labor");
		laborStage4.put("lowDuration", 101);
		laborStage4.put("highDuration", 999999);
		laborStage4.put("lowInterval", 0);
		laborStage4.put("highInterval", 109);
		
		// add to array
		laborStages.add(laborStage1);
		laborStages.add(laborStage2);
		laborStages.add(laborStage3);
		laborStages.add(laborStage4);
		
	}
	
	/**
	 * Returns "--" when both inputs are null. A string that fails to parse is logged and counts as
	 * 0.
	 */
	public String getLaborStageName(String avgDurationString, String avgIntervalString) {
		if (avgDurationString == null && avgIntervalString == null) {
			return "--";
		}	
		float avgDuration = 0f;
		if (avgDurationString != null) {
			try {
				avgDuration = Float.parseFloat(avgDurationString);
			}
			catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);				
			}
		}
		float avgInterval = 0f;
		if (avgIntervalString != null) {
			try {
				avgInterval = Float.parseFloat(avgIntervalString);
			}
			catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);				
			}
		}
		
		Map<String, Object> durationStage = null;
		// Bounds are exclusive, so a value equal to a bound, or 0, matches no stage. If more than
		// one stage matches, the last one wins. With no match the stage stays null, and indexOf
		// then gives -1.
		for (Map<String, Object> stage : laborStages) {
			if (avgDuration > (Integer) stage.get("lowDuration") && avgDuration < (Integer) stage.get("highDuration")) {
				durationStage = stage;
			}
		}			

		Map<String, Object> intervalStage = null;
		for (Map<String, Object> stage : laborStages) {
			if (avgInterval > (Integer) stage.get("lowInterval") && avgInterval < (Integer) stage.get("highInterval")) {
				intervalStage = stage;
			}
		}			
		
		int durationIndex = laborStages.indexOf(durationStage);
		int intervalIndex = laborStages.indexOf(intervalStage);
		
		// The later of the two stages wins. For example, duration 60 is index 1 and interval 200
		// is index 2, giving 2, which is "First Stage: Transition". When both indexes are -1, the
		// result is "--".
		int stageIndex = durationIndex > intervalIndex ? durationIndex : intervalIndex;
		
		if (stageIndex >=0 && stageIndex <= laborStages.size()-1) {
			stageIndex = durationIndex > intervalIndex ? durationIndex : intervalIndex;
			return (String) laborStages.get(stageIndex).get("name");
		}
		else {
			return "--";
		}
		
	}

	/**
	 * Minutes appear only when non-zero, and a trailing space is kept. For example, 125 becomes
	 * "2m 5s ", 60 becomes "1m 0s ", and 0 becomes "--".
	 */
	public static String formatMinSecs(int secs) {
		String f = "";
		int min = secs / 60;
		int sec = secs % 60;
		if (min > 0)
			f += min + "m ";
		f += sec + "s ";
		// hide 0 secs
		if (f.equals("0s ")) 
			f = "--";
		return f;
	}
	
	public static String formatMinSecsFromString(String secsStr) {
		// The fraction is truncated, so "65.9" becomes "1m 5s ". A non-numeric string throws
		// NumberFormatException.
		return secsStr == null ? "--" : formatMinSecs((int) Double.parseDouble(secsStr));
	}
	
	/**
	 * Null averages are shown as "--". Each contraction adds start time, end time, duration and
	 * interval lines before the footer.
	 */
	public static void sendContractionHistoryEmail(Activity aActivity) {
		String duration = DBManager.getContractionAvgDuration(aActivity);
		String interval = DBManager.getContractionAvgInterval(aActivity);
		
		ArrayList<Contraction> cons = DBManager.getContractions(aActivity);
		String res = aActivity.getString(R.string.contractions_email_here_are_the_details) + "\n\n";
		res += aActivity.getString(R.string.contractions_to_average_c) + aActivity.getString(R.string.all) + "\n";
		res += aActivity.getString(R.string.average_duration_c) + formatMinSecsFromString(duration) + "\n";
		res += aActivity.getString(R.string.average_interval_c) + formatMinSecsFromString(interval) + "\n";
		res += aActivity.getString(R.string.labor_stage_c) + getInstance().getLaborStageName(duration, interval) + "\n\n";
		
		for(Contraction c : cons)
		{
			res += aActivity.getString(R.string.start_time_c) + c.getStartTime() + "\n";
			res += aActivity.getString(R.string.end_time_c) + c.getEndTime() + "\n";
			res += aActivity.getString(R.string.duration_c) + c.getDuration2(aActivity) + "\n";
			res += aActivity.getString(R.string.interval_c) + c.getInterval2() + "\n\n";
		}
		
		res += aActivity.getString(R.string.email_footer_created_by_babybump);
		
        // send the email
		SystemServices.Email.send(aActivity, aActivity.getString(R.string.my_babybump_contractions), res);
			
	}
	
}
