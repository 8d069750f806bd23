package com.midevan.babybump.lists;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

	
/**
 * Used to populate the popup box.
 * Needs to be nested in a ListView.
 *  
 */
public class PopupListAdapter extends ArrayAdapter<String> {

	Activity ctx;
	
	private ArrayList<String> items;
	static int i = 0;

	/**
	 * Constructor, need items and context
	 */
	public PopupListAdapter(Activity context, int textViewResourceId, ArrayList<String> items) {
		super(context, textViewResourceId, items);
		ctx = context;

		// addItem appends to this list, so a null list here makes addItem throw.
		this.items = items;
	}

	/**
	 * Adds the item to the list of items
	 */
	public void addItem(String it) {
		items.add(it);
	}

	/*
	 * main method for ListView
	 * @return Returns the view to be used for the ListView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LinearLayout ll = new LinearLayout(ctx);
			// The padding is raw pixels, not scaled by density like the kick lists.
			ll.setPadding(10, 10, 10, 10);
		
			TextView tv = new TextView(ctx);
			tv.setTag("text");
			tv.setTextSize(18);
			tv.setTextColor(Color.WHITE);
			// Each entry stays on one line; longer text does not wrap.
			tv.setSingleLine();
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			ll.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			v = ll;
		}
		
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		String o = items.get(position);
		// A null entry leaves whatever text a recycled row already showed.
		if (o != null) {
			TextView tv = (TextView) v.findViewWithTag("text");

			tv.setText(o);
		}
		return v;
	}
}
