/*
 * Draws a row of tab titles above a ViewPager and keeps it in step with the pager. setViewPager
 * builds one TextView per page inside the private TabStrip and hooks PageListener into the pager.
 * Each page scroll then moves the underline through TabStrip.onPageScrolled, scrolls the row so
 * the tab stays in view, and is passed on to any listener set here. The colorizer is read again at
 * each draw, so replacing it recolors the underline and dividers without rebuilding the tabs.
 */
package com.midevan.community.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, titled with the adapter's page titles. The
 * selected tab is underlined, the underline following the pages as they are swiped; a tab press
 * opens its page. The row scrolls sideways when the tabs don't fit.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * The colors of the underline, of the lines between tabs and of the tab titles.
	 */
	public interface TabColorizer {
		/**
		 * Color of the underline while the tab at position is selected.
		 */
		int getIndicatorColor(int position);

		int getDividerColor(int position);

		int getTextColor();
	}

	private static final int TAB_PADDING_DIPS = 16;
	private static final int TAB_TEXT_SIZE_SP = 12;
	private static final int INDICATOR_THICKNESS_DIPS = 3;
	private static final int DIVIDER_THICKNESS_DIPS = 1;
	private static final float DIVIDER_HEIGHT_FRACTION = 0.5f;

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	/**
	 * Default colors: an opaque white underline and titles, and white dividers with alpha 0x40 out
	 * of 0xFF.
	 */
	private TabColorizer mTabColorizer = new TabColorizer() {
		public int getIndicatorColor(int position) {
			return 0xFFFFFFFF;
		}

		public int getDividerColor(int position) {
			return 0x40FFFFFF;
		}

		public int getTextColor() {
			return 0xFFFFFFFF;
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The strip fills at least the scroll view's width, so with zero width and weight 1 per
		// tab, the tabs share that width equally when they fit.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCustomTabColorizer(TabColorizer aTabColorizer) {
		mTabColorizer = aTabColorizer;
		// A tab's title color is set only when the tab is made, so existing tabs are recolored
		// here; invalidate redraws the underline and dividers with the new colorizer.
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextColor(mTabColorizer.getTextColor());
		}
		mTabStrip.invalidate();
	}

	/**
	 * The listener hears the pager's page changes, as it would if set on the pager itself.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener aListener) {
		mPageChangeListener = aListener;
	}

	public void setViewPager(ViewPager aViewPager) {
		// Clearing first lets the method be called again with another pager without old tabs
		// staying behind; a null pager leaves the row empty.
		mTabStrip.removeAllViews();
		mViewPager = aViewPager;
		if (aViewPager != null) {
			// ViewPager.setOnPageChangeListener holds one listener, so any listener set on the
			// pager earlier is replaced by this one.
			aViewPager.setOnPageChangeListener(new PageListener());
			PagerAdapter adapter = aViewPager.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Copied into a final local so that each click listener opens its own page.
				final int position = i;
				TextView tab = createTab(adapter.getPageTitle(i));
				tab.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mViewPager.setCurrentItem(position);
					}
				});
				mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			// Puts the underline under the pager's current page before any swipe happens.
			mTabStrip.onPageScrolled(aViewPager.getCurrentItem(), 0);
		}
	}

	private TextView createTab(CharSequence aTitle) {
		TextView tab = new TextView(getContext());
		int padding = dips(TAB_PADDING_DIPS);
		tab.setPadding(padding, padding, padding, padding);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
		tab.setTypeface(Typeface.DEFAULT_BOLD);
		tab.setAllCaps(true);
		tab.setTextColor(mTabColorizer.getTextColor());
		tab.setText(aTitle);
		return tab;
	}

	private int dips(int aDips) {
		// The cast truncates: at density 1.5, 3 dips give 4 pixels (4.5 cut down).
		return (int) (aDips * getResources().getDisplayMetrics().density);
	}

	/**
	 * Keeps the selected tab in view.
	 */
	private void scrollToTab(int aPosition, float aOffset) {
		View tab = mTabStrip.getChildAt(aPosition);
		if (tab != null) {
			// Scrolls so that the tab's left edge, plus the swiped share of its width, meets the
			// row's left edge: left 200, width 100 and offset 0.5 give x 250; HorizontalScrollView
			// keeps x within its scroll range.
			scrollTo(tab.getLeft() + (int) (aOffset * tab.getWidth()), 0);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.onPageScrolled(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		public void onPageSelected(int position) {
			// A selection ends the swipe, so the offset goes back to 0 and the underline sits
			// fully under the new tab.
			mTabStrip.onPageScrolled(position, 0);
			scrollToTab(position, 0);
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageSelected(position);
			}
		}

		public void onPageScrollStateChanged(int state) {
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * The tabs in a row, with the underline under the selected one (between two tabs while a
	 * swipe is under way) and a line between tabs.
	 */
	private class TabStrip extends LinearLayout {

		private final Paint mPaint = new Paint();
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; without this call, the underline and dividers
			// would not be drawn.
			setWillNotDraw(false);
		}

		void onPageScrolled(int aPosition, float aOffset) {
			mSelectedPosition = aPosition;
			mSelectionOffset = aOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int childCount = getChildCount();
			if (childCount == 0) {
				return;
			}

			View selected = getChildAt(mSelectedPosition);
			int left = selected.getLeft();
			int right = selected.getRight();
			// While a swipe moves toward the next tab, the underline's edges blend linearly: a
			// selected tab at 0..100, the next at 100..250 and offset 0.4 give 40..160. The last
			// tab has no next tab, so its underline stays in place.
			if (mSelectionOffset > 0 && mSelectedPosition < childCount - 1) {
				View next = getChildAt(mSelectedPosition + 1);
				left = (int) (mSelectionOffset * next.getLeft() + (1 - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * next.getRight() + (1 - mSelectionOffset) * right);
			}
			mPaint.setColor(mTabColorizer.getIndicatorColor(mSelectedPosition));
			canvas.drawRect(left, height - dips(INDICATOR_THICKNESS_DIPS), right, height, mPaint);

			// Each divider is half the strip's height and centered: a height of 48 gives lines
			// from 12 to 36, one at the right edge of every tab but the last.
			int dividerHeight = (int) (height * DIVIDER_HEIGHT_FRACTION);
			int top = (height - dividerHeight) / 2;
			for (int i = 0; i < childCount - 1; i++) {
				View child = getChildAt(i);
				mPaint.setColor(mTabColorizer.getDividerColor(i));
				canvas.drawRect(child.getRight(), top, child.getRight() + dips(DIVIDER_THICKNESS_DIPS), top + dividerHeight, mPaint);
			}
		}
	}
}
