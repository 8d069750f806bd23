/*
 * Turns Contraction objects into list rows by inflating the contraction_row layout and filling its
 * start, end, duration, interval and notes views from each item. ListView calls getView for each
 * visible position, and a recycled convertView is refilled instead of being inflated again.
 */
package com.midevan.babybump.lists;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midevan.babybump.R;
import com.midevan.babybump.model.Contraction;

import java.util.ArrayList;

/**
 * Rows come from ArrayAdapter's own list; addItem adds through ArrayAdapter, so it fills the
 * list with any constructor.
 */
public class ContractionsAdapter extends ArrayAdapter<Contraction> {

	/**
	 * Activity whose inflater builds new rows.
	 */
	Activity ctx;

	public void addItem (Contraction itm) {
		add(itm);
	}
	
	public ContractionsAdapter(Activity context) {
		// getView is overridden and inflates contraction_row itself, so it never reads the
		// resource id passed here.
		super(context, 0);
		ctx = context;
	}

	public ContractionsAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		ctx = context;
	}
	
	public ContractionsAdapter(Activity context, int textViewResourceId, ArrayList<Contraction> items) {
		super(context, textViewResourceId, items);
		ctx = context;
	}

	/*
	 * main method for ListView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = ctx.getLayoutInflater();
			v = vi.inflate(R.layout.contraction_row, null);
		}

		Contraction o = getItem(position);
		if (o != null) {
			TextView tpt = (TextView) v.findViewById(R.id.endTime);
			tpt.setText(o.getEndTime());

			tpt = (TextView) v.findViewById(R.id.startTime);
			tpt.setText(o.getStartTime());

			tpt = (TextView) v.findViewById(R.id.duration);
			tpt.setText(o.getDuration2());

			tpt = (TextView) v.findViewById(R.id.interval);
			tpt.setText(o.getInterval2());

			View vi = (View) v.findViewById(R.id.notes);

			// Visibility is set in both branches because a recycled row may still show the notes
			// block from the item it held before.
			if (o.notes != null && o.notes.length() > 0) {
				vi.setVisibility(View.VISIBLE);
				tpt = (TextView) v.findViewById(R.id.notesText);
				tpt.setText(o.notes);
			} else { 
				vi.setVisibility(View.GONE);
			}

			// An end time of "none" makes the row show "--" as its end and "active" as its
			// duration, overwriting the values set above.
			if (o.getEndTime().equals("none")) {
				tpt = (TextView) v.findViewById(R.id.endTime);
				tpt.setText("--");
				tpt = (TextView) v.findViewById(R.id.duration);
				tpt.setText("active");
			}
		}
		return v;
	}
}
