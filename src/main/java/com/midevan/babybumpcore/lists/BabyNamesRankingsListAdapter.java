/*
 * Lists name rankings, each row showing a number, a name and a birth count, and reuses recycled
 * row views. getView wraps getViewInner. An Exception is logged and the row comes back null. Any
 * other Throwable forces garbage collection and one retry that is not caught.
 */
package com.midevan.babybumpcore.lists;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.BabyNameRanking;

import java.util.List;

//
//custom list adapter
public class BabyNamesRankingsListAdapter extends BaseAdapter {

	/**
	 * Log tag under Android's 23-character limit.
	 */
	private static final String TAG = "BabyNamesRankingsLA";
	private Activity mContext;
	LayoutInflater mInflator;
	List<BabyNameRanking> babyNameRankings;

	public BabyNamesRankingsListAdapter(Activity  context, List<BabyNameRanking> data) {
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		this.babyNameRankings = data;
	}

	@Override
	public int getCount() {
		return babyNameRankings.size();
	}

	@Override
	public Object getItem(int position) {
		return babyNameRankings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Stays null when an Exception is caught.
		View view = null;
		try {
			view = getViewInner(position, convertView, parent);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		} catch (Throwable th) {

			Log.e(TAG,th.getMessage());

			//try to gc to see
			//if we can fix
			System.gc();
			System.runFinalization();
			// If the retry below fails again, the Throwable propagates.
			System.gc();

			//now try again
			view = getViewInner(position, convertView, parent);
		}

		return view;

	}

	public View getViewInner(int position, View convertView, ViewGroup parent) {


		//
		//--- get data item
		BabyNameRanking babyNameRanking = (BabyNameRanking) this.getItem(position);

		//
		//--- instantiate a new view?
		if (null == convertView) {
			// Inflated without a parent, so the row root's XML layout params are dropped.
			convertView = mInflator.inflate(R.layout.baby_names_rankings_list_row, null);

			//
			//--- transparent row background
			convertView.setBackgroundColor(0);
		}

		//
		//--- hookup controls
		TextView babyName_textview = (TextView) convertView.findViewById(R.id.baby_name_textview);

		//
		//--- transparent text view background
		babyName_textview.setBackgroundColor(0);

		// The number comes from list order, not from the ranking object: position 0 shows "1. "
		// followed by the name.
		babyName_textview.setText((position+1)+". "+babyNameRanking.getName());

		TextView births_textview = (TextView) convertView.findViewById(R.id.births_textview);

		//
		//--- transparent text view background
		births_textview.setBackgroundColor(0);

		// Built as "(", the births label, ": ", the count and ")"; a count of 120 shows the label
		// followed by ": 120" in parentheses.
		births_textview.setText("("+mContext.getString(R.string.births)+": "+babyNameRanking.getNumOccurrences()+")");

		return convertView;
	}

}
