/*
 * Shows contraction rows with start, end, duration, interval and optional notes, and reuses
 * recycled row views. A contraction whose end time is the string "none" is still running. Its end
 * field shows "--" and its duration shows the active label.
 */
package com.midevan.babybumpcore.lists;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.Contraction;

import java.util.ArrayList;

/**
 * Rows come from ArrayAdapter's own list, which the three-argument constructor hands in.
 */
public class ContractionsAdapter extends ArrayAdapter<Contraction> {

	/**
	 * The activity supplies the layout inflater and string resources used in getView.
	 */
	Activity mContext;

	/**
	 * Adds through ArrayAdapter.add, so the row is counted and the list is told of the change.
	 */
	public void addItem(Contraction itm) {
	   add(itm);
	}

	/**
	 * Resource 0 is harmless here because getView inflates contraction_row itself and never uses
	 * the ArrayAdapter resource.
	 */
	public ContractionsAdapter(Activity context) {
		super(context,0);
		mContext = context;
	}

	public ContractionsAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
	}

	public ContractionsAdapter(Activity context, int resource, ArrayList<Contraction> items) {
		super(context, resource, items);
		mContext = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {

			LayoutInflater vi;
			vi = mContext.getLayoutInflater();
			// Inflating against the parent without attaching keeps the row's XML layout params.
			v = vi.inflate(R.layout.contraction_row, parent, false);

		}
		Contraction o = getItem(position);
		// For a null item, the view is returned as it came, fresh or recycled, with no fields set.
		if (o != null) {
			((TextView) v.findViewById(R.id.endTime)).setText(o.getEndTime());
			((TextView) v.findViewById(R.id.startTime)).setText(o.getStartTime());
			((TextView) v.findViewById(R.id.duration)).setText(o.getDuration2(mContext));
			((TextView) v.findViewById(R.id.interval)).setText(o.getInterval2());

			// notes row is only shown when there are notes
			View vi = v.findViewById(R.id.notes);

			// Visibility is set both ways so a recycled row does not keep another item's notes
			// state.
			if(o.notes != null && o.notes.length()>0) {
				vi.setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.notesText)).setText(o.notes);
			} else {
				vi.setVisibility(View.GONE);
			}

			// This runs after the fields are filled and overwrites end time and duration.
			// getEndTime must not be null, or equals throws.
			if (o.getEndTime().equals("none")) {
				((TextView) v.findViewById(R.id.endTime)).setText("--");
				((TextView) v.findViewById(R.id.duration)).setText(mContext.getString(R.string.active));
			}
		}
		return v;
	}
}
