/*
 * Drives the invite flow for a group. The first test emails addresses from the invite screen, then
 * picks an existing user through the user search and sends an invite that arrives as a private
 * message. The second test signs nobody in, so the server refuses the invite, and it checks for
 * the error dialog instead of a success title.
 */
package com.midevan.community.activity.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.model.response.MyMessagesResponse;
import com.midevan.community.util.ApiProxy;

import org.junit.Test;

public class InviteScreensTest extends ScreenTestCase {

	@Test
	public void inviteByEmailThenFromTheUserSearch() throws Exception {
		// The second account is signed in here only so that it exists for the search below to
		// find. The sender is the account signed in last.
		signIn("bea");
		signIn("ann");
		int groupId = group("New Moms").getId();
		InviteFriendsActivity invite = start(InviteFriendsActivity.class, new Intent(context, InviteFriendsActivity.class)
				.putExtra(InviteFriendsActivity.INTENT__EXTRAS_NAME__ENTITY_ID, groupId)
				.putExtra(InviteFriendsActivity.INTENT__EXTRAS_NAME__INVITE_TYPE, "join_group"));
		((EditText) invite.findViewById(R.id.EmailEditText)).setText("cy@example.org, dee@example.org");
		// The send control is found as the first Button under the root view rather than by its id.
		find(invite.findViewById(R.id.RootView), v -> v instanceof Button).performClick();
		assertEquals(invite.getString(R.string.invited), shadowOf(awaitDialog()).getTitle().toString());

		click(invite, R.id.ll_application_users);
		InviterUserListActivity users = next(invite, InviterUserListActivity.class);
		EditText search = (EditText) users.findViewById(R.id.et_search);
		search.setText("be");
		// The search runs on the editor's search action, which is fired here directly after the
		// text is set.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = users.getListView();
		await(() -> list.getAdapter() != null);
		// The row view for position 0 is built straight from the adapter, and its checkbox is
		// clicked to select the first search result.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cb_invite_contact).performClick();
		shadowOf(users).clickMenuItem(R.id.bn_invite);
		assertEquals(users.getString(R.string.inviter_invite_sent_title), shadowOf(awaitDialog()).getTitle().toString());

		signIn("bea");
		// The invite reaches the searched-for account as a private message whose subject names the
		// group.
		assertEquals("Invitation to New Moms", ((MyMessagesResponse) ApiProxy.RESTMessage.getPrivate(1).getObj()).getMessages().get(0).getSubject());
	}

	@Test
	public void anInviteTheServerRefusesIsNotReportedAsSent() throws Exception {
		// signed out, the server refuses the invite
		InviteFriendsActivity invite = start(InviteFriendsActivity.class, new Intent(context, InviteFriendsActivity.class)
				.putExtra(InviteFriendsActivity.INTENT__EXTRAS_NAME__ENTITY_ID, group("New Moms").getId())
				.putExtra(InviteFriendsActivity.INTENT__EXTRAS_NAME__INVITE_TYPE, "join_group"));
		((EditText) invite.findViewById(R.id.EmailEditText)).setText("cy@example.org");
		find(invite.findViewById(R.id.RootView), v -> v instanceof Button).performClick();
		assertEquals(invite.getString(R.string.error_unexpected), shadowOf(awaitDialog()).getMessage().toString());
	}
}
