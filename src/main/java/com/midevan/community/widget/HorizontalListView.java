/*
 * Touches go to a GestureDetector, which turns drags into mPendingDx and flings into a Scroller,
 * and each of these only requests a layout. onLayout does the real work in a fixed order: apply
 * the scroll to mFirstLeft and mScrollX, add children on both sides, clamp at the start and the
 * end, recycle children out of view, then place the rest side by side. A running fling keeps going
 * by posting a new layout after each pass. A data change drops all children and rebuilds from
 * position 0, scrolled back by the old offset.
 */
package com.midevan.community.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list laid out from left to right, scrolled by dragging or flinging sideways. Only the items in
 * view have views; those scrolled out are reused for the items scrolled in.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/** Pixels of the strip left of the view. */
	private int mScrollX = 0;
	/** Scrolling still to be applied at the next layout. */
	private int mPendingDx = 0;
	/** Adapter position of the first child, and that child's left edge (0 or less). */
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;

	/**
	 * Set by the adapter observer and cleared by the next onLayout, which rebuilds the children
	 * once.
	 */
	private boolean mDataChanged = false;
	/**
	 * Views removed from the layout wait here and are handed to the adapter as convertView; the
	 * queue does not sort views by view type.
	 */
	private final Queue<View> mRecycledViews = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling; returning true makes the detector go on to report
				// scrolls and flings.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which brings later items into
				// view.
				scrollStrip((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Starts from where the strip will be once the pending drag is applied; the
				// velocity is negated because a leftward swipe scrolls forward, and the maximum is
				// open because onLayout clamps the end.
				mScroller.fling(mScrollX + mPendingDx, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Children are kept in adapter order without gaps, so index i is position
					// mFirstPosition + i.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Scrolls the strip so that aX pixels of it lie left of the view (no further than its end).
	 */
	public void trackMotionScroll(int aX) {
		mScroller.forceFinished(true);
		// With mScrollX 100, mPendingDx 20 and aX 300, this adds 180, leaving 300 to apply at the
		// next layout.
		scrollStrip(aX - (mScrollX + mPendingDx));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		removeAllViewsInLayout();
		mRecycledViews.clear();
		mScrollX = 0;
		mPendingDx = 0;
		mFirstPosition = 0;
		mFirstLeft = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGestureDetector.onTouchEvent(ev);
		// The detector sees every event, even one a child consumes.
		return super.dispatchTouchEvent(ev) || handled;
	}

	private void scrollStrip(int aDx) {
		mPendingDx += aDx;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// lay the new data out from the start, then scroll back to where the strip was
			mDataChanged = false;
			while (getChildCount() > 0) {
				recycle(0);
			}
			// For example, with mScrollX 250 the new children are laid out from position 0 and
			// then scrolled 250 pixels in this same pass.
			mPendingDx += mScrollX;
			mScrollX = 0;
			mFirstPosition = 0;
			mFirstLeft = 0;
		}
		if (mScroller.computeScrollOffset()) {
			// The scroller gives an absolute offset, so it is turned into the step still to move.
			mPendingDx = mScroller.getCurrX() - mScrollX;
		}

		int dx = mPendingDx;
		mPendingDx = 0;
		// A positive dx moves the children left.
		mFirstLeft -= dx;
		mScrollX += dx;
		fillLeft();
		fillRight();

		// not past the start
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			// If mFirstLeft is 30, the strip moves back 30 pixels so that the first item starts at
			// the left edge.
			mScrollX -= mFirstLeft;
			mFirstLeft = 0;
			mScroller.forceFinished(true);
			fillRight();
		}
		// not past the end, unless the whole strip fits
		int stripRight = mFirstLeft + getChildrenWidth();
		if (mFirstPosition + getChildCount() == mAdapter.getCount() && stripRight < getWidth()) {
			// Capped by mScrollX so a strip shorter than the view stays at 0; for example, width
			// 500, stripRight 400 and mScrollX 60 move it back 60.
			int back = Math.min(getWidth() - stripRight, mScrollX);
			mFirstLeft += back;
			mScrollX -= back;
			mScroller.forceFinished(true);
			fillLeft();
		}
		removeHiddenChildren();

		int childLeft = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}

		// Each pass advances the fling by one step until the scroller finishes.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillLeft() {
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			// Index 0 puts the new child first, and mFirstLeft moves left by that child's width.
			View child = addChild(mFirstPosition - 1, 0);
			mFirstPosition--;
			mFirstLeft -= child.getMeasuredWidth();
		}
	}

	private void fillRight() {
		int stripRight = mFirstLeft + getChildrenWidth();
		int position = mFirstPosition + getChildCount();
		while (stripRight < getWidth() && position < mAdapter.getCount()) {
			stripRight += addChild(position, -1).getMeasuredWidth();
			position++;
		}
	}

	private void removeHiddenChildren() {
		// Recycles children wholly left of the view, then every child from the first one starting
		// at or past the right edge.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirstPosition++;
			recycle(0);
		}
		int childLeft = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			if (childLeft >= getWidth()) {
				while (getChildCount() > i) {
					recycle(getChildCount() - 1);
				}
				break;
			}
			childLeft += getChildAt(i).getMeasuredWidth();
		}
	}

	private View addChild(int aPosition, int aIndex) {
		// poll gives null when the queue is empty, and the adapter then makes a new view.
		View child = mAdapter.getView(aPosition, mRecycledViews.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, aIndex, params, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A fixed width is exact and any other width is unspecified, so the child takes its
		// natural width; the height is exact when fixed, AT_MOST the inner height for
		// WRAP_CONTENT, and exactly the inner height otherwise.
		child.measure(
				params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY));
		return child;
	}

	private void recycle(int aIndex) {
		mRecycledViews.offer(getChildAt(aIndex));
		removeViewInLayout(getChildAt(aIndex));
	}

	private int getChildrenWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		return width;
	}
}
