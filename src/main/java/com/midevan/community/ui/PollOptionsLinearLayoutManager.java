package com.midevan.community.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays a poll's options out one under another inside the poll's card. The list doesn't scroll by
 * itself: it is as tall as its options, and the screen's list scrolls it with the card.
 */
public class PollOptionsLinearLayoutManager extends LinearLayoutManager {

	public PollOptionsLinearLayoutManager(Context context) {
		super(context, VERTICAL, false);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
