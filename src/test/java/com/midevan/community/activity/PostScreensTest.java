/*
 * Covers the post-with-replies screen. The first test reads, likes, shares, favorites, reports and
 * replies to another account's post. The second edits and then deletes the account's own post, and
 * the third opens a post from a web link. Three helpers carry the flow: openPost launches the
 * screen and waits until its list holds the post plus all replies, press clicks the view tagged
 * with an action and drains the main looper, and fetch rereads a post from the server so each
 * action is checked by its effect there.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.model.Post;
import com.midevan.community.util.ApiProxy;

import org.junit.Test;

public class PostScreensTest extends ScreenTestCase {

	/**
	 * The item count is the post itself plus its replies, so a post with one reply is ready at 2
	 * items. The post passed in must carry the server's current replies count, which is why the
	 * first test passes fetch(bea) after adding a reply.
	 */
	private PostWithRepliesActivity openPost(Post aPost) throws Exception {
		CategorizedGroupsActivity from = start(CategorizedGroupsActivity.class);
		PostWithRepliesActivity.callPostWithRepliesActivityForResult(from, aPost);
		PostWithRepliesActivity post = next(from, PostWithRepliesActivity.class);
		RecyclerView list = (RecyclerView) post.findViewById(R.id.recycler_view);
		await(() -> list.getAdapter().getItemCount() == 1 + aPost.getRepliesCount());
		return post;
	}

	/**
	 * Finds the control by its action tag inside the recycler view, then idles so that work posted
	 * to the main thread by the click has run before the caller continues.
	 */
	private void press(PostWithRepliesActivity aPost, PostWithRepliesActivity.Action aAction) {
		tagged(aPost.findViewById(R.id.recycler_view), R.id.tag_action, aAction).performClick();
		idle();
	}

	private Post fetch(Post aPost) {
		return (Post) ApiProxy.RESTPost.get(aPost.getId()).getObj();
	}

	@Test
	public void readLikeFavoriteReportAndReplyToAPost() throws Exception {
		signIn("bea");
		Post bea = post("Third Trimester", "Hospital bag", 1);
		ApiProxy.RESTPost.createReply(bea, "Snacks!");
		signIn("ann");
		PostWithRepliesActivity post = openPost(fetch(bea));

		press(post, PostWithRepliesActivity.Action.LIKE);
		await(() -> fetch(bea).getLikeCount() == 1);

		press(post, PostWithRepliesActivity.Action.MORE);
		choose(post.getString(R.string.share_by_email));
		// The share choice starts a chooser whose wrapped intent, under EXTRA_INTENT, is the mail.
		// Only the trimmed first line of the mail text is compared.
		Intent mail = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Shared with you from BabyBump:", mail.getStringExtra(Intent.EXTRA_TEXT).split("\n")[0].trim());

		press(post, PostWithRepliesActivity.Action.MORE);
		choose(post.getString(R.string.favorite));
		// Favoriting asks for confirmation first. Once the server records it, a second dialog with
		// the favorite_added title follows.
		clickPositive(awaitDialog());
		await(() -> fetch(bea).isFavorite());
		assertEquals(post.getString(R.string.favorite_added), shadowOf(awaitDialog()).getTitle().toString());

		press(post, PostWithRepliesActivity.Action.MORE);
		choose(post.getString(R.string.report_abuse));
		// Reporting goes through three dialogs in turn, each accepted with its positive button,
		// before the last one, titled report_abuse, appears.
		clickPositive(awaitDialog());
		clickPositive(awaitDialog());
		clickPositive(awaitDialog());
		assertEquals(post.getString(R.string.report_abuse), shadowOf(awaitDialog()).getTitle().toString());

		shadowOf(post).clickMenuItem(R.id.comment);
		SendMessageActivity reply = next(post, SendMessageActivity.class);
		((EditText) reply.findViewById(R.id.et_message)).setText("A nightgown");
		shadowOf(reply).clickMenuItem(R.id.post);
		await(reply::isFinishing);
		// The reply screen has finished with a result, and returnResult hands it back to the post
		// screen. The list should then hold 3 items: the post, the earlier reply and the new one.
		returnResult(post, reply);
		RecyclerView list = (RecyclerView) post.findViewById(R.id.recycler_view);
		await(() -> list.getAdapter().getItemCount() == 3);
	}

	@Test
	public void editThenDeleteMyOwnPost() throws Exception {
		signIn("ann");
		Post mine = post("Third Trimester", "Nesting", 1);
		PostWithRepliesActivity post = openPost(mine);

		press(post, PostWithRepliesActivity.Action.MORE);
		choose(post.getString(R.string.edit_post));
		SendMessageActivity edit = next(post, SendMessageActivity.class);
		assertEquals("Nesting", ((EditText) edit.findViewById(R.id.et_subject)).getText().toString());
		((EditText) edit.findViewById(R.id.et_message)).setText("Painted the nursery");
		shadowOf(edit).clickMenuItem(R.id.save);
		await(edit::isFinishing);
		returnResult(post, edit);
		// The server copy is checked first. The screen updates asynchronously after the result is
		// returned, so its text is awaited.
		assertEquals("Painted the nursery", fetch(mine).getBody());
		await(() -> find(post.findViewById(R.id.recycler_view), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Painted the nursery")) != null);

		press(post, PostWithRepliesActivity.Action.MORE);
		choose(post.getString(R.string.delete_post));
		clickPositive(awaitDialog());
		await(post::isFinishing);
		assertFalse(ApiProxy.RESTPost.get(mine.getId()).isStatusSuccess());
	}

	@Test
	public void aLinkToAPostOpensIt() throws Exception {
		signIn("ann");
		Post post = post("New Moms", "Sleep", 1);
		// Another post is launched through the normal path first, so the check below shows that
		// the link, not the earlier launch, decides which post the screen loads.
		PostWithRepliesActivity.callPostWithRepliesActivityForResult(start(CategorizedGroupsActivity.class), post("New Moms", "Other", 1));
		// The URL path carries the group id and the post id, each followed by a hyphen and a slug.
		// The wait below shows the screen loaded the post those ids name.
		PostWithRepliesActivity linked = start(PostWithRepliesActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://community.example/community/groups/" + group("New Moms").getId() + "-new-moms/posts/" + post.getId() + "-sleep")));
		await(() -> find(linked.findViewById(R.id.recycler_view), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Sleep")) != null);
	}
}
