/*
 * Callbacks for a journal view's back, forward and share buttons; getKind returns KIND_DAY or
 * KIND_MONTH.
 */
package com.midevan.babybumpcore.fragment;

public interface JournalFragmentDelegate {
	int getKind();
	void onBackwardPressed();
	void onForwardPressed();
	void onSharePressed();

	public static int KIND_DAY = 1;
	public static int KIND_MONTH = 2;
}
