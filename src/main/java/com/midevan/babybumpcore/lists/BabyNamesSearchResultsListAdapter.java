/*
 * Lists name search results, each row showing the name, an origin line and a gender marker, and
 * reuses recycled row views. getView wraps getViewInner. An Exception is logged and the row comes
 * back null. Any other Throwable forces garbage collection and one retry that is not caught.
 */
package com.midevan.babybumpcore.lists;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.BabyName;

import java.util.List;

//
//custom list adapter
public class BabyNamesSearchResultsListAdapter extends BaseAdapter {

	/**
	 * Tag used for this adapter's log lines.
	 */
	private static final String TAG = "BabyNameOriginsLA";
	private Activity mContext;
	LayoutInflater mInflator;
	List<BabyName> babyNames;

	public BabyNamesSearchResultsListAdapter(Activity  context, List<BabyName> data) {
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		this.babyNames = data;
	}

	@Override
	public int getCount() {
		return babyNames.size();
	}

	@Override
	public Object getItem(int position) {
		return babyNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and so shift when the result list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Null is returned if getViewInner threw an Exception.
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
			// The retry below runs outside any try, so its failure propagates.
			System.gc();

			//now try again
			view = getViewInner(position, convertView, parent);
		}

		return view;

	}

	public View getViewInner(int position, View convertView, ViewGroup parent) {


		//
		//--- get data item
		BabyName babyName = (BabyName) this.getItem(position);

		//
		//--- instantiate a new view?
		if (null == convertView) {
			// A null parent means the root's XML layout params are ignored.
			convertView = mInflator.inflate(R.layout.baby_names_search_results_list_row, null);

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

		babyName_textview.setText(babyName.getName());

		TextView origin = (TextView) convertView.findViewById(R.id.origin);

		//
		//--- transparent text view background
		origin.setBackgroundColor(0);

		// The origin label comes from resources and is followed by getFriendlyOrigins.
		origin.setText(mContext.getString(R.string.origin)+": "+babyName.getFriendlyOrigins());

		//
		//--- gender marker image

		ImageView markerImageView = (ImageView) convertView.findViewById(R.id.gender_imageview);
		// Gender 1 shows the female symbol, 0 the male symbol, and any other value hides the
		// marker. Visibility is set in every branch because a recycled row may still be hidden: a
		// row hidden for an unknown gender and reused for gender 0 must be made visible again.
		if (babyName.getGender() == 1) {
			markerImageView.setBackgroundResource(R.drawable.femalesymbol);
			markerImageView.setVisibility(View.VISIBLE);
		} else if (babyName.getGender() == 0) {
			markerImageView.setBackgroundResource(R.drawable.malesymbol);
			markerImageView.setVisibility(View.VISIBLE);
		} else {
			markerImageView.setVisibility(View.GONE);
		}


		return convertView;
	}

}
