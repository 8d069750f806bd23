/*
 * Walks a friend request between two accounts through the buttons on a user's profile screen: ask,
 * accept, remove, ask again, then decline. It also checks that My Friends demands a sign-in when
 * no one is signed in. Each signIn overwrites the stored login, so the acting user switches
 * between calls. profile opens a user's profile from a groups screen and waits for it to load.
 * press checks a button's label, clicks it, checks the answer dialog's title, then waits for the
 * label to change.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.activity.my_friends.MyFriendsActivity;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.activity.user_info.UserInfo;
import com.midevan.community.model.User;

import org.junit.Test;

public class FriendsScreensTest extends ScreenTestCase {

	private UserInfoActivity profile(User aUser) throws Exception {
		CategorizedGroupsActivity from = start(CategorizedGroupsActivity.class);
		UserInfo.callUserInfoActivity(from, aUser.getId(), aUser.getUsername(), 1);
		UserInfoActivity profile = next(from, UserInfoActivity.class);
		// The profile content shows only after its request answers, so the friendship buttons are
		// read after that.
		await(() -> profile.findViewById(R.id.ll_user_info_scrollview_content).isShown());
		return profile;
	}

	/** Presses a friendship button that shows aLabel and waits for the answer's dialog and the new labels. */
	private void press(UserInfoActivity aProfile, int aButton, int aLabel, int aDialogTitle) throws Exception {
		Button button = (Button) aProfile.findViewById(aButton);
		assertEquals(aProfile.getString(aLabel), button.getText().toString());
		button.performClick();
		assertEquals(aProfile.getString(aDialogTitle), shadowOf(awaitDialog()).getTitle().toString());
		// The test waits until the label differs or the button is hidden, so the next press sees
		// the new state.
		await(() -> !button.getText().toString().equals(aProfile.getString(aLabel)) || !button.isShown());
	}

	@Test
	public void askAcceptAndRemoveAFriendThenDeclineARequest() throws Exception {
		User bea = signIn("bea");
		// Both accounts exist now, and the second sign-in makes that user the one who sends the
		// request.
		User ann = signIn("ann");
		press(profile(bea), R.id.bn_friendship_action, R.string.add_to_friends, R.string.friend_added);

		signIn("bea");
		MyFriendsActivity friends = start(MyFriendsActivity.class);
		RecyclerView list = (RecyclerView) friends.findViewById(R.id.recycler_view);
		// The pending request appears as the only row in the receiving user's friends list;
		// clicking it opens the sender's profile.
		await(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		UserInfoActivity annProfile = next(friends, UserInfoActivity.class);
		await(() -> annProfile.findViewById(R.id.ll_user_info_scrollview_content).isShown());
		// The same button first accepts the request, then removes the friendship.
		press(annProfile, R.id.bn_friendship_action, R.string.accept_friendship, R.string.friendship_accepted);
		press(annProfile, R.id.bn_friendship_action, R.string.remove_from_friends, R.string.friend_removed);

		signIn("ann");
		press(profile(bea), R.id.bn_friendship_action, R.string.add_to_friends, R.string.friend_added);
		signIn("bea");
		// Declining uses the second button. Afterwards, a freshly opened profile must offer adding
		// a friend again.
		press(profile(ann), R.id.bn_friendship_action2, R.string.decline_friendship, R.string.friendship_declined);
		assertEquals(context.getString(R.string.add_to_friends), ((Button) profile(ann).findViewById(R.id.bn_friendship_action)).getText().toString());
	}

	@Test
	public void myFriendsSignedOutAsksForASignIn() {
		// With no one signed in, My Friends starts the welcome screen right away.
		MyFriendsActivity friends = start(MyFriendsActivity.class);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
	}
}
