/*
 * Lists origin strings, one text row each, and reuses recycled row views. getView calls
 * getViewInner. An Exception is logged and the row comes back null. Any other Throwable forces
 * garbage collection and one unguarded retry. Positions serve as item ids.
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

import java.util.List;

//
//custom list adapter
public class BabyNamesOriginsListAdapter extends BaseAdapter {

	/**
	 * Log tag under Android's 23-character tag limit.
	 */
	private static final String TAG = "BabyNamesOriginsLA";
	private Activity mContext;
	LayoutInflater mInflator;
	List<String> origins;

	public BabyNamesOriginsListAdapter(Activity  context, List<String> data) {
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		this.origins = data;
	}

	@Override
	public int getCount() {
		return origins.size();
	}

	@Override
	public Object getItem(int position) {
		return origins.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Returned as null if getViewInner threw an Exception.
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
			// A second failure of the retry below is not caught.
			System.gc();

			//now try again
			view = getViewInner(position, convertView, parent);
		}

		return view;

	}

	public View getViewInner(int position, View convertView, ViewGroup parent) {


		//
		//--- get data item
		String origin = (String) this.getItem(position);

		//
		//--- instantiate a new view?
		if (null == convertView) {
			// A null parent means the root's XML layout params are ignored.
			convertView = mInflator.inflate(R.layout.baby_names_origin_list_row, null);

			//
			//--- transparent row background
			convertView.setBackgroundColor(0);
		}

		//
		//--- hookup controls
		TextView origin_textview = (TextView) convertView.findViewById(R.id.origin);

		//
		//--- transparent text view background
		origin_textview.setBackgroundColor(0);

		// The origin string is shown exactly as stored.
		origin_textview.setText(origin);

		return convertView;
	}

}
