package com.midevan.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import com.midevan.community.activity.CommonLib;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's name followed by the user's icons (badges), each an image loaded from its URL and shown
 * at the height of the text, in the order given, as each arrives.
 */
public class UsernameView extends TTFTextView {

	private String mUsername;
	private List<String> mIcons = new ArrayList<String>();
	private final Map<String, Bitmap> mLoadedIcons = new HashMap<String, Bitmap>();

	public UsernameView(Context context) {
		super(context);
	}

	public UsernameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UsernameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUsername(String aUsername) {
		mUsername = aUsername;
		update();
	}

	/**
	 * Null or empty shows the name alone. A view reused for another user drops icons still
	 * loading for the one before.
	 */
	public void setIcons(List<String> aIcons) {
		mIcons = aIcons != null ? new ArrayList<String>(aIcons) : new ArrayList<String>();
		mLoadedIcons.keySet().retainAll(mIcons);
		update();

		for (final String iconUrl : mIcons) {
			if (!mLoadedIcons.containsKey(iconUrl)) {
				CommonLib.ImageViewUtils.getImageLoader(getContext()).loadImage(iconUrl, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (mIcons.contains(iconUrl)) {
							mLoadedIcons.put(iconUrl, loadedImage);
							update();
						}
					}
				});
			}
		}
	}

	private void update() {
		SpannableStringBuilder text = new SpannableStringBuilder(mUsername != null ? mUsername : "");
		int height = (int) getTextSize();
		for (String iconUrl : mIcons) {
			Bitmap icon = mLoadedIcons.get(iconUrl);
			if (icon != null && icon.getHeight() > 0) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);
				drawable.setBounds(0, 0, icon.getWidth() * height / icon.getHeight(), height);
				text.append(" ");
				int start = text.length();
				text.append("*");
				text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(text);
	}
}
