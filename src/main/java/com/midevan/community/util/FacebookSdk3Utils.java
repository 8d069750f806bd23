/*
 * Wraps the Facebook Android SDK 3 session API so the app can log in, fetch the user's profile,
 * check authorization and publish shares through the app's own server. The central post method
 * reuses the process-wide active Session or opens a new one, asks for publish permission when
 * needed, and hands the resulting state to a status callback. getMeRequest, authorize and share
 * each supply such a callback and then clear the shared UiLifecycleHelper via finishAndCleanup.
 * While a login is in flight, the hosting Activity must forward its lifecycle calls and
 * onActivityResult to the static hooks at the bottom so the SDK can finish the login.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.FacebookShare;
import com.midevan.community.model.Group;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookSdk3Utils {
	/**
	 * Log tag used by every log call in this class and its nested task.
	 */
	protected static final String TAG = FacebookSdk3Utils.class.getSimpleName();

	/**
	 * Name of the SharedPreferences cache that getSession gives each new Session, so sessions
	 * built by separate calls load the same stored token.
	 */
	private static final String TOKEN_CACHE_NAME = "TokenCache";
	/**
	 * Permissions that post compares against the active session's grants;
	 * requestPublishPermissions asks for exactly this list.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Request code attached to the publish-permission request, so its result comes back through
	 * onActivityResult with this code.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
	/**
	 * Set by post and cleared by finishAndCleanup; the lifecycle hooks forward only while it is
	 * non-null. It is shared by all callers, so a second post before the first callback replaces
	 * the earlier helper.
	 */
	private static UiLifecycleHelper sLifecycleHelper;

	// *****************************************************************************
	// INTERFACES
	// *****************************************************************************
	public interface Listener {
		/**
		 * Receives the user's JSON from getMeRequest, or the strings "true" or "false" from
		 * authorize.
		 */
		void onComplete(String aResponse);
	}


	// *****************************************************************************
	// PUBLIC METHODS
	// *****************************************************************************
	/**
	 * Return the current session token.
	 */
	public static String getAccessToken() {
		// Null when there is no active session.
		return Session.getActiveSession() != null ? Session.getActiveSession().getAccessToken() : null;
	}

	/**
	 * Return the session expiration date.
	 */
	public static long getExpirationDate() {
		// Returns -1 when there is no active session; otherwise the expiration as milliseconds
		// since the epoch.
		return Session.getActiveSession() == null ? -1 : Session.getActiveSession().getExpirationDate().getTime();
	}

	/**
	 * Return true if is currently logged in to Facebook. False otherwise.
	 */
	public static boolean isSessionValid() {
		return (Session.getActiveSession() != null && Session.getActiveSession().isOpened());
	}
	
	/**
	 * Request publish permissions for the given session.
	 * 
	 * @param aActivity
	 */
	private static void requestPublishPermissions(Activity aActivity, Session aSession) {
	    // With a null session nothing is requested and no callback follows.
	    if (aSession != null) {
	    	@SuppressWarnings("deprecation")
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(aActivity, PERMISSIONS)
	        .setRequestCode(REAUTH_ACTIVITY_CODE);
	        // The SDK reports the outcome later through onActivityResult with
	        // REAUTH_ACTIVITY_CODE, which reaches the callback held by the helper.
	        aSession.requestNewPublishPermissions(newPermissionsRequest);
	    }
	}
	
	/**
	 * Open a session (with publish permission if required) and notify the callback.
	 * 
	 * @param aActivity
	 * @param aDialogResId
	 * @param aStatusCallback
	 * @param requirePublishPermission
	 */
	@SuppressWarnings({"deprecation" })
	public static void post(Activity aActivity, int aDialogResId, Session.StatusCallback aStatusCallback, boolean requirePublishPermission) {
		// The dialog stays up until a callback path dismisses it; for getMeRequest's opened case
		// that happens only when the /me request completes.
		Utils.ThemeProgressDialog.show(aActivity, aDialogResId);
		
		// Fire if we have an active session already and not posing for publish
		if( isSessionValid() && !requirePublishPermission ) {
			// Invoked synchronously with the existing session and a null exception, so no login UI
			// or helper is involved.
			aStatusCallback.call(Session.getActiveSession(), Session.getActiveSession().getState(), null);
		} 

		else {
			
			// Reached only when the session is open and publish permission is wanted; the helper
			// is stored so the permission result can be routed back.
			if( Session.getActiveSession() != null && Session.getActiveSession().isOpened() && requirePublishPermission ) { // Session open, publish permission required
				
				sLifecycleHelper = new UiLifecycleHelper(aActivity, aStatusCallback);
				
				List<String> currentPermissions = Session.getActiveSession().getPermissions();
				// The permission request returns early. When the permissions are already granted,
				// control continues below and a new session is opened anyway.
				if( ! currentPermissions.containsAll(PERMISSIONS) ) {
					requestPublishPermissions(aActivity, Session.getActiveSession());
				 	return;
				}
			}
				
			// Open a new session
			sLifecycleHelper = new UiLifecycleHelper(aActivity, aStatusCallback);
			// getSession builds a fresh Session rather than reusing the active one; the callbacks
			// make it active by calling Session.setActiveSession.
			Session session = getSession(aActivity);
			session.addCallback(aStatusCallback);
			Session.OpenRequest openRequest = new Session.OpenRequest(aActivity);
			openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
			// The list always holds "email"; with requirePublishPermission true it becomes
			// ["email", "publish_actions"] and openForPublish is used, otherwise ["email"] with
			// openForRead.
			ArrayList<String> permissions = new ArrayList<String>();
			permissions.add("email");
			if( requirePublishPermission ) {
				permissions.add("publish_actions");
			}
			openRequest.setPermissions(permissions);
			if( requirePublishPermission ) {
				session.openForPublish(openRequest);
			} else {
				session.openForRead(openRequest);
			}
		}
		
	}
	
	
	/**
	 * Attempt to do /me request.
	 * 
	 * @param aActivity
	 * @param aDialogResId
	 * @param aListener
	 */
	@SuppressWarnings("deprecation")
	public static void getMeRequest(Activity aActivity, int aDialogResId, final Listener aListener) {
		// Passes false, so an already open session fires the callback at once without showing
		// login UI.
		post(aActivity, aDialogResId, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Log.e(TAG, "getMeRequest: SessionState:" + state);
				// Makes the callback's session active so sendMeRequest's validity check and its
				// identity check see it.
				Session.setActiveSession(session);
				if(state.isOpened()) {
					Log.e(TAG, "getMeRequest: isOpened");
					sendMeRequest(aListener);
				} else if (state.isClosed()) {
					Log.e(TAG, "getMeRequest: isClosed");
					Utils.ThemeProgressDialog.dismiss();
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					Utils.ThemeProgressDialog.dismiss();
				}
				// Runs for every state the callback receives, so lifecycle forwarding stops after
				// the first callback.
				finishAndCleanup();
			}

		},false);
	}
	

	/**
	 * Attempt to do authorize request (for user permissions).
	 * 
	 * @param aActivity
	 * @param aDialogResId
	 * @param aListener
	 */
	
	public static void authorize(Activity aActivity, int aDialogResId, final Listener aListener) {
		post(aActivity, aDialogResId, new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Log.e(TAG, "authorize: SessionState:" + state);
				// Dismissed before branching so the dialog closes in every state.
				Utils.ThemeProgressDialog.dismiss();
				Session.setActiveSession(session);
				if(state.isOpened()) {
					Log.e(TAG, "authorize: isOpened");
					// Reports the result as the string "true" when the session opened and "false"
					// when it closed.
					aListener.onComplete("true");
				} else if (state.isClosed()) {
					Log.e(TAG, "authorize: isClosed");
					aListener.onComplete("false");
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					Log.e(TAG, "authorize: isClosed login failed");
				}

				finishAndCleanup();
			}

		},false);
	}
	
	
	/**
	 * Attempt to do share request (requires publish permission).
	 * 
	 * @param aActivity
	 * @param aDialogResId
	 * @param aFacebookShare
	 */
	@SuppressWarnings("deprecation")
	public static void share(final Activity aActivity, int aDialogResId, final FacebookShare aFacebookShare) {
		Log.e(TAG, "share: " + aFacebookShare);
		// Passes true, so post always goes through the permission-request or session-opening path,
		// never the immediate call.
		post(aActivity, aDialogResId, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Log.e(TAG, "share: SessionState:" + state);
				Session.setActiveSession(session);
		    	Utils.ThemeProgressDialog.dismiss();
		    	
		        if (state.isOpened()) {
		        	Log.e(TAG, "share: isOpened");
		            // Store token on the share object so it can be included in the POST operation
		            aFacebookShare.setFbAccessToken(session.getAccessToken());
		            // Starts the background upload through the app's API, which shows its own
		            // progress and result dialogs.
		            sendShareRequest(aActivity, aFacebookShare);
		        } else if (state.isClosed()) {
		        	Log.e(TAG, "share: isClosed");
		        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
		        	Log.e(TAG, "share: isClosed login failed");
		        }
		        
		        finishAndCleanup();
			}

		},true);
	}


	// *****************************************************************************
	// PREGNANCY SHARE METHODS
	// *****************************************************************************
	public static void sharePregnancyInfo(
			final Activity aActivity, final int aWeek, final int aDay) {
		
		// Uses the native share dialog when the installed Facebook app can show it; otherwise
		// falls back to the web feed dialog, which needs an open session.
		if (FacebookDialog.canPresentShareDialog(aActivity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// For aDay 12 the name is "Pregnancy: Day 12" and the link ends in
			// "/pregnancy/days/12".
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(aActivity)
					.setName(String.format("Pregnancy: Day %d", aDay))
					.setDescription(String.format("Check out what's happening on day %d of my pregnancy!", aDay))
					.setLink("http://app.example/pregnancy/days/" + aDay)
					.build();
			shareDialog.present();

		} else {
			if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
				showSharePregnancyInfoFeedDialog(aActivity, aDay);
			} else {
				// If the user isn't logged in, open a session first
				// and then show the Feed Dialog
				Session.StatusCallback callback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						if (state.isOpened()) {
							showSharePregnancyInfoFeedDialog(aActivity, aDay);
						}
					}
				};
				// Opens the active session with login UI allowed; the callback shows the dialog
				// only once the state is opened and ignores every other state.
				Session.openActiveSession(aActivity, true, callback);
			}
		}
	}


	@SuppressWarnings("deprecation")
	public static void showSharePregnancyInfoFeedDialog(final Activity aActivity, int aDay) {
		// The keys name, description and link carry the same title, text and link as the native
		// dialog above.
		Bundle params = new Bundle();
		// Title
		params.putString("name", String.format("Pregnancy: Day %d", aDay));
		// Description
		params.putString("description", String.format("Check out what's happening on day %d of my pregnancy!", aDay));
		// Link
		params.putString("link", "http://app.example/pregnancy/days/" + aDay);
		
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(aActivity,
				Session.getActiveSession(), params)).build();
		feedDialog.show();
	}


	// *****************************************************************************
	// FORUM POLL METHODS
	// *****************************************************************************
	public static void sharePoll(
			final Activity activity, final Poll poll) {
		
		// Same native-then-feed choice as sharePregnancyInfo, using the poll's name, group and id.
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// For group id 4 and poll id 17 the link ends in "/community/groups/4/polls/17".
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setName(poll.getName())
					.setDescription(String.format(
							"Checkout this poll on %s. What do you think? Vote below!", SlipConfig.getApplicationName()))
					.setLink("http://app.example/community/groups/"
							+ poll.getGroupId() + "/polls/" + poll.getId())
					.build();
			shareDialog.present();

		} else {
			if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
				showSharePollFeedDialog(activity, poll);
			} else {
				// If the user isn't logged in, open a session first
				// and then show the Feed Dialog
				Session.StatusCallback callback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						if (state.isOpened()) {
							showSharePollFeedDialog(activity, poll);
						}
					}
				};
				// Opens a session with login UI, then shows the feed dialog only if it opened.
				Session.openActiveSession(activity, true, callback);
			}
		}
	}


	@SuppressWarnings("deprecation")
	public static void showSharePollFeedDialog(
			final Activity aActivity, Poll poll) {
		// Builds the same title, description and link as the native poll dialog so both paths
		// share identical content.
		Bundle params = new Bundle();
		// Title
		params.putString("name", poll.getName());
		// Description
		params.putString("description", String.format("Checkout this poll on %s. What do you think? Vote below!",
				SlipConfig.getApplicationName()));
		// Link
		params.putString("link", "http://app.example/community/groups/"
				+ poll.getGroupId() + "/polls/" + poll.getId());
		
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(aActivity,
				Session.getActiveSession(), params)).build();
		feedDialog.show();
	}

	
	// *****************************************************************************
	// SHARE POST METHODS
	// *****************************************************************************
	public static void sharePost(
			final Activity activity, final Post post, final Group group) {

		// Same native-then-feed choice, with the description made from the post body by
		// StringUtils.makeSnippet.
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// With a null group the path uses 0, so post id 9 gives a link ending in
			// "/community/groups/0/posts/9".
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setName(post.getTitle())
					.setDescription(StringUtils.makeSnippet(post.getBody(), 10))
					.setLink("http://app.example/community/groups/"
							+ (group != null ? group.getId() : 0)
							+ "/posts/" + post.getId())
					.build();
			shareDialog.present();

		} else {
			if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
				showSharePostFeedDialog(activity, post, group);
			} else {
				// If the user isn't logged in, open a session first
				// and then show the Feed Dialog
				Session.StatusCallback callback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						if (state.isOpened()) {
							showSharePostFeedDialog(activity, post, group);
						}
					}
				};
				// Opens a session with login UI, then shows the feed dialog only if it opened.
				Session.openActiveSession(activity, true, callback);
			}
		}
	}


	@SuppressWarnings("deprecation")
	public static void showSharePostFeedDialog(
			final Activity activity, Post post, Group group) {
		// Mirrors the native dialog's fields, including the 0 group id used when group is null.
		Bundle params = new Bundle();
		// Title
		params.putString("name", post.getTitle());
		// Description
		params.putString("description", StringUtils.makeSnippet(post.getBody(), 10));
		// Link
		params.putString("link", "http://app.example/community/groups/"
				+ (group == null ? 0 : group.getId()) + "/posts/" + post.getId());
		
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,
				Session.getActiveSession(), params)).build();
		feedDialog.show();
	}

	
	// *****************************************************************************
	// PRIVATE METHODS
	// *****************************************************************************
	protected static void sendMeRequest(final Listener aListener) {
	    // With no open active session no request is sent and the listener is not called.
	    if( isSessionValid() ) {
	        Request request = Request.newMeRequest(Session.getActiveSession(),
	                new Request.GraphUserCallback() {
	            @Override
	            public void onCompleted(GraphUser me, Response response) {
	            	Utils.ThemeProgressDialog.dismiss();
	                // Drops the response if the active session changed after the request was
	                // built, such as after logout.
	                if (response.getRequest().getSession() == Session.getActiveSession()) {
	                    // When the user object is null the listener is not called; otherwise it
	                    // gets the raw graph JSON.
	                    if (me != null) {
	                    	Log.e(TAG, "me:" + me.getName());
	                    	String jsonString = me.getInnerJSONObject().toString();
	                    	aListener.onComplete(jsonString);
	                    }
	                }
	            }
	        });
	        request.executeAsync();
	    } 
	}	
	

	/**
	 * Perform share operation on Facebook. Must be called on the main thread.
	 * 
	 * @param aActivity
	 * @param aFacebookShare
	 */
	protected static void sendShareRequest(final Activity aActivity, final FacebookShare aFacebookShare) {
	    // The task must be created and executed on the main thread; nothing runs without a valid
	    // session.
	    if( isSessionValid() ) {
	    	FacebookShareAsyncTask shareTask = new FacebookShareAsyncTask(aActivity);
	    	shareTask.execute(aFacebookShare);
	    }
	}


	/**
	 * Returns new Facebook session from token.
	 * @param aContext
	 * @return
	 */
	private static Session getSession(Context aContext) {
    	// Creates a new Session on every call; the shared token cache lets it pick up a previously
    	// saved token.
    	Log.e(TAG, "getSession: creatig a new session");
		SharedPreferencesTokenCachingStrategy sTokenCachingStrategy = new SharedPreferencesTokenCachingStrategy(aContext, TOKEN_CACHE_NAME);
		// The application id comes from SlipConfig, and the built session is not made active here.
		return new Session.Builder(aContext).setTokenCachingStrategy(sTokenCachingStrategy).setApplicationId(SlipConfig.getFacebookApiKey()).build();
	}

	
	/**
	 * Logout from Facebook.
	 * @param aContext
	 */
	public static void logout(Context aContext) {
    	// Closing also clears the cached token, and unsetting the active session makes
    	// isSessionValid return false afterwards.
    	if( Session.getActiveSession() != null ) {
    		Session.getActiveSession().closeAndClearTokenInformation();
    		Session.setActiveSession(null);
    	}
    }



	/**
	 * AsyncTask to perform Facebook graph post
	 *
	 */
	public static class FacebookShareAsyncTask extends AsyncTask<Object, Void, ApiResponse> {

		/**
		 * Used on the main thread for dialogs and passed to ApiProxy in the background step.
		 */
		private Context mContext;
		
		public FacebookShareAsyncTask(Context aContext) {
			mContext = aContext;
		}
		
		/**
		 * Show dialog while interacting with server
		 */
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts.
			Utils.ThemeProgressDialog.show(mContext, R.string.facebook_post_in_progress);
		}

		
		/**
		 * Proxy the share method to invoke the rest call.
		 */
		@Override
		protected ApiResponse doInBackground(Object... apiParams) {
			// Pull out share object
			FacebookShare fbShare = (FacebookShare)apiParams[0];
			
			// Attempt to share via proxy
			ApiResponse zRESTStatus = ApiProxy.RESTFacebook.share(mContext, fbShare);
			// May be null; onPostExecute handles that case by only logging.
			return zRESTStatus;
		}
				

		/**
		 * Stop displaying progress and show response to user
		 */
		@Override
		protected void onPostExecute(ApiResponse aRESTStatus) {

			Utils.ThemeProgressDialog.dismiss();
					
			// A null response is only logged and the user sees no alert.
			if( aRESTStatus == null ) {
				Log.e(TAG, "FacebookShareAsyncTask: REST Status NULL");
				
			} else if( !aRESTStatus.isStatusSuccess() ) {
				Log.e(TAG, "FacebookShareAsyncTask: REST Error: " + aRESTStatus.getErrorMessage());
				// Failure shows the server's error message in an error dialog.
				Utils.ThemeAlertDialog.showError(mContext, aRESTStatus.getErrorMessage());				
			} else {
				// Success shows the fixed completion string.
				Utils.ThemeAlertDialog.showInfo(mContext, R.string.facebook_post_completed);
			}
		}
	}



    //=========================================================================
    //    Application/Activity Lifecycle Overrides.
    //=========================================================================
	public static void finishAndCleanup() {
		// Afterwards the lifecycle hooks below become no-ops until post creates a new helper.
		sLifecycleHelper = null;
	}
	
    public static void onCreate(Activity aActivity, Bundle savedInstanceState) {
    	// Each hook forwards to the helper only while one exists.
    	if( sLifecycleHelper != null ) sLifecycleHelper.onCreate(savedInstanceState);
    }

    public static void onPause(Activity aActivity) {
    	if( sLifecycleHelper != null ) sLifecycleHelper.onPause();
    }
    
    public static void onResume(Activity aActivity) {
    	if( sLifecycleHelper != null ) sLifecycleHelper.onResume();
    }

    public static void onDestroy(Activity aActivity) {
    	if( sLifecycleHelper != null ) sLifecycleHelper.onDestroy();
    }

    public static void onSaveInstanceState(Activity aActivity, Bundle outState) {
    	if( sLifecycleHelper != null ) sLifecycleHelper.onSaveInstanceState(outState);
    }
    
    public static void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
    	// With a helper, the result goes to it, which passes it to its session and callback.
    	if( sLifecycleHelper != null ) {
    		sLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    		
    	} else {
    		// Without a helper, the result goes straight to the active session, so login results
    		// arriving after cleanup are still delivered.
    		if( Session.getActiveSession() != null ) {
    			Session.getActiveSession().onActivityResult(aActivity, requestCode, resultCode, data);
    		}
    	}

	}

}
