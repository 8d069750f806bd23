package com.midevan.community.util;

import android.widget.ImageView;

import com.midevan.community.os.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Client registers Views with recycler, which recycles them to
 * release Bitmaps when it's called. This is just a class that
 * avoids having to loop through a list of image views to recycle
 * each one manually.
 *
 */
public class ImageViewRecycler {

	private final String TAG = ImageViewRecycler.class.getSimpleName();
	/**
	 * Created lazily on first add. Null means nothing was ever added.
	 */
	private List<ImageView> mRecyclingBin;

	public ImageViewRecycler(String aName) {
	}
	
	public void add(ImageView aImageView) {
		if (mRecyclingBin == null) {
			mRecyclingBin = new ArrayList<ImageView>();
		}
		mRecyclingBin.add(aImageView);
	}
	
	/**
	 * The list is kept after recycling, so a later call processes the same views again.
	 */
	public void recycle() {
		if (mRecyclingBin == null) {
			Log.w(TAG, "Nothing added - no recycling");
		} else {
			for (ImageView zImageView : mRecyclingBin) {
				ViewUtils.recycleImageViewBitmap(zImageView);
			} 
		}
	}
	
}
