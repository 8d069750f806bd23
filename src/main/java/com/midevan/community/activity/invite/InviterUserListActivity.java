/*
 * Shows a tickable list of contacts and sends invites for the ticked ones. The caller's list
 * travels through the application's StaticStorage: callInviterUserList stores it and fetchVars
 * reads it back. For contact type "alt12" each search goes to the server and its result replaces
 * the list. For other types, searches filter locally against a copy of the full list taken on the
 * first search. Ticks collect in mContactsToInvite across searches and refreshes. The invite menu
 * action sends all of them in one request. Replies arrive on mAsyncTaskEventHandler, which stores
 * the reply in mResponseStatus and then calls the matching handle method.
 */
package com.midevan.community.activity.invite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.BaseListActivity;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.Contact;
import com.midevan.community.model.Invite;
import com.midevan.community.model.response.MyContactsResponse;
import com.midevan.community.task.GenericRESTStatusAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.Resources;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviterUserListActivity extends BaseListActivity implements View.OnClickListener, DialogInterface.OnCancelListener, TextView.OnEditorActionListener {
	
	/**
	 * Key under which the caller's contact list is handed over through the application object
	 * instead of the intent.
	 */
	private static final String STATIC_STORAGE_CONTACTS_ARRAY = "STATIC_STORAGE_CONTACTS_ARRAY";
	private static final String INTENT_ENTITY_ID = "INTENT_ENTITY_ID";
	private static final String INTENT_INVITE_TYPE = "INTENT_INVITE_TYPE";
	private static final String INTENT_CONTACT_TYPE = "INTENT_CONTACT_TYPE";
	
	/**
	 * Request codes given to each task and echoed back as msg.what to choose the handle method.
	 */
	private static final int HANDLER_WHAT_MSG_INVITE_CONTACTS = 1;
	private static final int HANDLER_WHAT_MSG_GET_ALT12_CONTACTS = 2;
	private static final int HANDLER_WHAT_MSG_INVITE_FRIENDS = 3;
		
	private Integer mEntityId;
	private String mInviteType;
	private String mContactType;
	/**
	 * The list the adapter shows right now. Local filtering, restoring after a search, and server
	 * results all replace it.
	 */
	private List<Contact> mContacts;
	/**
	 * Full list, copied on the first local search so later filters always start from every
	 * contact. It stays null until that first search.
	 */
	private List<Contact> mOriginalContacts;
	/**
	 * Ticked contacts. They survive searches because getView rebuilds each checkbox from this
	 * list.
	 */
	private List<Contact> mContactsToInvite = new ArrayList<Contact>();
	private String mSearchPhrase;
	/**
	 * Set by the handler just before the matching handle method reads it, and may be null.
	 */
	private ApiResponse mResponseStatus;
	
	/**
	 * contacts may be null, and the list then starts empty until a search fills it.
	 */
	public static void callInviterUserList(Activity activity, 
			Integer entityId,
			String inviteType,
			String contactType,
			List<Contact> contacts) {
		
		Intent intent = new Intent(activity, InviterUserListActivity.class);
		intent.putExtra(INTENT_ENTITY_ID, entityId);
		intent.putExtra(INTENT_INVITE_TYPE, inviteType);
		intent.putExtra(INTENT_CONTACT_TYPE, contactType);
		((StaticStorage)activity.getApplication()).setStatic(STATIC_STORAGE_CONTACTS_ARRAY, contacts);
		
		activity.startActivity(intent);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(Utils.getCurrentTheme(this));
		
		// Extras are read even when offline, before either layout is chosen.
		fetchVars();
		
		// Offline, initUI is skipped, so the search bar and list are never set up.
		if (InternetUtils.isInternetAvailable(this)) {
			ViewUtils.setContentViewWithGCRetry(this, R.layout.community_inviter_user_list_activity);
			initUI();
		} else {
			ViewUtils.setContentViewNoInternet(this, getClass());
		}
	}

	/*
	 * Initializes the UI.
	 */
	private void initUI() {		
		initTitleBasedOnContactType();
		initSearchBar();
		initListView();
	}
	
	/*
	 * Fetches the activity vars.
	 */
	protected void fetchVars() {
		if (getIntent() != null) {
			mEntityId = getIntent().getIntExtra(INTENT_ENTITY_ID, 0);
			mInviteType = getIntent().getStringExtra(INTENT_INVITE_TYPE);
			mContactType = getIntent().getStringExtra(INTENT_CONTACT_TYPE);
			// Unchecked cast: the value is whatever list the caller stored under the key.
			mContacts = (List<Contact>)((StaticStorage)getApplication()).getStatic(STATIC_STORAGE_CONTACTS_ARRAY);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);	
	}

	//---------------------------------------------------------------------------
	// Options menu callbacks
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {  
	  MenuInflater menuInflater = getMenuInflater(); 
	  menuInflater.inflate(R.menu.inviter_user_list_activity_actions, menu);
	  return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.bn_invite) {
			// With nothing ticked, a dialog appears instead of an empty request.
			if (mContactsToInvite.size() == 0) {
				showNoContactsSelectedDialog();
			} else {
				requestInviteContacts();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initTitleBasedOnContactType() {
		// mContactType must not be null, since equals is called on it. An unmatched type keeps the
		// default title.
		if (mContactType.equals("alt12")) {
			setTitle(SlipConfig.getApplicationName() + " " + getString(R.string.users_capitalized));
		} else if (mContactType.equals("gmail")) {
			setTitle(R.string.gmail);
		} else if (mContactType.equals("aol")) {
			setTitle(R.string.aol);
		} else if (mContactType.equals("hotmail")) {
			setTitle(R.string.msn_hotmail);
		} else if (mContactType.equals("yahoo")) {
			setTitle(R.string.yahoo);
		}
	}

	private void initSearchBar() {
		EditText mSearchEditText = (EditText)findViewById(R.id.et_search);
		mSearchEditText.setHint(getString(R.string.search));
		mSearchEditText.setOnEditorActionListener(this);
	}
	
	/*
	 * Sets up the listview.
	 */
	private void initListView() {
		this.getListView().setCacheColorHint(Color.TRANSPARENT);

		this.getListView().setDividerHeight(0);
		this.getListView().setDivider(null);

		// A fresh adapter is set on each call because the adapter keeps no observers. This is how
		// the list redraws after mContacts changes.
		if (mContacts != null) {
			this.getListView().setAdapter(new MyMessageListAdapter(this.getApplicationContext()));
		}
	}
	
	//---------------------------------------------------------------------------
	// Custom Adapter Class
	
	class MyMessageListAdapter implements ListAdapter {
		
		private Context mContext;

		public MyMessageListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return mContacts != null ? mContacts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			Contact contact = mContacts.get(position);
			return contact.getEmail() != null 
					? contact.getEmail().hashCode() 
					: 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Contact contact = (Contact) this.getItem(position);
			
			View contactView;
			// A recycled row still shows an earlier contact, so each field below is set or cleared
			// in both branches.
			if (convertView == null) {
				contactView = getLayoutInflater().inflate(R.layout.community_inviter_user_item, parent, false);
			} else {
				contactView = convertView;
			}
			
			contactView.setTag(contact);
			
			// Name; emptied when missing, as a recycled row may hold another contact's
			if (contact.getName() != null) {
				TextView tvUserName = (TextView) contactView.findViewById(R.id.tv_name);
				tvUserName.setText(contact.getName());
			} else {
				((TextView) contactView.findViewById(R.id.tv_name)).setText("");
			}
			
			// Member Since
			if (contact.getCreatedAt() != null) {
				TextView tvMemberSince = (TextView) contactView.findViewById(R.id.tv_member_since);
				String createdAtStr = SlipDateUtils.mediumDateString(contact.getCreatedAt());
				tvMemberSince.setText(mContext.getString(R.string.member_since) + " " + createdAtStr);
			} else {
				((TextView) contactView.findViewById(R.id.tv_member_since)).setText("");
			}
			
			// Thumbnail
			if (contact.getPhotoUrl() != null) {
				CommonLib.ImageViewUtils.setViewImage(InviterUserListActivity.this, (ImageView)contactView.findViewById(R.id.iv_thumbnail), contact.getPhotoUrl());
			} else {
				((ImageView) contactView.findViewById(R.id.iv_thumbnail)).setImageResource(Resources.getDefaultUserPhoto());
			}
			
			// Row taps also reach onClick, but only the checkbox id acts, so tapping elsewhere on
			// the row does not tick it.
			contactView.setOnClickListener(InviterUserListActivity.this);
			
			CheckBox cbInviteContact = (CheckBox) contactView.findViewById(R.id.cb_invite_contact);
			cbInviteContact.setTag(contact);
			cbInviteContact.setOnClickListener(InviterUserListActivity.this);
			// Restores the tick from mContactsToInvite using the list's contains, so ticks persist
			// after scrolling or a new search.
			cbInviteContact.setChecked(mContactsToInvite.contains(contact));
				
			return contactView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return mContacts == null || mContacts.size() == 0;
		}   	 
	}
	//---------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------
	// OnClickListener interface implementation
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cb_invite_contact) {
			Contact contact = (Contact)v.getTag(); 
			// remove returns true when the contact was already ticked. Otherwise it is added, so
			// one tap ticks and a second tap unticks.
			if (!mContactsToInvite.remove(contact)) {
				mContactsToInvite.add(contact);
			}
		}
	}

	//---------------------------------------------------------------------------
	// OnEditorActionListener interface method implementation
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Acts on the search key or the IME_NULL action. It returns false in both cases, so the
		// keyboard still gets the event.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
			hideSoftInput(v);
			mSearchPhrase = v.getText().toString();
			
			// "alt12" always asks the server, even with an empty phrase.
			if (mContactType.equals("alt12")) {
				requestAlt12Contacts();
			} else {
				// An empty phrase after an earlier filter restores the full list. With no earlier
				// filter, it falls to the next branch and nothing changes.
				if (mSearchPhrase == null || (mSearchPhrase.length() == 0 && mOriginalContacts != null)) {
					mContacts = mOriginalContacts;
					initListView();
				} else if (mSearchPhrase == null || mSearchPhrase.trim().length() <= 0) {
					//do nothing, this causes issues with google android soft keyboards
				} else {
					// The copy is taken only once. With "Ann" and "Bob", searching "b" shows Bob,
					// then searching "a" shows Ann from the full list rather than from the
					// narrowed one.
					if (mOriginalContacts == null) {
						mOriginalContacts = new ArrayList<Contact>();
						mOriginalContacts.addAll(mContacts);
					}

					mContacts = new ArrayList<Contact>();
					List<Contact> chosenContacts = new ArrayList<Contact>();
				
					for (Contact c : mOriginalContacts) {
						// The search phrase is matched literally, ignoring case
						Pattern p = Pattern.compile(".*" + Pattern.quote(mSearchPhrase) + ".*",Pattern.CASE_INSENSITIVE);
						boolean emailMatches = c.getEmail() != null && p.matcher(c.getEmail()).matches();
						boolean nameMatches = c.getName() != null && p.matcher(c.getName()).matches();
						if (emailMatches || nameMatches) {
							chosenContacts.add(c);
						}
					}
					mContacts = chosenContacts;
					initListView();
				}
			}		
		}
		//don't consume any events
		return false;
	}


	//---------------------------------------------------------------------------
	// Private method definitions

	/*
	 * Hides the keyboard.
	 */
	protected void hideSoftInput(View view) {
		// Hides the keyboard for the window the given view belongs to.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	} 
	//---------------------------------------------------------------------------
	
	
	//---------------------------------------------------------------------------
	// Async task related stuff

	private Handler mAsyncTaskEventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the user has left finds no window to show its dialog on.
			if (isFinishing())
				return;

			switch (msg.what) {

			case HANDLER_WHAT_MSG_INVITE_CONTACTS: 
				// Each case stores the reply before calling its handle method, which does the null
				// check.
				mResponseStatus = (ApiResponse) msg.obj;
				handleInviteContactsResponse();
				break;
				
			case HANDLER_WHAT_MSG_GET_ALT12_CONTACTS: 
				mResponseStatus = (ApiResponse) msg.obj;
				handleGetAlt12ContactsResponse();
				break;
				
			case HANDLER_WHAT_MSG_INVITE_FRIENDS: 
				mResponseStatus = (ApiResponse) msg.obj;
				handleInviteFriendsResponse();
				break;

			default:
				break;
			}
		}
	};
	
	//---------------------------------------------------------------------------
	// OnCancelListener interface callback
	@Override
	public void onCancel(DialogInterface dialogInterface) {

	}
	//---------------------------------------------------------------------------


	private void requestInviteContacts() {
		Utils.ThemeProgressDialog.show(this, R.string.loading);
		
		AnalyticsUtils.logEvent("invite_contacts");
		
		// "invite_friend" sends only the ids of the ticked contacts. Every other type sends an
		// Invite object.
		if (mInviteType.equals("invite_friend")) {
			GenericRESTStatusAsyncTask task = 
				new GenericRESTStatusAsyncTask(this, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_INVITE_FRIENDS);
			
			List<Integer> userIds = new ArrayList<Integer>();
			for (Contact contact : mContactsToInvite) {
				userIds.add(Integer.valueOf(contact.getId()));
			}
			
			task.execute(Integer.valueOf(38), userIds);
		} else {
			Invite invite = new Invite();
			invite.setEntityId(""+mEntityId);
			// "alt12" contacts are invited by private message and all other types by email. All
			// ticked contacts go in one request.
			if (mContactType.equals("alt12")) {
				invite.setInviteMethod("private_message");
			} else {
				invite.setInviteMethod("email");
			}
			invite.setInviteType(mInviteType);
			invite.setUsers(mContactsToInvite);
			

			GenericRESTStatusAsyncTask task = 
				new GenericRESTStatusAsyncTask(this, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_INVITE_CONTACTS);
			task.execute(Integer.valueOf(22), invite);
		}
	}
	
	private void handleInviteFriendsResponse() {
		// Dismisses the progress dialog shown by requestInviteContacts, then shows the sent dialog
		// or the error dialog built from the reply.
		Utils.ThemeProgressDialog.dismiss();
				
		if (mResponseStatus != null && mResponseStatus.isStatusSuccess()) {
			showInvitesSentDialog();
		} else {
			CommonLib.showRESTStatusErrorDialog(this, mResponseStatus);
		}
	}
	
	/**
	 * Same outcome handling as handleInviteFriendsResponse, used for replies to Invite-object
	 * requests.
	 */
	private void handleInviteContactsResponse() {
		Utils.ThemeProgressDialog.dismiss();
		
		if (mResponseStatus != null && mResponseStatus.isStatusSuccess()) {
			showInvitesSentDialog();
		} else {
			CommonLib.showRESTStatusErrorDialog(this, mResponseStatus);
		}
	}
	
	private void requestAlt12Contacts() {
		Utils.ThemeProgressDialog.show(this, R.string.loading);
		
		GenericRESTStatusAsyncTask task = 
			new GenericRESTStatusAsyncTask(this, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_GET_ALT12_CONTACTS);
		// Sends the phrase exactly as typed, untrimmed.
		task.execute(Integer.valueOf(29), mSearchPhrase, Integer.valueOf(1));
	}
	
	private void handleGetAlt12ContactsResponse() {
		Utils.ThemeProgressDialog.dismiss();
		
		if (mResponseStatus != null && mResponseStatus.isStatusSuccess()) {
			// An empty or missing contact list leaves the current list on screen and shows the
			// no-users dialog.
			MyContactsResponse mcr = (MyContactsResponse) mResponseStatus.getObj();
			if (mcr.getContacts() != null && mcr.getContacts().size() > 0) {
				mContacts = mcr.getContacts();
				initListView();
			} else {
				showNoContactsFoundDialog();
			}
		} else {
			CommonLib.showRESTStatusErrorDialog(this, mResponseStatus);
		}
	}
	
	/**
	 * This and the two dialogs below each have one OK button that only closes them.
	 */
	private void showNoContactsFoundDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(getString(R.string.inviter_no_users_found))
		.setMessage(getString(R.string.inviter_no_users_found_message))
		.setPositiveButton(R.string.ok, null)
		.create()
		.show();
	}
	
	private void showNoContactsSelectedDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(getString(R.string.inviter_no_users_title))
		.setMessage(getString(R.string.inviter_pick_users_message))
		.setPositiveButton(R.string.ok, null)
		.create()
		.show();
	}
	
	private void showInvitesSentDialog() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(getString(R.string.inviter_invite_sent_title))
		.setMessage(getString(R.string.inviter_invite_sent_message))
		.setPositiveButton(R.string.ok, null)
		.create()
		.show();
	}
}
