package com.midevan.community.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.Invite;
import com.midevan.community.os.AsyncTask;
import com.midevan.community.util.ApiProxy;

import java.util.List;

/**
 * Runs one community call chosen by an operation code (the first argument of execute, the call's
 * own arguments following) and hands the ApiResponse to the handler as Message.obj, with the
 * "what" given to the constructor.
 */
public class GenericRESTStatusAsyncTask extends AsyncTask<Object, Void, ApiResponse> {

	/** friendship id: take back a friendship request not yet accepted */
	public static final int OP_REVOKE_FRIENDSHIP_REQUEST = 13;
	/** friendship id */
	public static final int OP_ACCEPT_FRIENDSHIP = 14;
	/** friendship id */
	public static final int OP_REMOVE_FRIENDSHIP = 15;
	/** user id, friend's user id: ask to be friends */
	public static final int OP_ADD_FRIENDSHIP = 16;
	/** friendship id */
	public static final int OP_DECLINE_FRIENDSHIP = 17;
	/** mail address, password, mail type, page: contacts of a webmail account */
	public static final int OP_IMPORT_MAIL_CONTACTS = 21;
	/** Invite */
	public static final int OP_SEND_INVITE = 22;
	/** phrase, page: app users matching the phrase */
	public static final int OP_SEARCH_USERS = 29;
	/** List of user ids: ask each to be friends */
	public static final int OP_INVITE_FRIENDS = 38;

	private Handler mHandler;
	private int mWhat;

	public GenericRESTStatusAsyncTask(Context aContext, Handler aHandler, int aWhat) {
		mHandler = aHandler;
		mWhat = aWhat;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ApiResponse doInBackground(Object... aParams) {
		int op = (Integer) aParams[0];
		switch (op) {
		case OP_REVOKE_FRIENDSHIP_REQUEST:
		case OP_REMOVE_FRIENDSHIP:
			return ApiProxy.deleteFriendship((Integer) aParams[1]);
		case OP_ACCEPT_FRIENDSHIP:
			return ApiProxy.acceptFriendship((Integer) aParams[1]);
		case OP_ADD_FRIENDSHIP:
			return ApiProxy.requestFriendship((Integer) aParams[1], (Integer) aParams[2]);
		case OP_DECLINE_FRIENDSHIP:
			return ApiProxy.declineFriendship((Integer) aParams[1]);
		case OP_IMPORT_MAIL_CONTACTS:
			return ApiProxy.importMailContacts((String) aParams[1], (String) aParams[2], (String) aParams[3], (Integer) aParams[4]);
		case OP_SEND_INVITE:
			return ApiProxy.sendInvite((Invite) aParams[1]);
		case OP_SEARCH_USERS:
			return ApiProxy.searchUsers((String) aParams[1], (Integer) aParams[2]);
		case OP_INVITE_FRIENDS:
			return ApiProxy.inviteFriends((List<Integer>) aParams[1]);
		default:
			return new ApiResponse(new IllegalArgumentException("Unknown operation " + op));
		}
	}

	@Override
	protected void onPostExecute(ApiResponse aResult) {
		mHandler.sendMessage(Message.obtain(mHandler, mWhat, aResult));
	}
}
