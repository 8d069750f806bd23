/*
 * Builds rows for the kick session history list in code: an AbsoluteLayout holding four tagged
 * TextViews for date, start time, duration and kick count at fixed density-scaled offsets. A row
 * is built only when ListView has none to recycle. Each call then looks the TextViews up by tag
 * and fills them from the KickHistoryItem at that position.
 */
package com.midevan.babybump.lists;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * Used to populate history list of kick sessions
 */
public class KickHistoryAdapter extends ArrayAdapter<KickHistoryItem> {

	Activity ctx;

	public void addItem (KickHistoryItem itm) {
		add(itm);
	}
	
	public KickHistoryAdapter(Activity context) {
		super(context, 0);
		ctx = context;
	}

	public KickHistoryAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		ctx = context;
	}
	
	public KickHistoryAdapter(Activity context, int textViewResourceId, ArrayList<KickHistoryItem> items) {
		super(context, textViewResourceId, items);
		ctx = context;
	}

	/*
	 * main method for ListView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			//Interpolate the pixels to available dpi
		    float scale = ctx.getResources().getDisplayMetrics().density;
			
			ViewGroup ll = new AbsoluteLayout(ctx);

			//first textView
			TextView tv = new TextView(ctx);
			tv.setTag("date");
			tv.setText("demo");
			tv.setTextSize(14);
			tv.setTextColor(Color.rgb(186, 110, 135));
			
			tv.setGravity(Gravity.CENTER_VERTICAL); 
			// Sizes convert dp to pixels with (int)(dp * scale + 0.5f). At scale 2.0 this 70 dp
			// date column is 140 px wide and sits 10 px from the top.
			ll.addView(tv, new AbsoluteLayout.LayoutParams((int)(70 * scale + 0.5f),  (int)(30 * scale + 0.5f),  0, (int)(5 * scale + 0.5f)));

			//second textView
			tv = new TextView(ctx);
			tv.setTag("startTime");
			tv.setTextSize(14);
			tv.setTextColor(Color.rgb(186, 110, 135));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// Column spans are date 0–70 dp, start time 80–180, duration 200–290 and kicks
			// 290–320, so only the last two touch.
			ll.addView(tv, new AbsoluteLayout.LayoutParams((int)(100 * scale + 0.5f),  (int)(30 * scale + 0.5f),  (int)(80 * scale + 0.5f), (int)(5 * scale + 0.5f)));
			
			//third textView
			tv = new TextView(ctx);
			tv.setTag("duration");
			tv.setTextSize(14);
			tv.setTextColor(Color.rgb(186, 110, 135));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			ll.addView(tv, new AbsoluteLayout.LayoutParams((int)(90 * scale + 0.5f),  (int)(30 * scale + 0.5f),  (int)(200 * scale + 0.5f), (int)(5 * scale + 0.5f)));

			//fourth textView
			tv = new TextView(ctx);
			tv.setTag("kicks");
			tv.setTextSize(14);
			tv.setTextColor(Color.rgb(186, 110, 135));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			ll.addView(tv, new AbsoluteLayout.LayoutParams((int)(30 * scale + 0.5f),  (int)(30 * scale + 0.5f),  (int)(290 * scale + 0.5f), (int)(5 * scale + 0.5f)));
			
			v = ll;

		}

		if (v.getLayoutParams() == null) {
			// A freshly built row has no layout params, so it is given AbsListView ones with full
			// width and the height of its content.
			v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		KickHistoryItem o = getItem(position);
		if (o != null) {
			
			TextView tpt = (TextView) v.findViewWithTag("date");
			tpt.setText(" " + o.getDate());
			
			tpt = (TextView) v.findViewWithTag("startTime");
			tpt.setText(o.getStartTime());

			// The notes field doubles as a status here. "active" puts that word in the duration
			// column, and any other value shows getDuration.
			if (o.notes.equals("active")) {
				tpt = (TextView) v.findViewWithTag("duration");
				tpt.setText("active");
			} else {
				tpt = (TextView) v.findViewWithTag("duration");
				tpt.setText(o.getDuration());
			}
			tpt = (TextView) v.findViewWithTag("kicks");
			tpt.setText(o.getKicks());

		}
		return v;
	}
	

}
