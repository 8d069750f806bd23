package com.midevan.community.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.midevan.community.R;
import com.midevan.community.util.SlipConfig;

import com.midevan.community.util.ViewUtils;

/**
 * Holds a screen's content over its navigation panel. Opening the left panel slides the content to
 * the right, uncovering the panel; a tap on the content that is still in view closes it again.
 */
public class SliderRelativeLayout extends RelativeLayout {

	/** The panel takes this part of the display's width. */
	private static final float NAV_WIDTH_FRACTION = 0.8f;

	private static final int SLIDE_DURATION_IN_MSECS = 250;

	private View mContentView;
	private View mLeftView;
	private boolean mLeftOpen = false;

	public SliderRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Puts the content over the given panels (the left and the right one; either may be null) and
	 * returns the view to set as the activity's content. The panels stay hidden until opened.
	 */
	public static View setSlider(Activity aActivity, View aContentView, View aLeftView, View aRightView) {
		SliderRelativeLayout slider = new SliderRelativeLayout(aActivity);
		slider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int navWidth = (int) (ViewUtils.getDisplayWidth(aActivity) * NAV_WIDTH_FRACTION);

		if (aLeftView != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(navWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			aLeftView.setVisibility(View.INVISIBLE);
			slider.addView(aLeftView, lp);
			slider.mLeftView = aLeftView;
		}
		if (aRightView != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(navWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			aRightView.setVisibility(View.INVISIBLE);
			slider.addView(aRightView, lp);
		}
		// ViewUtils.addActionBar gives no toolbar to a screen in a slider: the slider puts it above the content.
		if (SlipConfig.hasActionBar() && aActivity instanceof ActionBarActivity) {
			LinearLayout column = new LinearLayout(aActivity);
			column.setOrientation(LinearLayout.VERTICAL);
			Toolbar toolbar = (Toolbar) aActivity.getLayoutInflater().inflate(R.layout.action_bar_toolbar, column, false);
			column.addView(toolbar);
			column.addView(aContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((ActionBarActivity) aActivity).setSupportActionBar(toolbar);
			aContentView = column;
		}
		slider.addView(aContentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		slider.mContentView = aContentView;
		return slider;
	}

	/**
	 * Opens the left panel of the activity's screen, or closes it when open. Does nothing on a
	 * screen without one.
	 */
	public static void onClickLeft(Activity aActivity) {
		SliderRelativeLayout slider = getSlider(aActivity);
		if (slider != null && slider.mLeftView != null) {
			if (slider.mLeftOpen) {
				slider.closeLeft(true);
			} else {
				slider.openLeft();
			}
		}
	}

	/**
	 * Closes the activity's left panel at once, without sliding.
	 */
	public static void forceClose(Activity aActivity) {
		SliderRelativeLayout slider = getSlider(aActivity);
		if (slider != null) {
			slider.closeLeft(false);
		}
	}

	/**
	 * Starts a screen picked in the panel. The panel closes first, and the screen is brought up
	 * with CLEAR_TOP: if it is already open it comes back to the top, and either way it shows no
	 * up arrow (its home button opens the panel).
	 */
	public static void startActivity(Context aContext, Class<?> aClass) {
		aContext.startActivity(getIntent(aContext, aClass));
	}

	/**
	 * Like startActivity(Context, Class), with the bundle put in the intent under the given name.
	 */
	public static void startActivity(Activity aActivity, Class<?> aClass, String aBundleName, Bundle aBundle) {
		Intent intent = getIntent(aActivity, aClass);
		intent.putExtra(aBundleName, aBundle);
		aActivity.startActivity(intent);
	}

	private static Intent getIntent(Context aContext, Class<?> aClass) {
		if (aContext instanceof Activity) {
			forceClose((Activity) aContext);
		}
		Intent intent = new Intent(aContext, aClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private static SliderRelativeLayout getSlider(Activity aActivity) {
		ViewGroup content = (ViewGroup) aActivity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0 && content.getChildAt(0) instanceof SliderRelativeLayout) {
			return (SliderRelativeLayout) content.getChildAt(0);
		}
		return null;
	}

	private void openLeft() {
		mLeftOpen = true;
		mLeftView.setVisibility(View.VISIBLE);
		mContentView.animate().translationX(mLeftView.getLayoutParams().width).setDuration(SLIDE_DURATION_IN_MSECS);
	}

	private void closeLeft(boolean aAnimate) {
		mLeftOpen = false;
		if (mContentView == null) {
			return;
		}
		mContentView.animate().cancel();
		if (aAnimate) {
			mContentView.animate().translationX(0).setDuration(SLIDE_DURATION_IN_MSECS).withEndAction(new Runnable() {
				public void run() {
					if (!mLeftOpen) {
						mLeftView.setVisibility(View.INVISIBLE);
					}
				}
			});
		} else {
			mContentView.setTranslationX(0);
			if (mLeftView != null) {
				mLeftView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * While the panel is open, touches on the content are the slider's: they close the panel
	 * instead of reaching the screen.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mLeftOpen && ev.getX() >= mContentView.getTranslationX()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLeftOpen && ev.getX() >= mContentView.getTranslationX()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				closeLeft(true);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
