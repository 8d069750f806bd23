/*
 * Shows kick-session history rows with date, start time, duration and kick count, and reuses
 * recycled row views. A session with endTime 0 counts as still running and shows the active label
 * instead of a duration.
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

public class KickHistoryAdapter extends ArrayAdapter<KickHistoryItem> {

	private Activity mActivity;
	private LayoutInflater mInflator;

	public KickHistoryAdapter(Activity context) {
		// Resource 0 is unused for rows, since getView inflates kickhistory_list_row itself.
		super(context, 0);
		mActivity = context;
		mInflator = LayoutInflater.from(mActivity);
	}

	public KickHistoryAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		mActivity = context;
		mInflator = LayoutInflater.from(mActivity);
	}

	public KickHistoryAdapter(Activity context, int resource, ArrayList<KickHistoryItem> items) {
		super(context, resource, items);
		mActivity = context;
		mInflator = LayoutInflater.from(mActivity);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {

			// Inflating against the parent without attaching keeps the row's XML layout params.
			v = mInflator.inflate(R.layout.kickhistory_list_row, parent, false);
			
		}

		KickHistoryItem kickHistoryItem = getItem(position);

		// For a null item the view is returned unchanged.
		if (kickHistoryItem != null) {
			((TextView) v.findViewById(R.id.date)).setText(" " + kickHistoryItem.getDate());
			((TextView) v.findViewById(R.id.startTime)).setText(kickHistoryItem.getStartTime());

			// An endTime of 0 marks a running session. setText with the resource id shows the
			// active string, and otherwise getDuration fills the field, so a recycled row never
			// keeps an old duration.
			if (kickHistoryItem.endTime == 0) {
				((TextView) v.findViewById(R.id.duration)).setText(R.string.active);
			} else {
				((TextView) v.findViewById(R.id.duration)).setText(kickHistoryItem.getDuration());
			}

			((TextView) v.findViewById(R.id.kicks)).setText(kickHistoryItem.getKicks());
		}

		return v;
	}

	/**
	 * Adds through ArrayAdapter.add, so the row is counted and the list is told of the change.
	 */
	public void addItem(KickHistoryItem itm) {
		add(itm);
	}
}
