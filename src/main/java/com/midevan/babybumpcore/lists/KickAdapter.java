/*
 * Shows kick rows with a date, a count and a time, and reuses recycled row views. Items come from
 * ArrayAdapter's list, whether passed to the constructor or added later through addItem.
 */
package com.midevan.babybumpcore.lists;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midevan.babybumpcore.R;

import java.util.ArrayList;

public class KickAdapter extends ArrayAdapter<KickItem> {

	private Activity ctx;
	private LayoutInflater mInflator;

	public KickAdapter(Activity context) {
		// Resource 0 is not used for rows, because getView inflates kick_list_row itself.
		super(context, 0);
		ctx = context;
		mInflator = LayoutInflater.from(ctx);
	}

	public KickAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		ctx = context;
		mInflator = LayoutInflater.from(ctx);
	}

	public KickAdapter(Activity context, int resource, ArrayList<KickItem> items) {
		super(context, resource, items);
		ctx = context;
		mInflator = LayoutInflater.from(ctx);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {

			// A null parent means the row root's XML layout params are ignored.
			v = mInflator.inflate(R.layout.kick_list_row, null);

		}

		KickItem o = getItem(position);

		// A null item leaves the view's fields as they were. The date is shown after a leading
		// space.
		if (o != null) {
			((TextView) v.findViewById(R.id.date)).setText(" " + o.getDate());
			((TextView) v.findViewById(R.id.number)).setText(o.getNumber());
			((TextView) v.findViewById(R.id.time)).setText(o.getTime());

		}

		return v;
	}

	/**
	 * Adds through ArrayAdapter.add, so the row is counted and the list is told of the change.
	 */
	public void addItem(KickItem itm) {
		add(itm);
	}
}
