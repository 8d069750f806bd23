/*
 * Covers a group's feed: paging while it scrolls, the signed-in user's own posts, text and photo
 * posts made from the "+" sheet, and the sign-in demand when no one is signed in. openGroup
 * reaches a feed the way a user does, through the groups list, matching rows by the server's group
 * id. sheet opens the "+" dialog and clicks the grid item with a given menu id. count reads the
 * number of feed items from an API answer so results can be checked on the server.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.adapters.MineListAdapter;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.response.GeneralFeedResponse;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.Filename;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedScreensTest extends ScreenTestCase {

	private GeneralFeedActivity openGroup(String aName) throws Exception {
		CategorizedGroupsActivity groups = start(CategorizedGroupsActivity.class);
		ListView all = (ListView) groups.findViewById(R.id.groupsList);
		await(() -> all.getAdapter() != null);
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			// Rows are matched by item id against the group id looked up on the server. Clicking
			// the row's view starts the feed, which next then checks.
			if (all.getAdapter().getItemId(i) == group(aName).getId()) {
				all.getAdapter().getView(i, null, all).performClick();
			}
		}
		return next(groups, GeneralFeedActivity.class);
	}

	private static RecyclerView list(Activity aActivity) {
		return (RecyclerView) aActivity.findViewById(R.id.recycler_view);
	}

	/** Picks an item of the "+" sheet of a group feed. */
	private void sheet(GeneralFeedActivity aFeed, int aItemId) {
		click(aFeed, R.id.add_button);
		// The sheet is the latest dialog, and its grid is found by walking that dialog's view
		// tree.
		GridView grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof GridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Grid items are menu items, so they are matched by id, not by position.
			if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == aItemId) {
				grid.performItemClick(null, i, i);
			}
		}
		idle();
	}

	private static int count(ApiResponse aFeed) {
		return ((GeneralFeedResponse) aFeed.getObj()).getFeedItems().size();
	}

	@Test
	public void groupFeedPagesAsItScrollsThenMyPosts() throws Exception {
		signIn("bea");
		// One account writes 24 posts and another writes 1, for 25 in the group. The first page
		// shows 20, and scrolling to position 19, the last one loaded, must bring in the remaining
		// 5.
		post("First Trimester", "Nausea", 24);
		signIn("ann");
		post("First Trimester", "Hello", 1);
		RecyclerView feed = list(openGroup("First Trimester"));
		await(() -> feed.getAdapter().getItemCount() == 20);
		feed.scrollToPosition(19);
		await(() -> feed.getAdapter().getItemCount() == 25);

		MineActivity mine = start(MineActivity.class);
		await(() -> mine.getListView().getAdapter() != null);
		// The Mine list's posts row opens a feed of the signed-in user's own posts; only the
		// single "Hello" post is expected.
		mine.getListView().getAdapter().getView(MineListAdapter.POSITION_MINE_ITEM_POSTS, null, mine.getListView()).performClick();
		RecyclerView myPosts = list(next(mine, GeneralFeedActivity.class));
		await(() -> myPosts.getAdapter().getItemCount() == 1);
	}

	@Test
	public void writeAPostAndAPhotoPostFromTheGroupFeed() throws Exception {
		signIn("ann");
		GeneralFeedActivity feed = openGroup("Second Trimester");
		sheet(feed, R.id.new_post);
		SendMessageActivity send = next(feed, SendMessageActivity.class);
		((EditText) send.findViewById(R.id.et_subject)).setText("Kicks");
		((EditText) send.findViewById(R.id.et_message)).setText("Felt the first kick today");
		// Sending happens from the menu, and the screen finishes only after the server answers.
		shadowOf(send).clickMenuItem(R.id.post);
		await(send::isFinishing);
		// The signed-in user's posts, read back through the API, must number exactly one.
		assertEquals(1, count(ApiProxy.getMyPosts(1)));

		sheet(feed, R.id.new_photo);
		// Choosing "Take Photo" in the list dialog makes the feed start an image-capture intent.
		choose("Take Photo");
		Intent camera = shadowOf(feed).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Nothing takes a picture under Robolectric, so a 40 by 30 JPEG is written to the capture
		// file name before the camera result is delivered with RESULT_OK and no data.
		try (FileOutputStream out = new FileOutputStream(Filename.getCaptureImageFilename())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(feed).receiveResult(camera, Activity.RESULT_OK, null);
		// Once the camera result is delivered, the feed opens the send screen for the photo post.
		send = next(feed, SendMessageActivity.class);
		((EditText) send.findViewById(R.id.et_message)).setText("Week 20 bump");
		shadowOf(send).clickMenuItem(R.id.post);
		await(send::isFinishing);
		assertEquals(1, count(ApiProxy.getMyPhotos(1)));
	}

	@Test
	public void postingNeedsASignIn() throws Exception {
		// No one is signed in here, so picking the new-post item must start the welcome screen. It
		// carries the must-be-logged-in reason as an extra.
		GeneralFeedActivity feed = openGroup("Second Trimester");
		sheet(feed, R.id.new_post);
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(feed.getString(R.string.must_be_logged_in_to_create_post), intent.getStringExtra(WelcomeActivity.EXTRA_LOGIN_REASON));
	}
}
