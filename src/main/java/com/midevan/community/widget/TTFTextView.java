package com.midevan.community.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.midevan.community.util.SlipConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView in a TrueType font from the app's assets: the app's default font
 * (SlipConfig.getDefaultTTFFontName()) unless another one is set. Each font file is loaded once.
 */
public class TTFTextView extends TextView {

	private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	public TTFTextView(Context context) {
		super(context);
		setTTFTypeface(context, SlipConfig.getDefaultTTFFontName());
	}

	public TTFTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTTFTypeface(context, SlipConfig.getDefaultTTFFontName());
	}

	public TTFTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTTFTypeface(context, SlipConfig.getDefaultTTFFontName());
	}

	/**
	 * aFontName is the font's path in the assets. A null name keeps the current font. The text
	 * keeps its style (bold, italic).
	 */
	public void setTTFTypeface(Context aContext, String aFontName) {
		if (aFontName == null) {
			return;
		}
		int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
		setTypeface(getTypeface(aContext, aFontName), style);
	}

	private static synchronized Typeface getTypeface(Context aContext, String aFontName) {
		Typeface typeface = sTypefaces.get(aFontName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(aContext.getApplicationContext().getAssets(), aFontName);
			sTypefaces.put(aFontName, typeface);
		}
		return typeface;
	}
}
