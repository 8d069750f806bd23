/*
 * Exercises creating a poll, voting and the refresh error path through the activities, plus the
 * create screen while offline. The first test saves a poll in a group and reads it back from the
 * server to learn its id. It then opens the poll's details and votes, and deletes the poll on the
 * server so that a pull-to-refresh must show an error and stop the spinner. The second test
 * removes the active network in the shadow connectivity manager before the create screen starts.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.adapters.PollDetailsRecyclerAdapter;
import com.midevan.community.model.Poll;
import com.midevan.community.model.response.GeneralFeedResponse;
import com.midevan.community.util.ApiProxy;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PollScreensTest extends ScreenTestCase {

	@Test
	public void createAPollVoteAndSeeTheResults() throws Exception {
		signIn("ann");
		GeneralFeedActivity.callGeneralFeedActivityForGroup(start(CategorizedGroupsActivity.class), group("Third Trimester"));
		GeneralFeedActivity feed = start(GeneralFeedActivity.class);
		CreatePollActivity.callCreatePollActivityForResult(feed, 0, group("Third Trimester").getId());
		// the screen turns before the poll is written
		CreatePollActivity create = Robolectric.buildActivity(CreatePollActivity.class, shadowOf(feed).getNextStartedActivity()).setup().recreate().get();
		ViewGroup answers = (ViewGroup) create.findViewById(R.id.ll_poll_answers_group);
		compose(create, create.findViewById(R.id.tv_question), "Boy or girl?");
		compose(create, answers.getChildAt(0), "Boy");
		compose(create, answers.getChildAt(1), "Girl");
		shadowOf(create).clickMenuItem(R.id.save);
		await(create::isFinishing);

		// Taking item 0 relies on the new poll being the only or first feed item the server
		// returns for this account.
		Poll poll = (Poll) ((GeneralFeedResponse) ApiProxy.getMyPolls(1).getObj()).getFeedItems().get(0);
		assertEquals("Boy or girl?", poll.getName());
		assertEquals(group("Third Trimester").getId(), poll.getGroupId());
		PollDetailsActivity.callPollDetailsActivity(feed, poll.getGroupId(), poll.getId());
		PollDetailsActivity details = next(feed, PollDetailsActivity.class);
		RecyclerView list = (RecyclerView) details.findViewById(R.id.recycler_view);
		// The option rows exist only after the details load, so the test waits before looking up
		// the row tagged with the answer text.
		await(() -> tagged(list, R.id.tag_option, "Girl") != null);
		tagged(list, R.id.tag_option, "Girl").performClick();
		// Selecting an option and then pressing the view tagged with the vote action submits the
		// vote. The results view appears asynchronously.
		tagged(list, R.id.tag_action, PollDetailsRecyclerAdapter.ACTION_VOTE).performClick();
		await(() -> ((PollDetailsRecyclerAdapter) list.getAdapter()).isShowingResults());
		assertEquals(details.getString(R.string.results), details.getTitle().toString());
		// With one vote cast, all of it for "Girl", the first value in that answer's results list
		// is 100.
		assertEquals(Double.valueOf(100), ((Poll) ApiProxy.RESTPoll.results(poll).getObj()).getResults().get("Girl").get(0));

		// the poll is gone when the screen is pulled to refresh: the error shows and the spinner stops
		ApiProxy.RESTPoll.delete(poll);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) details.findViewById(R.id.swipe_container);
		// The spinner is switched on by hand and onRefresh is called directly, so the assertion
		// below checks that the failure path turns it off again.
		swipe.setRefreshing(true);
		details.onRefresh();
		awaitDialog();
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void offlineTheCreatePollScreenOffersNoSaveAndBackClosesIt() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CreatePollActivity create = start(CreatePollActivity.class);
		// With no active network the options menu carries no save item, so looking it up yields
		// null.
		assertNull(menuItem(create, R.id.save));
		create.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(create.isFinishing());
	}
}
