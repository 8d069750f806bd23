/*
 * Offers three ways to invite people to the entity whose id arrives in the intent. The app-users
 * row opens InviterUserListActivity with no preset contacts, and the three mail rows open
 * ImportMailContactsActivity. The third way is typed comma-separated addresses. doInviteByEmails
 * first checks every typed address, then starts one GenericRESTStatusAsyncTask per address. Each
 * task reports back to mAsyncTaskEventHandler, and mTasksCount and mInviteFailed are shared
 * between the sender and that handler. The progress dialog closes and a single success or error
 * message appears only after the last reply of the batch.
 */
package com.midevan.community.activity.invite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.BaseActivity;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.Contact;
import com.midevan.community.model.Invite;
import com.midevan.community.task.GenericRESTStatusAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Passed to every invite task and echoed back as msg.what, so the handler knows the reply
	 * belongs to an email invite.
	 */
	private static final int HANDLER_WHAT_MSG_INVITE_USERS_BY_EMAIL = 1;
	
	/**
	 * Extra keys written by both static starters and read back in onCreate.
	 */
	public static final String INTENT__EXTRAS_NAME__ENTITY_ID = "entityId";
	public static final String INTENT__EXTRAS_NAME__INVITE_TYPE = "inviteType";

	private EditText mEmailEditText;
	
	private int mEntityId;
	private String mInviteType;
	/**
	 * Invite tasks started but not yet answered. doInviteByEmails raises it once per address and
	 * the handler lowers it once per reply.
	 */
	private int mTasksCount;
	/**
	 * Stays true from the first failed reply until the batch's last reply has been handled, so a
	 * single failure turns the whole batch into an error message.
	 */
	private boolean mInviteFailed;
	
	/**
	 * retVal is the request code the calling activity later receives in its onActivityResult.
	 */
	public static void startActivityForResult(Activity context, int entityId, String inviteType, int retVal) {
		Intent inviteFriendsIntent = new Intent(context, InviteFriendsActivity.class);
		
		inviteFriendsIntent.putExtra(INTENT__EXTRAS_NAME__ENTITY_ID, entityId);
		inviteFriendsIntent.putExtra(INTENT__EXTRAS_NAME__INVITE_TYPE, inviteType);
		
		context.startActivityForResult(inviteFriendsIntent, retVal);
	}
	
	public static void startActivity(Activity context, int entityId, String inviteType) {
		Intent inviteFriendsIntent = new Intent(context, InviteFriendsActivity.class);
		
		inviteFriendsIntent.putExtra(INTENT__EXTRAS_NAME__ENTITY_ID, entityId);
		inviteFriendsIntent.putExtra(INTENT__EXTRAS_NAME__INVITE_TYPE, inviteType);
		
		context.startActivity(inviteFriendsIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));
		ViewUtils.setContentViewWithGCRetry(this, R.layout.community_invite_friends_activity);
		
		// A missing id extra gives 0, and a missing invite-type extra gives null.
		mEntityId = getIntent().getIntExtra(INTENT__EXTRAS_NAME__ENTITY_ID, 0);
		mInviteType = getIntent().getStringExtra(INTENT__EXTRAS_NAME__INVITE_TYPE);
		mTasksCount = 0;
		
		// Both calls use findViewById, so they must run after the content view is set above.
		setListeners();
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);	
	}
		
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
	        switch(requestCode) {
	        default: 
	        	break;
	        }
	    }
	}
		
	//---------------------------------------------------------------------------
	// OnClickListener interface callback
	@Override
	public void onClick(View view) {
		// Passes a null contact list with contact type "alt12", so the user list starts empty and
		// fills only from a search.
		if (view.getId() == R.id.ll_application_users) {
			InviterUserListActivity.callInviterUserList(this, 
					mEntityId, 
					mInviteType, 
					"alt12", 
					null);
		} else if (view.getId() == R.id.ll_gmail) {
			// The three mail rows differ only in the request code passed.
			ImportMailContactsActivity.callImportMailContactsActivityForResult(this, 
					300, 
					mEntityId, 
					mInviteType);
		} else if (view.getId() == R.id.ll_msn_hotmail) {
			ImportMailContactsActivity.callImportMailContactsActivityForResult(this, 
					302, 
					mEntityId, 
					mInviteType);
		} else if (view.getId() == R.id.ll_aol) {
			ImportMailContactsActivity.callImportMailContactsActivityForResult(this, 
					303, 
					mEntityId, 
					mInviteType);
		}
	}

	//---------------------------------------------------------------------------


	//---------------------------------------------------------------------------
	// Private method definitions
	
	/*
	 * Sets up listeners for the UI.
	 */
	private void setListeners() {
		LinearLayout llApplicationUsers = (LinearLayout)findViewById(R.id.ll_application_users);
		llApplicationUsers.setOnClickListener(this);
		
		LinearLayout llGMail = (LinearLayout)findViewById(R.id.ll_gmail);
		llGMail.setOnClickListener(this);
		
		LinearLayout llHotmail = (LinearLayout)findViewById(R.id.ll_msn_hotmail);
		llHotmail.setOnClickListener(this);
		
		LinearLayout llAOL = (LinearLayout)findViewById(R.id.ll_aol);
		llAOL.setOnClickListener(this);
	}
	
	/*
	 * Initializes the UI.
	 */
	private void initUI() {
		mEmailEditText = (EditText)findViewById(R.id.EmailEditText);
		// Built from HTML so the words before the parenthesis show in bold.
		mEmailEditText.setHint(Html.fromHtml("<b>Email Addresses</b> (separate by commas)"));
		
		TextView tvAppUsers = (TextView)findViewById(R.id.tv_application_users);
		tvAppUsers.setText(SlipConfig.getApplicationName() + " Users");
		
		ImageView ivAppIcon = (ImageView)findViewById(R.id.iv_inviter_app_icon);
		ivAppIcon.setBackgroundResource(SlipConfig.getAppIconResourceId());
		
		setTitle(R.string.invite_friends);
	}
	
	/*
	 * Called when the "Invite" button is clicked. Sends the invite to the given set of email addresses.
	 */
	public void doInviteByEmails(View view) {
		AnalyticsUtils.logEvent("invite_by_emails");
		
		String enteredEmails = mEmailEditText.getText().toString();
		// Blank or whitespace-only input shows an error and sends nothing.
		if (enteredEmails.trim().length() == 0) {
			Utils.ThemeAlertDialog.showError(this, R.string.inviter_no_emails_error_msg);
			return;
		}
		
		// Check that all email addresses are valid
		for (String email : mEmailEditText.getText().toString().split(",")) {
			Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
				    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
				    "\\@" +
				    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
				    "(" +
				    "\\." +
				    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
				    ")+"
				);
			Matcher m = EMAIL_ADDRESS_PATTERN.matcher(email.trim());
			if (!m.matches()) {
				Utils.ThemeAlertDialog.showError(this, R.string.inviter_emails_wrong_format_error_msg);
				return;
			}
		}
		
		// One dialog covers the whole batch and is dismissed only by the handler when the count
		// reaches zero.
		Utils.ThemeProgressDialog.show(this, R.string.inviting);
		
		// Splitting again yields the same pieces that were just checked, and each gets its own
		// invite and task.
		for (String email : mEmailEditText.getText().toString().split(",")) {
			Invite invite = new Invite();
			// The type is always "join_group" here, whatever mInviteType holds.
			invite.setInviteType("join_group");
			invite.setInviteMethod("email");
			invite.setUsers(new ArrayList<Contact>());
			invite.setEntityId("" + mEntityId);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email.trim());
			
			invite.setParams(params);
			
			// With three addresses the count goes to 3, and the outcome appears only after the
			// replies bring it back to 0.
			mTasksCount++;
			GenericRESTStatusAsyncTask task = 
				new GenericRESTStatusAsyncTask(this, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_INVITE_USERS_BY_EMAIL);
			task.execute(Integer.valueOf(22), invite);
		}
	}
	
	/**
	 * Reached only when every reply in the batch reported success.
	 */
	private void showInvitedMsg() {
		Utils.ThemeAlertDialog.show(this, 
				getString(R.string.invited),
				getString(R.string.invited_msg));
	}
	//---------------------------------------------------------------------------


	//---------------------------------------------------------------------------
	// Async task related stuff
	private Handler mAsyncTaskEventHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLER_WHAT_MSG_INVITE_USERS_BY_EMAIL: 
				// The confirmation follows the last reply, unless any reply failed.
				if (msg.obj == null || !((ApiResponse) msg.obj).isStatusSuccess())
					mInviteFailed = true;
				mTasksCount--;
				if (mTasksCount == 0) {
					Utils.ThemeProgressDialog.dismiss();
					if (mInviteFailed)
						Utils.ThemeAlertDialog.showError(InviteFriendsActivity.this, R.string.error_unexpected);
					else
						showInvitedMsg();
					// Cleared so the next batch starts without the old failure.
					mInviteFailed = false;
				}
				break;
			default:
				break;
			}
		}
	};
	//---------------------------------------------------------------------------

	//---------------------------------------------------------------------------
	// OnCancelListener interface callback
	@Override
	public void onCancel(DialogInterface dialogInterface) {

	}
	//---------------------------------------------------------------------------


}
