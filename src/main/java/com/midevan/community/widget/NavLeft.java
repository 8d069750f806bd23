package com.midevan.community.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;

import com.midevan.community.activity.BaseActivity;
import com.midevan.community.activity.BaseListActivity;

/**
 * The left navigation panel. A subclass names its layout, its buttons and their drawables, and
 * what each button starts; this class inflates the layout, wires the buttons and marks the
 * pressed one. Every screen that shows the panel builds its own, so the panel's scroll position
 * is carried from one to the next.
 */
public abstract class NavLeft {

	/** Boolean extra of an intent whose screen is to be shown without the panel. */
	public static final String INTENT_DO_NOT_SHOW_LEFT_NAV = "NavBaseIntentDoNotShowLeftNav";

	private static int sScrollY = 0;

	private final View mView;

	/**
	 * aPressedResId is the button shown pressed until the screen marks its own.
	 */
	public NavLeft(final Activity aActivity, int aPressedResId) {
		mView = aActivity.getLayoutInflater().inflate(getLayoutResId(aActivity), null);

		for (final int resId : getButtonResIds()) {
			mView.findViewById(resId).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sScrollY = getScrollView().getScrollY();
					startActivity(aActivity, resId);
				}
			});
		}
		markPressed(aPressedResId);

		getScrollView().post(new Runnable() {
			public void run() {
				getScrollView().scrollTo(0, sScrollY);
			}
		});
	}

	public View getView() {
		return mView;
	}

	protected abstract int getLayoutResId(Activity aActivity);

	protected abstract int getButtonSelectedResId();

	protected abstract int getButtonUnselectedResId();

	protected abstract int[] getButtonResIds();

	/** The ScrollView that holds the buttons. */
	protected abstract int getScrollResId();

	/** Starts the screen of the button with the given id. */
	protected abstract void startActivity(Activity aActivity, int aResId);

	/**
	 * Whether the screen with the given layout shows the panel: its layout is one of
	 * aLayoutResIds and its intent doesn't ask for the screen without it.
	 */
	protected static boolean isNavOn(int[] aLayoutResIds, int aContentViewResId, Intent intent) {
		if (intent != null && intent.getBooleanExtra(INTENT_DO_NOT_SHOW_LEFT_NAV, false)) {
			return false;
		}
		for (int resId : aLayoutResIds) {
			if (resId == aContentViewResId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the button with the given id pressed in the panel the activity shows. Does nothing
	 * when the activity shows none.
	 */
	public static void setPressed(Activity aActivity, int aResId) {
		NavLeft navLeft = null;
		if (aActivity instanceof BaseActivity) {
			navLeft = ((BaseActivity) aActivity).getNavLeft();
		} else if (aActivity instanceof BaseListActivity) {
			navLeft = ((BaseListActivity) aActivity).getNavLeft();
		}
		if (navLeft != null) {
			navLeft.markPressed(aResId);
		}
	}

	/*
	 * The app's panel knows its own group, message and friend buttons; these mark them.
	 */

	public void setPressedGroups(Activity aActivity) {
	}

	public void setPressedMyMessages(Activity aActivity) {
	}

	public void setPressedMyFriends(Activity aActivity) {
	}

	private void markPressed(int aResId) {
		for (int resId : getButtonResIds()) {
			mView.findViewById(resId).setBackgroundResource(resId == aResId ? getButtonSelectedResId() : getButtonUnselectedResId());
		}
	}

	private ScrollView getScrollView() {
		return (ScrollView) mView.findViewById(getScrollResId());
	}
}
