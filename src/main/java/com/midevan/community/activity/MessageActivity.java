/*
 * Shows one private message kept in application-wide static storage, with its subject, sender,
 * age, HTML body and an action button chosen by the message's event type. Callers store the
 * message with setPrivateMessage before starting this screen. When the screen is started by an
 * http or https link, it instead clears that storage slot, fetches the message by the id in the
 * link, and then fills the views. An unread message is reported read to the server in the
 * background and flagged read locally, and a reload flag is set for MineActivity. In the body, one
 * known mailto link is restyled to open an email compose, and the body is cut at any other link.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.signin.WelcomeActivity;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.PrivateMessage;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.TimeIntervalUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.Date;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These event-type strings are compared in getTextForActionButton. Each maps to a view-user,
     * view-group or view-post label, and any other type hides the button.
     */
    private static final String EVENT_TYPE_FRIENDSHIP_REQUEST = "friendship_request";
    private static final String EVENT_TYPE_GROUP_INVITATION = "invite_group";
    private static final String EVENT_TYPE_GROUP_JOIN_REQUEST = "group_join_request";
    private static final String EVENT_TYPE_GROUP_FOLLOW_INVITATION = "invite_follower";
    private static final String EVENT_TYPE_GROUP_MEMBERSHIP_APPROVED = "group_membership_approved";
    private static final String EVENT_TYPE_ABUSIVE_POST = "abusive_post";


    private static final String TAG = "MessageActivity";

    private static final String sMailToAddress = "help@mail.example";
    /**
     * This is the exact anchor markup searched for in a body. Only a character-for-character match
     * is replaced; any other form of the link is cut off like the remaining links.
     */
    private static final String sMailToLink = "<a href=\"mailto:" + sMailToAddress + "\">" + sMailToAddress + "</a>";
    /**
     * The replacement only looks like a link and has no href, so the click listener on the whole
     * message view handles taps instead.
     */
    private static final String sMailToReplacement = "<font color=\"blue\"><u>" + sMailToAddress + "</u></font>";

    /**
     * The message goes into shared static storage rather than intent extras, because the new
     * activity reads it from there. A later call replaces the stored message.
     */
    public static void callMessagesActivityForResult(Activity aActivity, PrivateMessage aPrivateMessage, int aRequestId) {
    	setPrivateMessage(aActivity, aPrivateMessage, "callMessagesActivityForResult");
    	
        Intent zIntent = new Intent(aActivity, MessageActivity.class);
        aActivity.startActivityForResult(zIntent, aRequestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the content view is inflated, so the layout picks it up.
        setTheme(Utils.getCurrentTheme(this));

        ViewUtils.setContentViewWithGCRetry(this, R.layout.community_message_activity);
        setTitle(R.string.message);

        // A link launch fills the views later, from the fetch callback, so initViews is skipped
        // here.
        if (!openedByRemoteUri(savedInstanceState)) {
            initViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        getMenuInflater().inflate(R.menu.message_activity_actions, menu1);
        return super.onCreateOptionsMenu(menu1);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean zHandled = false;

		// With no stored message, the reply item is still consumed but does nothing.
		if (item.getItemId() == R.id.reply) {
			PrivateMessage zMessage = getPrivateMessage("initViews");
			if (zMessage != null) {
				replyPressed(zMessage);
			}
			zHandled = true;
		} else {
			zHandled = super.onOptionsItemSelected(item);
		}
		return zHandled;
	}    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrivateMessage privateMessage = getPrivateMessage("onResume");
        if (privateMessage != null) {
            // A message counts as unread only when its read time is null, so this triggers at most
            // one server call per unread state seen on resume.
            if (privateMessage.getReadAt() == null) {
                // ensure the message is marked as being read
                requestMarkMessageAsReadToServer();

                // let the User Interface know that it is read
                privateMessage.markRead();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flags are compared for equality, so only an intent whose flags are exactly
        // FLAG_ACTIVITY_CLEAR_TOP counts as top. warnOnBack calls back into the default back
        // handling only once it is confirmed.
        final boolean zIsTop = (getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ViewUtils.warnOnBack(zIsTop, MessageActivity.this, new ViewUtils.ConfirmedBack() {
            @Override
            public void onConfirmedBack() {
                MessageActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        PrivateMessage privateMessage = getPrivateMessage("initViews");
        if (privateMessage != null) {
            try {
                if (v.getId() == R.id.bn_action_button) {
                    // The branch is chosen by the label text, so these strings must match those
                    // returned by getTextForActionButton. Both sides come from the same resources.
                    String actionButtonText = getTextForActionButton();
                    if (actionButtonText.equals(getString(R.string.view_user))) {
                        int userId = privateMessage.getSenderId();
                        String username = privateMessage.getSenderUsername();
                        // A sender id of 0 or a missing username means there is no profile to
                        // open.
                        if (userId != 0 && username != null) {
                            UserInfoActivity.callUserInfoActivity(MessageActivity.this, userId, username, 2);
                        }
                    } else if (actionButtonText.equals(getString(R.string.view_group))) {
                        // For group events, the object id holds the group id. A non-numeric id
                        // throws NumberFormatException, which the catch below logs, and nothing
                        // opens.
                        int groupId = Integer.parseInt(privateMessage.getEventObjectId().toString());
                        GroupInfoActivity.callGroupInfoActivity(MessageActivity.this, groupId);
                    } else if (actionButtonText.equals(getString(R.string.view_post))) {
                        // For an abusive post, the extra holds the topic id and the object id
                        // holds the post id. Both are parsed from their string form.
                        int topicId = Integer.parseInt(privateMessage.getEventExtra().toString());
                        int postId = Integer.parseInt(privateMessage.getEventObjectId().toString());
                        PostWithRepliesActivity.callPostWithRepliesActivityForResult(MessageActivity.this, topicId, postId);
                    }

                } else if (v.getId() == R.id.iv_thumbnail) {
                    int userId = privateMessage.getSenderId();
                    String username = privateMessage.getSenderUsername();
                    if (userId != 0 && username != null) {
                        UserInfoActivity.callUserInfoActivity(MessageActivity.this, userId, username, 2);
                    }
                }
            } catch (Exception e) {
                // Any exception from parsing or launching is logged, and the click is otherwise
                // ignored.
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
    
    private void replyPressed(PrivateMessage aMessage) {
    	int userId = aMessage.getSenderId();
        String username = aMessage.getSenderUsername();
        if (userId != 0 && username != null) {
	        // The original subject is inserted into a localized prefix format. A null subject
	        // becomes an empty string, so with a format such as "Re: %s", the subject "Hi" gives
	        // "Re: Hi" and a null subject gives "Re: ".
	        String zSubjectPrefixFormat = getString(R.string.reply_subject_prefix_format);
	        SendMessageActivity.callSendMessageActivity(MessageActivity.this, 
	        											username, 
	        											userId, 
	        											String.format(zSubjectPrefixFormat, 
	        															(aMessage.getSubject() == null) 
	        																? ""
	        																: aMessage.getSubject()));
        }
    }

    /**
     * Fills each view from the stored message and leaves a view at its layout default when its
     * field is null. Does nothing when no message is stored.
     */
    private void initViews() {
        PrivateMessage privateMessage = getPrivateMessage("initViews");
        if (privateMessage != null) {
            TextView messageTitleTextView = (TextView) this.findViewById(R.id.tv_message_title);
            String privateMessageSubject = privateMessage.getSubject();
            if (privateMessageSubject != null) {
                messageTitleTextView.setText(privateMessageSubject);
            }

            ImageView thumbnailImageView = (ImageView) this.findViewById(R.id.iv_thumbnail);
            CommonLib.ImageViewUtils.setViewImage(this, thumbnailImageView, privateMessage.getSenderPhotoUrl());

            TextView fromTextView = (TextView) this.findViewById(R.id.tv_from);
            String username = privateMessage.getSenderUsername();
            if (username != null) {
                fromTextView.setText(username);
            }

            Date privateMessageCreatedAt = privateMessage.getCreatedAt();
            if (privateMessageCreatedAt != null) {
                TextView receivedTextView = (TextView) this.findViewById(R.id.tv_received_on);
                // The time elapsed since the creation date is turned into relative "ago" text,
                // then placed into the received format string.
                receivedTextView.setText(String.format(getString(R.string.received_format),
                        TimeIntervalUtils.convertToTimeAgoString(this,
                                TimeIntervalUtils.getElapsedTimeFromDate(this, privateMessageCreatedAt))));
            }

            TextView messageTextView = (TextView) this.findViewById(R.id.tv_message);
            String body = privateMessage.getBody();
            if (body != null) {
                // The body is filtered before HTML parsing, so links are removed or restyled
                // first. Filtering may attach a click listener to this same TextView, which
                // already exists because the content view was set in onCreate.
                messageTextView.setText(Html.fromHtml(filterLinksFromBody(body)));
            }

            Button actionButton = (Button) findViewById(R.id.bn_action_button);
            // The button and the thumbnail share onClick, which tells them apart by view id.
            actionButton.setOnClickListener(this);
            thumbnailImageView.setOnClickListener(this);

            // Set the action button text, or hide the button if there is none
            String actionButtonText = getTextForActionButton();
            if (actionButtonText != null) {
                actionButton.setText(actionButtonText);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    private void requestMarkMessageAsReadToServer() {
        new ApiAsyncTask(MessageActivity.this, R.string.saving) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The message is looked up again on the background thread, so the id sent is that
                // of whichever message is stored when the task runs.
                PrivateMessage privateMessage = (PrivateMessage) ((StaticStorage) getApplication()).getStatic(PrivateMessage.class.getName());
                return ApiProxy.markPrivateMessageRead(MessageActivity.this, privateMessage.getId());
            }

            // The flag is read by MineActivity.onActivityResult, so the list is requested again
            // when the user returns there.
            @Override
            protected void onPostSuccess(Object aObject) {
                //Reload list on return to update unread status
                CommunitySharedPreferences.setReloadMine(MessageActivity.this, true);
            }
        }.execute();
    }

    /**
     * Example: "Hi <a href=x>y</a> end" has no mail link and is cut at "<a", giving "Hi ". The
     * first mail link is replaced by markup without "<a", so text after it survives up to the next
     * link. A second copy of the mail link still starts with "<a" and cuts the body there.
     */
    protected String filterLinksFromBody(String aBody) {
        // See if the email link is in here
        String zBody = aBody;

        int zEmailLinkIndex = zBody.indexOf(sMailToLink);
        if (zEmailLinkIndex >= 0) {
            int zIndexAfterEmailLink = zEmailLinkIndex + sMailToLink.length();
            zBody = zBody.substring(0, zEmailLinkIndex) + sMailToReplacement + zBody.substring(zIndexAfterEmailLink);
            // The listener covers the whole message TextView, so tapping anywhere in the body
            // opens the email compose.
            setEmailToCommunityListener(this);
        }

        // Cut the body off at the first remaining link
        int zLinkIndex = zBody.indexOf("<a");

        // The search is case-sensitive, so "<A" is not treated as a link start.
        if (zLinkIndex != -1) {
            zBody = zBody.substring(0, zLinkIndex);
        }

        return zBody;
    }

    private void setEmailToCommunityListener(final Activity aActivity) {
        View zView = aActivity.findViewById(R.id.tv_message);
        zView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEmailToCommunity(aActivity);
            }
        });
    }

    /**
     * Opens an email compose addressed to the help address, with a localized subject and a prompt
     * body, through SystemServices.Email.send.
     */
    protected void onClickEmailToCommunity(Activity aActivity) {
        final String zEmailSubject = aActivity.getString(R.string.community_feedback);
        final String zEmailBody = aActivity.getString(R.string.please_enter_your_feedback_or_question_below);
        final String[] zEmailTo = {sMailToAddress};
        SystemServices.Email.send(aActivity, zEmailSubject, zEmailBody, zEmailTo);
    }

    /**
     * Returns null for a null or unrecognised event type, and initViews then hides the button. The
     * stored message is dereferenced without a check; both callers check for null first.
     */
    protected String getTextForActionButton() {
        PrivateMessage privateMessage = getPrivateMessage("getTextForActionButton");
        String eventType = privateMessage.getEventType();
        String actionButtonText = null;
        if (eventType != null) {
            if (eventType.equals(EVENT_TYPE_FRIENDSHIP_REQUEST)) {
                actionButtonText = getString(R.string.view_user);
            } else if (eventType.equals(EVENT_TYPE_GROUP_INVITATION)) {
                actionButtonText = getString(R.string.view_group);
            } else if (eventType.equals(EVENT_TYPE_GROUP_JOIN_REQUEST)) {
                actionButtonText = getString(R.string.view_group);
            } else if (eventType.equals(EVENT_TYPE_GROUP_FOLLOW_INVITATION)) {
                actionButtonText = getString(R.string.view_user);
            } else if (eventType.equals(EVENT_TYPE_GROUP_MEMBERSHIP_APPROVED)) {
                actionButtonText = getString(R.string.view_group);
            } else if (eventType.equals(EVENT_TYPE_ABUSIVE_POST)) {
                actionButtonText = getString(R.string.view_post);
            }
        }
        return actionButtonText;
    }

    /**
     * Reads the single shared slot keyed by the PrivateMessage class name. It is null when nothing
     * was stored, or after a link launch cleared it and before the fetch completes.
     */
    protected PrivateMessage getPrivateMessage(String aDesc) {
        PrivateMessage privateMessage = (PrivateMessage) ((StaticStorage) getApplication()).getStatic(PrivateMessage.class.getName());
        return privateMessage;
    }

    /**
     * The slot lives in the application, so all instances of this screen share one message.
     * Passing null clears it.
     */
    protected static void setPrivateMessage(Activity aActivity, PrivateMessage aPrivateMessage, String aDesc) {
        ((StaticStorage) aActivity.getApplication()).setStatic(PrivateMessage.class.getName(), aPrivateMessage);
    }

    protected boolean openedByRemoteUri(Bundle savedInstanceState) {
        boolean openedByRemoteUri = false;
        // Calling equals on the literal handles a null scheme, so only web links take this path.
        if ("http".equals(getIntent().getScheme()) || "https".equals(getIntent().getScheme())) {
            openedByRemoteUri = true;

            Uri intentUri = getIntent().getData();
            // The message id is the fourth path segment (index 3), so "/a/b/c/123" gives "123". A
            // path with fewer than four segments finishes the activity.
            if (intentUri.getPathSegments().size() < 4) {
                // Returning true here keeps onCreate from calling initViews on a closing screen.
                finish();
                return openedByRemoteUri;
            }
            String messageId = intentUri.getPathSegments().get(3);

            // A signed-out user is sent to the welcome screen, which targets MineActivity after
            // sign-in rather than this message. The method still returns true, so no views are
            // filled.
            if (!CommunitySharedPreferences.isLoggedIn(MessageActivity.this)) {
                //show welcome activity and then redirect when logged in.
                WelcomeActivity.startActivity(MessageActivity.this, MineActivity.class, R.string.must_be_logged_in_to_view_your_account);
                finish();
            } else {
                // The slot is cleared so a previously viewed message is neither shown nor marked
                // read. onResume runs before the fetch returns and sees null.
                MessageActivity.setPrivateMessage(MessageActivity.this, null, "openedByRemoteUri");
                fetchPrivateMessage(messageId);
            }
        }

        return openedByRemoteUri;
    }

    private void fetchPrivateMessage(final String messageId) {
        new ApiAsyncTask(MessageActivity.this) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.RESTMessage.getPrivateMessage(messageId);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                PrivateMessage privateMessage = (PrivateMessage) aObject;
                // The fetched message is stored before initViews, because initViews reads from
                // storage. A null result is stored too, and initViews then leaves the views empty.
                MessageActivity.setPrivateMessage(MessageActivity.this, privateMessage, "");
                MessageActivity.this.initViews();
                // This repeats the unread handling from onResume, which already ran while the slot
                // was empty.
                if (privateMessage != null && privateMessage.getReadAt() == null) {
                    requestMarkMessageAsReadToServer();
                    privateMessage.markRead();
                }
            }

        }.execute();
    }


}
