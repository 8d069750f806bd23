/*
 * Builds kick list rows in code rather than from a layout: an AbsoluteLayout holding three tagged
 * TextViews for number, date and time at fixed density-scaled offsets. A row is built only when
 * ListView has none to reuse. Each call then finds the TextViews by tag and fills them from the
 * KickItem at that position.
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
 * Used to populate a list of kicks
 */
public class KickAdapter extends ArrayAdapter<KickItem> {

	Activity ctx;

	public void addItem (KickItem itm) {
		add(itm);
	}
	
	public KickAdapter(Activity context) {
		super(context, 0);
		ctx = context;
	}

	public KickAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		ctx = context;
	}
	
	public KickAdapter(Activity context, int textViewResourceId, ArrayList<KickItem> items) {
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
			tv.setTag("number");
			tv.setText("demo");
			tv.setTextSize(14);
			tv.setTextColor(Color.rgb(186, 110, 135));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// Each size converts dp to pixels as (int)(dp * scale + 0.5f), which rounds to
			// nearest. At scale 1.5 the 100 dp width becomes 150 px and the 5 dp top becomes 8 px.
			ll.addView(tv, new AbsoluteLayout.LayoutParams((int)(100 * scale + 0.5f),  (int)(30 * scale + 0.5f),  0, (int)(5 * scale + 0.5f)));

			//second textView
			tv = new TextView(ctx);
			tv.setTag("date");
			tv.setTextSize(14);
			tv.setTextColor(Color.rgb(186, 110, 135));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// The date column starts at 95 dp, overlapping the last 5 dp of the number column. The
			// time column starts at 210 dp, just past the date column's end at 205 dp.
			ll.addView(tv, new AbsoluteLayout.LayoutParams((int)(110 * scale + 0.5f),  (int)(30 * scale + 0.5f),  (int)(95 * scale + 0.5f), (int)(5 * scale + 0.5f)));
			
			//third textView
			tv = new TextView(ctx);
			tv.setTag("time");
			tv.setTextSize(14);
			tv.setTextColor(Color.rgb(186, 110, 135));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.addView(tv, new AbsoluteLayout.LayoutParams((int)(110 * scale + 0.5f),  (int)(30 * scale + 0.5f),  (int)(210 * scale + 0.5f), (int)(5 * scale + 0.5f)));

			v = ll;

		}

		// A row built here has no layout params, so it gets AbsListView ones with full width and
		// content height.
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		KickItem o = getItem(position);
		// For a null item the row comes back unchanged, keeping the text it was created or last
		// bound with.
		if (o != null) {
			
			TextView tpt = (TextView) v.findViewWithTag("date");
			tpt.setText(" " + o.getDate());
			
			tpt = (TextView) v.findViewWithTag("number");
			tpt.setText(o.getNumber());
			
			tpt = (TextView) v.findViewWithTag("time");
			tpt.setText(o.getTime());

		}
		return v;
	}
}
