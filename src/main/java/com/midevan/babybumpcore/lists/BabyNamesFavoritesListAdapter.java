/*
 * Lists favourite baby names, one text row per BabyNameFavorite, and reuses recycled row views.
 * getView wraps getViewInner. An Exception is logged and the row comes back null. Any other
 * Throwable, such as an error, forces garbage collection and one retry.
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
import com.midevan.babybumpcore.model.BabyNameFavorite;

import java.util.List;

//
//custom list adapter
public class BabyNamesFavoritesListAdapter extends BaseAdapter {

	/**
	 * Log tag, kept to 20 characters, under Android's 23-character tag limit.
	 */
	private static final String TAG = "BabyNamesFavoritesLA";
	private Activity mContext;
	LayoutInflater mInflator;
	List<BabyNameFavorite> babyNameFavorites;

	public BabyNamesFavoritesListAdapter(Activity  context, List<BabyNameFavorite> data) {
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		this.babyNameFavorites = data;
	}

	@Override
	public int getCount() {
		return babyNameFavorites.size();
	}

	@Override
	public Object getItem(int position) {
		return babyNameFavorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list before it changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Stays null when an Exception is caught, and the list then gets null for this row.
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
			// The retry that follows sits outside any try, so a second failure goes to the caller.
			System.gc();

			//now try again
			view = getViewInner(position, convertView, parent);
		}

		return view;

	}

	public View getViewInner(int position, View convertView, ViewGroup parent) {


		//
		//--- get data item
		BabyNameFavorite babyNameFavorite = (BabyNameFavorite) this.getItem(position);
		String name = babyNameFavorite.getName();

		//
		//--- instantiate a new view?
		if (null == convertView) {
			// Inflating with a null parent drops the layout params set on the row's root in the
			// XML.
			convertView = mInflator.inflate(R.layout.baby_names_favorite_list_row, null);

			//
			//--- transparent row background
			convertView.setBackgroundColor(0);
		}

		//
		//--- hookup controls
		TextView name_textview = (TextView) convertView.findViewById(R.id.name);

		//
		//--- transparent text view background
		name_textview.setBackgroundColor(0);

		// Recycled rows get the text reset every time, so no stale name from an earlier item
		// remains.
		name_textview.setText(name);

		return convertView;
	}

}
