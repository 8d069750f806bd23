/*
 * Drives the private-message screens from end to end. The second account sends a message, and the
 * first account opens it from the inbox list, replies through the compose screen and deletes it
 * with a long press. Each step waits on server state, read back through the inbox helper, instead
 * of on timing. The last sign-in switch checks that the reply reached the sender's inbox.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.model.PrivateMessage;
import com.midevan.community.model.User;
import com.midevan.community.model.response.MyMessagesResponse;
import com.midevan.community.util.ApiProxy;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MessageScreensTest extends ScreenTestCase {

	/**
	 * Reads page 1 of the private inbox from the server for whichever account the most recent
	 * signIn chose.
	 */
	private List<PrivateMessage> inbox() {
		return ((MyMessagesResponse) ApiProxy.RESTMessage.getPrivate(1).getObj()).getMessages();
	}

	@Test
	public void readReplyToAndDeleteAPrivateMessage() throws Exception {
		User ann = signIn("ann");
		signIn("bea");
		// Sent while the second account is signed in, so it lands in the first account's inbox.
		ApiProxy.createPrivateMessage(context, ann.getId(), "Due dates", "When are you due?");
		signIn("ann");

		MyMessagesActivity messages = start(MyMessagesActivity.class);
		await(() -> messages.getListView().getChildCount() > 0);
		View row = messages.getListView().getChildAt(0);
		row.performClick();
		MessageActivity message = next(messages, MessageActivity.class);
		assertEquals("When are you due?", ((TextView) message.findViewById(R.id.tv_message)).getText().toString());
		// The message is marked read on the server asynchronously after it opens, so the test
		// polls until readAt is set.
		await(() -> inbox().get(0).getReadAt() != null);

		shadowOf(message).clickMenuItem(R.id.reply);
		SendMessageActivity reply = next(message, SendMessageActivity.class);
		((EditText) reply.findViewById(R.id.et_message)).setText("In May!");
		shadowOf(reply).clickMenuItem(R.id.send);
		clickPositive(awaitDialog());
		assertEquals(true, reply.isFinishing());

		// Reuses the row view from before the reply. The long press opens an item dialog, and the
		// wait below shows that its first entry removes the message.
		row.performLongClick();
		idle();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		await(() -> inbox().isEmpty());
		signIn("bea");
		assertEquals("In May!", inbox().get(0).getBody());
	}
}
