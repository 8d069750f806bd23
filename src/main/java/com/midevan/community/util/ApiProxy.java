/*
 * Turns app actions into calls on the community server's REST API and returns every outcome as an
 * ApiResponse instead of throwing. Each public method builds a URL under getBaseApiUrl(), and
 * sometimes a JSON body or multipart entity, then hands it to the nested Http class. Http sends it
 * either through CommunityHttpUtils or, for entity bodies, through its own client. It then turns
 * the status and body into an ApiResponse. The nested REST classes only group calls by resource
 * and keep no state of their own. Every call returns only after the answer has been read, so it
 * blocks the calling thread.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.ApplicationData;
import com.midevan.community.model.FacebookShare;
import com.midevan.community.model.Friendship;
import com.midevan.community.model.Group;
import com.midevan.community.model.Invite;
import com.midevan.community.model.NotificationPreference;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.PrivateMessage;
import com.midevan.community.model.Reply;
import com.midevan.community.model.User;
import com.midevan.community.model.UserProfile;
import com.midevan.community.model.response.CategorizedGroupsResponse;
import com.midevan.community.model.response.ConfigurableNotificationsResponse;
import com.midevan.community.model.response.DatasMineResponse;
import com.midevan.community.model.response.FbUserExistsResponse;
import com.midevan.community.model.response.GeneralFeedResponse;
import com.midevan.community.model.response.GroupsSearchResponse;
import com.midevan.community.model.response.LoginResponse;
import com.midevan.community.model.response.MyContactsResponse;
import com.midevan.community.model.response.MyMessagesResponse;
import com.midevan.community.model.response.MyRepliesResponse;
import com.midevan.community.model.response.OpenedAppResponse;
import com.midevan.community.model.response.PostRepliesResponse;
import com.midevan.community.os.SlipStringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the community server. Every call goes to getBaseApiUrl() plus a ".json" path and is
 * sent through CommunityHttpUtils, which adds the common parameters and the login token. Answers
 * are JSON: an object wrapped under the snake_case name of its class (e.g. {"user":{..}}), or an
 * array of such objects; a failed call answers {"error":"message to show"} with an HTTP error
 * status. Status-only calls pass no class and give a null object.
 */
public class ApiProxy {

	/**
	 * Log tag used only when a 2xx answer cannot be parsed in toApiResponse.
	 */
	private static final String TAG = "ApiProxy";

	/**
	 * The base URL is read from SlipConfig on every call, so a changed server address applies to
	 * the next request. The base must end in a slash, because "api/v2/" is appended with no
	 * separator: a base of "…/" gives "…/api/v2/".
	 */
	public static String getBaseApiUrl() {
		return SlipConfig.getBaseServerURL() + "api/v2/";
	}

	/*
	 * Feeds
	 */

	/**
	 * @param aType "all", "posts", "polls" or "photo_posts"
	 */
	public static ApiResponse getGroupFeed(int aGroupId, int aPage, String aType) {
		// The type and page are put into the query unencoded, so aType must be one of the plain
		// words listed. For example, group 12, page 2 and "polls" give
		// ".../groups/12/feed.json?type=polls&page=2".
		return Http.get(getBaseApiUrl() + "groups/" + aGroupId + "/feed.json?type=" + aType + "&page=" + aPage, GeneralFeedResponse.class);
	}

	/**
	 * A feed at a full URL given by the server; the page is added to its query.
	 */
	public static ApiResponse getGroupFeedForCustomURL(String aUrl, int aPage) {
		// The server's URL is used as given, with no base added. The page is joined with "&" if
		// the URL already has a query, otherwise with "?". So ".../feed.json?type=all" with page 3
		// becomes "...?type=all&page=3", and ".../feed.json" becomes ".../feed.json?page=3".
		return Http.get(aUrl + (aUrl.indexOf("?") != -1 ? "&" : "?") + "page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse searchWithinGroup(int aGroupId, String aPhrase, int aPage) {
		// The phrase is URL-encoded, so "red shoes" is sent as "phrase=red+shoes". The group id
		// and page are plain ints.
		return Http.get(getBaseApiUrl() + "groups/" + aGroupId + "/search.json?phrase=" + encode(aPhrase) + "&page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse searchAcrossAllGroups(String aPhrase, int aPage) {
		return Http.get(getBaseApiUrl() + "search.json?phrase=" + encode(aPhrase) + "&page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse getMyPosts(int aPage) {
		// The "my/" paths carry no user id; the user is taken from the login data the request
		// carries. The answer is parsed as GeneralFeedResponse, the same way as group feeds.
		return Http.get(getBaseApiUrl() + "my/posts.json?page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse getMyPolls(int aPage) {
		return Http.get(getBaseApiUrl() + "my/polls.json?page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse getMyPhotos(int aPage) {
		return Http.get(getBaseApiUrl() + "my/photos.json?page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse getMyFavorites(int aPage) {
		return Http.get(getBaseApiUrl() + "my/favorites.json?page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse getMyReplies(int aPage) {
		// Replies use MyRepliesResponse instead of the general feed shape.
		return Http.get(getBaseApiUrl() + "my/replies.json?page=" + aPage, MyRepliesResponse.class);
	}

	public static ApiResponse getUserPostsAndPolls(int aUserId, int aPage) {
		return Http.get(getBaseApiUrl() + "users/" + aUserId + "/posts_and_polls.json?page=" + aPage, GeneralFeedResponse.class);
	}

	public static ApiResponse getUserReplies(int aUserId, int aPage) {
		// Same answer shape as getMyReplies, but for any user by id.
		return Http.get(getBaseApiUrl() + "users/" + aUserId + "/replies.json?page=" + aPage, MyRepliesResponse.class);
	}

	/*
	 * Groups
	 */

	public static ApiResponse getGroupInfo(int aGroupId) {
		// A single object wrapped as {"group":{..}} is parsed into a Group.
		return Http.get(getBaseApiUrl() + "groups/" + aGroupId + ".json", Group.class);
	}

	/**
	 * All groups by category; the location (may be null) and the configuration's extra parameters
	 * go with the request.
	 */
	public static ApiResponse getCategorizedGroups(Location aLocation) {
		String url = getBaseApiUrl() + "groups/categorized.json";
		// Query parts are collected first and joined later, so no "?" is added when there is
		// nothing to send.
		List<String> params = new ArrayList<String>();
		if (aLocation != null) {
			// Coordinates are appended as Java prints doubles. A location at 40.5, -73.25 gives
			// "latitude=40.5&longitude=-73.25".
			params.add("latitude=" + aLocation.getLatitude());
			params.add("longitude=" + aLocation.getLongitude());
		}
		String extraParams = SlipConfig.getCategorizedGroupsExtraParams();
		if (extraParams != null && extraParams.length() > 0) {
			// The configured extra parameters are added as one raw piece with no encoding, so they
			// must already be in "key=value&key=value" form.
			params.add(extraParams);
		}
		// Without this check, an empty parameter list would leave a trailing "?" on the URL.
		if (params.size() > 0) {
			url += "?" + join(params);
		}
		return Http.get(url, CategorizedGroupsResponse.class);
	}

	public static ApiResponse favoriteGroup(Context aContext, int aGroupId) {
		// A POST with no body and no answer class, so only success or failure comes back.
		// removeFavoriteGroup sends DELETE to the same path to undo it.
		return Http.post(getBaseApiUrl() + "groups/" + aGroupId + "/favorite.json", null);
	}

	public static ApiResponse removeFavoriteGroup(Context aContext, int aGroupId) {
		return Http.delete(getBaseApiUrl() + "groups/" + aGroupId + "/favorite.json", null);
	}

	/*
	 * Posts and replies
	 */

	public static ApiResponse favoritePost(Context aContext, Post aPost) {
		// Same pattern as favoriteGroup, keyed by the post's id. The post must not be null,
		// because its id is read here.
		return Http.post(getBaseApiUrl() + "posts/" + aPost.getId() + "/favorite.json", null);
	}

	public static ApiResponse removeFavoritePost(Context aContext, Post aPost) {
		return Http.delete(getBaseApiUrl() + "posts/" + aPost.getId() + "/favorite.json", null);
	}

	public static ApiResponse deleteReply(Context aContext, Reply aReply) {
		// Status-only delete; the caller gets no object back on success.
		return Http.delete(getBaseApiUrl() + "replies/" + aReply.getId() + ".json", null);
	}

	/*
	 * Private messages
	 */

	public static ApiResponse markPrivateMessageRead(Context aContext, int aMessageId) {
		// Goes through put(String, Class), which sends an empty string as the body.
		return Http.put(getBaseApiUrl() + "private_messages/" + aMessageId + "/read.json", null);
	}

	public static ApiResponse createPrivateMessage(Context aContext, int aToUserId, String aSubject, String aBody) {
		try {
			// The fields are nested under "private_message":
			// {"private_message":{"recipient_id":..,"subject":..,"body":..}}.
			JSONObject messageJson = new JSONObject();
			messageJson.put("recipient_id", aToUserId);
			messageJson.put("subject", aSubject);
			messageJson.put("body", aBody);
			return Http.post(getBaseApiUrl() + "private_messages.json", new JSONObject().put("private_message", messageJson), PrivateMessage.class);
		} catch (Exception e) {
			// JSONObject.put declares a checked JSONException. Every error from building the body
			// is returned as an ApiResponse, like network failures are.
			return new ApiResponse(e);
		}
	}

	/*
	 * Mine, friends, invites, launch
	 */

	public static ApiResponse getMine(int aPage) {
		// Parsed as DatasMineResponse, one page at a time.
		return Http.get(getBaseApiUrl() + "mine.json?page=" + aPage, DatasMineResponse.class);
	}

	/**
	 * The user's friendships, as a List of Friendship.
	 */
	public static ApiResponse getFriendships(String aUserId) {
		// The user id is a String put into the path without encoding. The array answer becomes a
		// List of Friendship through toApiResponse.
		return Http.get(getBaseApiUrl() + "users/" + aUserId + "/friendships.json", Friendship.class);
	}

	public static ApiResponse requestFriendship(int aUserId, int aFriendId) {
		try {
			JSONObject friendshipJson = new JSONObject();
			friendshipJson.put("user_id", aUserId);
			friendshipJson.put("friend_id", aFriendId);
			// Sends {"friendship":{"user_id":..,"friend_id":..}}; the created Friendship is parsed
			// from the answer.
			return Http.post(getBaseApiUrl() + "friendships.json", new JSONObject().put("friendship", friendshipJson), Friendship.class);
		} catch (Exception e) {
			return new ApiResponse(e);
		}
	}

	public static ApiResponse acceptFriendship(int aFriendshipId) {
		// Accepting returns the updated Friendship, while declineFriendship below is status-only.
		return Http.put(getBaseApiUrl() + "friendships/" + aFriendshipId + "/accept.json", Friendship.class);
	}

	public static ApiResponse declineFriendship(int aFriendshipId) {
		return Http.put(getBaseApiUrl() + "friendships/" + aFriendshipId + "/decline.json", null);
	}

	/**
	 * Ends a friendship, or takes back a request not yet accepted.
	 */
	public static ApiResponse deleteFriendship(int aFriendshipId) {
		// The same DELETE serves both cases; the server tells them apart by the friendship's
		// state.
		return Http.delete(getBaseApiUrl() + "friendships/" + aFriendshipId + ".json", null);
	}

	/**
	 * Contacts of a webmail account, read by the server with the address and password given.
	 */
	public static ApiResponse importMailContacts(String aEmail, String aPassword, String aMailType, int aPage) {
		try {
			// The fields are sent flat, with no wrapping key, and the page travels in the body
			// rather than the query.
			JSONObject importJson = new JSONObject();
			importJson.put("email", aEmail);
			importJson.put("password", aPassword);
			importJson.put("mail_type", aMailType);
			importJson.put("page", aPage);
			// The answer uses the same MyContactsResponse shape as searchUsers.
			return Http.post(getBaseApiUrl() + "contacts/import.json", importJson, MyContactsResponse.class);
		} catch (Exception e) {
			return new ApiResponse(e);
		}
	}

	/**
	 * App users whose username or email contains the phrase.
	 */
	public static ApiResponse searchUsers(String aPhrase, int aPage) {
		return Http.get(getBaseApiUrl() + "users/search.json?phrase=" + encode(aPhrase) + "&page=" + aPage, MyContactsResponse.class);
	}

	public static ApiResponse sendInvite(Invite aInvite) {
		try {
			// The Invite's own toJSON builds the whole body, and the catch also covers errors
			// thrown while building it.
			return Http.post(getBaseApiUrl() + "invites.json", aInvite.toJSON(), null);
		} catch (Exception e) {
			return new ApiResponse(e);
		}
	}

	/**
	 * Asks each of the users to be the logged-in user's friend.
	 */
	public static ApiResponse inviteFriends(List<Integer> aUserIds) {
		try {
			// new JSONArray(Collection) copies the ids in list order: [3, 7] becomes
			// {"user_ids":[3,7]}.
			return Http.post(getBaseApiUrl() + "invites/friends.json", new JSONObject().put("user_ids", new JSONArray(aUserIds)), null);
		} catch (Exception e) {
			return new ApiResponse(e);
		}
	}

	/**
	 * Tells the server the app was launched; the extra parameters and the location (may be null)
	 * go in the query.
	 */
	public static ApiResponse openedApp(int aLaunchCount, Map<String, String> aExtraParams, Location aLocation) {
		List<String> params = new ArrayList<String>();
		// launch_count always comes first, so params is never empty and join never yields a bare
		// "?".
		params.add("launch_count=" + aLaunchCount);
		if (aExtraParams != null) {
			for (Map.Entry<String, String> entry : aExtraParams.entrySet()) {
				// Both key and value are encoded, so {"src":"a b"} adds "src=a+b". Entries follow
				// the map's own iteration order.
				params.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
			}
		}
		if (aLocation != null) {
			params.add("latitude=" + aLocation.getLatitude());
			params.add("longitude=" + aLocation.getLongitude());
		}
		// Everything goes in the query and the POST has no body. The answer is parsed as
		// OpenedAppResponse.
		return Http.post(getBaseApiUrl() + "opened_app.json?" + join(params), OpenedAppResponse.class);
	}

	/*
	 * Helpers
	 */

	protected static String encode(String aValue) {
		// URLEncoder turns spaces into "+" and escapes reserved characters. The value goes
		// straight to URLEncoder, which does not accept null.
		try {
			return URLEncoder.encode(aValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice. It returns the value unencoded.
			return aValue;
		}
	}

	protected static String join(List<String> aParams) {
		// Joins with "&" only between parts: ["a=1","b=2"] gives "a=1&b=2", and an empty list
		// gives "".
		StringBuilder sb = new StringBuilder();
		for (String param : aParams) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(param);
		}
		return sb.toString();
	}

	/**
	 * yyyy-MM-dd'T'HH:mm:ss in UTC, the form JsonBeanUtils reads back.
	 */
	protected static String formatDate(Date aDate) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits ASCII on any device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// Formatting in UTC shifts local times. A date at local midnight in a UTC+2 zone is
		// written as 22:00 on the day before.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(aDate);
	}

	protected static JSONObject toggleJSON(Post.Toggle aToggle) throws Exception {
		// Produces {"toggle":value}, the body shared by all three toggleLike calls.
		return new JSONObject().put("toggle", aToggle.getValue());
	}

	protected static JSONObject abuseReportJSON(String aCategory, String aReportTo) throws Exception {
		// Produces {"abuse_report":{"category":..,"report_to":..}}, shared by the post, reply and
		// poll abuse reports.
		JSONObject reportJson = new JSONObject();
		reportJson.put("category", aCategory);
		reportJson.put("report_to", aReportTo);
		return new JSONObject().put("abuse_report", reportJson);
	}

	/*
	 * Accounts
	 */
	public static class RESTAccount {

		public static ApiResponse login(String aUsername, String aPassword) {
			try {
				JSONObject userJson = new JSONObject();
				userJson.put("username", aUsername);
				userJson.put("password", aPassword);
				// Credentials are nested under "user", and the answer is read as LoginResponse.
				return Http.post(getBaseApiUrl() + "accounts/login.json", new JSONObject().put("user", userJson), LoginResponse.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * Registers the user (username, password, email, gender, birth date, e-mail opt-in,
		 * co-registration location) and logs in.
		 */
		public static ApiResponse create(Activity aActivity, User aUser) {
			try {
				JSONObject userJson = new JSONObject();
				userJson.put("username", aUser.getUsername());
				userJson.put("password", aUser.getPassword());
				userJson.put("email", aUser.getEmail());
				userJson.put("gender", aUser.getGender());
				// A null birth date leaves "birth_date" out of the body entirely, so formatDate
				// never sees null.
				if (aUser.getBirthDate() != null) {
					userJson.put("birth_date", formatDate(aUser.getBirthDate()));
				}
				userJson.put("email_opt_in", aUser.isEmailOptIn());
				userJson.put("coreg_location", aUser.getCoregLocation());
				// Registration answers with the same LoginResponse as login.
				return Http.post(getBaseApiUrl() + "accounts.json", new JSONObject().put("user", userJson), LoginResponse.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * Starts a password reset for the account with this username or email.
		 */
		public static ApiResponse resetPassword(String aUsernameOrEmail) {
			try {
				JSONObject userJson = new JSONObject();
				// One "login" field carries either a username or an email; the answer is
				// status-only.
				userJson.put("login", aUsernameOrEmail);
				return Http.post(getBaseApiUrl() + "accounts/reset_password.json", new JSONObject().put("user", userJson), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}
	}

	/*
	 * Facebook
	 */
	public static class RESTFacebook {

		public static ApiResponse exists(Context aContext, String aFbUserId) {
			// The id is encoded for the query; the answer says whether an account is linked to it.
			return Http.get(getBaseApiUrl() + "facebook/exists.json?fb_user_id=" + encode(aFbUserId), FbUserExistsResponse.class);
		}

		/**
		 * Logs in the account linked to the Facebook user, or creates one with the username.
		 */
		public static ApiResponse register(Activity aActivity, String aFbAccessToken, String aFbExpires, String aFbUserId, String aUsername) {
			try {
				JSONObject facebookJson = new JSONObject();
				facebookJson.put("fb_access_token", aFbAccessToken);
				facebookJson.put("fb_expires", aFbExpires);
				facebookJson.put("fb_user_id", aFbUserId);
				facebookJson.put("username", aUsername);
				// The four fields go under "facebook", and the answer is a LoginResponse like a
				// password login.
				return Http.post(getBaseApiUrl() + "facebook/register.json", new JSONObject().put("facebook", facebookJson), LoginResponse.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse share(Context aContext, FacebookShare aFacebookShare) {
			try {
				// The share object builds its own body; success carries no object.
				return Http.post(getBaseApiUrl() + "facebook/shares.json", aFacebookShare.toJSON(), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}
	}

	/*
	 * Users
	 */
	public static class RESTUser {

		/**
		 * The user with profile, and the friendship with the logged-in user if there is one.
		 */
		public static ApiResponse getInfo(int aUserId) {
			// Takes a numeric id, while getUser below accepts a username or id as text, encoded
			// for the path.
			return Http.get(getBaseApiUrl() + "users/" + aUserId + ".json", User.class);
		}

		public static ApiResponse getUser(String aUsernameOrId) {
			return Http.get(getBaseApiUrl() + "users/" + encode(aUsernameOrId) + ".json", User.class);
		}

		/**
		 * Saves the logged-in user's profile; the answer is the User with the profile as saved.
		 */
		public static ApiResponse updateProfile(Context aContext, UserProfile aUserProfile) {
			try {
				// The body comes from UserProfile.toJSONObject, and the answer is read back as a
				// User.
				return Http.put(getBaseApiUrl() + "user_profile.json", aUserProfile.toJSONObject(), User.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}
	}

	/*
	 * Groups
	 */
	public static class RESTGroup {

		/**
		 * @param aOrder "popular" or "alpha"
		 * @param aMembershipType 0 public, 1 private
		 */
		public static ApiResponse search(String aOrder, int aPage, int aMembershipType, String aPhrase) {
			// Order and phrase are encoded, while page and membership type are ints. Order
			// "alpha", page 1, type 0 and phrase "run" give
			// "order=alpha&page=1&membership_type=0&phrase=run".
			return Http.get(getBaseApiUrl() + "groups/search.json?order=" + encode(aOrder) + "&page=" + aPage + "&membership_type=" + aMembershipType + "&phrase=" + encode(aPhrase), GroupsSearchResponse.class);
		}

		public static ApiResponse create(Group aGroup) {
			try {
				// The group supplies its own entity for the body.
				return Http.post(getBaseApiUrl() + "groups.json", aGroup.getMultipartEntity(), Group.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}
	}

	/*
	 * Posts
	 */
	public static class RESTPost {

		public static ApiResponse get(int aPostId) {
			// Asking for Post.class sends the object through parseFeedItem in Http.parse, so the
			// answer may be any kind of feed item.
			return Http.get(getBaseApiUrl() + "posts/" + aPostId + ".json", Post.class);
		}

		public static ApiResponse getReplies(int aForumId, int aPostId, int aPage) {
			// Replies are addressed under the forum and the post, and the page goes in the query.
			return Http.get(getBaseApiUrl() + "forums/" + aForumId + "/posts/" + aPostId + "/replies.json?page=" + aPage, PostRepliesResponse.class);
		}

		public static ApiResponse create(Post aPost) {
			try {
				// The post's own JSON is the whole body, and the created item is parsed as Post.
				return Http.post(getBaseApiUrl() + "posts.json", aPost.toJSON(), Post.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * Sends the photo post as multipart: its body, forum id and the photo, the bitmap as a JPEG
		 * named after the picked file when there is one, otherwise that file.
		 */
		public static ApiResponse createMedia(Context aContext, PhotoPost aPhotoPost) {
			try {
				// The bracketed part names nest each field under photo_post, like the JSON bodies
				// wrap theirs.
				MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				mpEntity.addPart("photo_post[body]", new SlipStringBody(aPhotoPost.getBody()));
				mpEntity.addPart("photo_post[forum_id]", new SlipStringBody(aPhotoPost.getForumId() + ""));
				if (aPhotoPost.getImageBitmap() != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 90 in memory before sending.
					aPhotoPost.getImageBitmap().compress(Bitmap.CompressFormat.JPEG, 90, bos);
					// The part's file name is taken from the picked path even when that file is
					// not a JPEG: "/sdcard/a/img.png" is sent as "img.png" with type image/jpeg.
					// The file name must be set in both branches, because new File(null) throws.
					mpEntity.addPart("photo_post[photo]", new ByteArrayBody(bos.toByteArray(), "image/jpeg", new File(aPhotoPost.getImageFilename()).getName()));
				} else {
					// a photo from the camera or the gallery comes as its file
					mpEntity.addPart("photo_post[photo]", new FileBody(new File(aPhotoPost.getImageFilename()), "image/jpeg"));
				}
				// A multipart entity takes the HttpEntity overload, which sends through Http.send
				// instead of CommunityHttpUtils.
				return Http.post(getBaseApiUrl() + "photo_posts.json", mpEntity, PhotoPost.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse createReply(Post aPost, String aBody) {
			try {
				// Both createReply overloads post to the same path, and Reply.toJSON decides
				// whether the parent is a post or a poll.
				return Http.post(getBaseApiUrl() + "replies.json", Reply.toJSON(aPost, aBody), Reply.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse createReply(Poll aPoll, String aBody) {
			try {
				return Http.post(getBaseApiUrl() + "replies.json", Reply.toJSON(aPoll, aBody), Reply.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * Saves the post's title (if set) and body.
		 */
		public static ApiResponse update(Post aPost) {
			try {
				// A PUT to the post's own path, with the same body builder as create.
				return Http.put(getBaseApiUrl() + "posts/" + aPost.getId() + ".json", aPost.toJSON(), Post.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * Turns the logged-in user's like (helpful, supportive) on the post on or off.
		 */
		public static ApiResponse toggleLike(Post aPost, Post.Toggle aToggle) {
			try {
				// The three toggleLike overloads differ only in the resource path: posts, replies
				// or polls.
				return Http.put(getBaseApiUrl() + "posts/" + aPost.getId() + "/toggle.json", toggleJSON(aToggle), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse toggleLike(Reply aReply, Post.Toggle aToggle) {
			try {
				return Http.put(getBaseApiUrl() + "replies/" + aReply.getId() + "/toggle.json", toggleJSON(aToggle), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse toggleLike(Poll aPoll, Post.Toggle aToggle) {
			try {
				return Http.put(getBaseApiUrl() + "polls/" + aPoll.getId() + "/toggle.json", toggleJSON(aToggle), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * @param aReportTo "group_moderators", "alt12_staff" or "both"
		 */
		public static ApiResponse markAbusive(Context aContext, Post aPost, String aCategory, String aReportTo) {
			try {
				// The category and recipient are sent as given, with no check here.
				return Http.post(getBaseApiUrl() + "posts/" + aPost.getId() + "/abuse_reports.json", abuseReportJSON(aCategory, aReportTo), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse delete(Post aPost) {
			// Status-only; the post's id must be set.
			return Http.delete(getBaseApiUrl() + "posts/" + aPost.getId() + ".json", null);
		}
	}

	/*
	 * Replies
	 */
	public static class RESTReply {

		public static ApiResponse update(int aReplyId, String aBody) {
			try {
				// Only the body text is sent, built by Reply.toJSON(String).
				return Http.put(getBaseApiUrl() + "replies/" + aReplyId + ".json", Reply.toJSON(aBody), Reply.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse markAbusive(Context aContext, Reply aReply, String aCategory, String aReportTo) {
			try {
				return Http.post(getBaseApiUrl() + "replies/" + aReply.getId() + "/abuse_reports.json", abuseReportJSON(aCategory, aReportTo), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}
	}

	/*
	 * Polls
	 */
	public static class RESTPoll {

		public static ApiResponse create(Poll aPoll) {
			try {
				return Http.post(getBaseApiUrl() + "polls.json", aPoll.toJSON(), Poll.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * The poll with one page of its replies and the logged-in user's selected option.
		 */
		public static ApiResponse get(int aGroupId, int aPollId, int aPage) {
			// The page picks which page of replies comes with the poll.
			return Http.get(getBaseApiUrl() + "groups/" + aGroupId + "/polls/" + aPollId + ".json?page=" + aPage, Poll.class);
		}

		/**
		 * The poll with its results: option to [percent, votes].
		 */
		public static ApiResponse results(Poll aPoll) {
			// A second GET on results.json returns the poll again, this time with its results
			// filled in.
			return Http.get(getBaseApiUrl() + "polls/" + aPoll.getId() + "/results.json", Poll.class);
		}

		/**
		 * @param aOptionIndex index into the poll's options
		 */
		public static ApiResponse vote(Poll aPoll, int aOptionIndex) {
			try {
				// Sends {"vote":{"option_index":n}}; success carries no object.
				return Http.post(getBaseApiUrl() + "polls/" + aPoll.getId() + "/votes.json", new JSONObject().put("vote", new JSONObject().put("option_index", aOptionIndex)), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		/**
		 * A like (helpful, supportive) on a reply to a poll.
		 */
		public static ApiResponse toggleLike(Reply aReply, Post.Toggle aToggle) {
			// A reply to a poll is toggled on the same replies path as a reply to a post.
			return RESTPost.toggleLike(aReply, aToggle);
		}

		public static ApiResponse markAbusive(Context aContext, Poll aPoll, String aCategory, String aReportTo) {
			try {
				return Http.post(getBaseApiUrl() + "polls/" + aPoll.getId() + "/abuse_reports.json", abuseReportJSON(aCategory, aReportTo), null);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse delete(Poll aPoll) {
			// Status-only, like RESTPost.delete.
			return Http.delete(getBaseApiUrl() + "polls/" + aPoll.getId() + ".json", null);
		}
	}

	/*
	 * Private messages
	 */
	public static class RESTMessage {

		public static ApiResponse getPrivate(int aPage) {
			// Paged inbox, parsed as MyMessagesResponse.
			return Http.get(getBaseApiUrl() + "private_messages.json?page=" + aPage, MyMessagesResponse.class);
		}

		public static ApiResponse getPrivateMessage(String aMessageId) {
			// The id arrives as text and is encoded for the path, unlike deletePrivate, which
			// takes an int.
			return Http.get(getBaseApiUrl() + "private_messages/" + encode(aMessageId) + ".json", PrivateMessage.class);
		}

		public static ApiResponse deletePrivate(int aMessageId) {
			return Http.delete(getBaseApiUrl() + "private_messages/" + aMessageId + ".json", null);
		}
	}

	/*
	 * Notification preferences
	 */
	public static class RESTNotificationPreferences {

		/**
		 * The names of the notification categories, as a List of String.
		 */
		public static ApiResponse categories(Context aContext) {
			// Passing String.class makes the answer array come back as a List of String.
			// toApiResponse keeps items that are not JSON objects as they are.
			return Http.get(getBaseApiUrl() + "notification_preferences/categories.json", String.class);
		}

		/**
		 * The logged-in user's NotificationPreference.
		 */
		public static ApiResponse get(Context aContext) {
			return Http.get(getBaseApiUrl() + "notification_preferences.json", NotificationPreference.class);
		}

		/**
		 * The notifications that can be set in one category, as a ConfigurableNotificationsResponse.
		 */
		public static ApiResponse category(Context aContext, String aCategory) {
			// The category is encoded into the query, so names with spaces or symbols are safe to
			// pass.
			return Http.get(getBaseApiUrl() + "notification_preferences/configurable_notifications.json?category=" + encode(aCategory), ConfigurableNotificationsResponse.class);
		}

		/**
		 * Saves the user's settings; the answer is the NotificationPreference as saved.
		 */
		public static ApiResponse update(Context aContext, NotificationPreference aNotificationPreference) {
			try {
				// The body comes from the preference's toJSONObject, and the saved preference is
				// parsed back.
				return Http.put(getBaseApiUrl() + "notification_preferences.json", aNotificationPreference.toJSONObject(), NotificationPreference.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}
	}

	/*
	 * Backups of the app's data
	 */
	public static class RESTApplicationData {

		/**
		 * The user's backups, newest first, as a List of ApplicationData.
		 */
		public static ApiResponse list(Context aContext) {
			// The answer is an array, so the result is a List of ApplicationData.
			return Http.get(getBaseApiUrl() + "application_datas.json", ApplicationData.class);
		}

		public static ApiResponse create(Context aContext, ApplicationData aApplicationData) {
			try {
				return Http.post(getBaseApiUrl() + "application_datas.json", aApplicationData.toJSONObject(), ApplicationData.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse update(Context aContext, ApplicationData aApplicationData) {
			try {
				// The update goes to the backup's own id; create above posts to the collection.
				return Http.put(getBaseApiUrl() + "application_datas/" + aApplicationData.getId() + ".json", aApplicationData.toJSONObject(), ApplicationData.class);
			} catch (Exception e) {
				return new ApiResponse(e);
			}
		}

		public static ApiResponse delete(Context aContext, ApplicationData aApplicationData) {
			// Status-only delete of one backup by id.
			return Http.delete(getBaseApiUrl() + "application_datas/" + aApplicationData.getId() + ".json", null);
		}
	}

	/**
	 * Sends one request and reads the answer into an ApiResponse. A 2xx answer is parsed into the
	 * class given (an array into a List of it; no class gives a null object); any other status
	 * gives the server's "error" text. When no answer arrives at all, isHttpError() is true.
	 */
	public static class Http {

		/**
		 * Every method here ends in toApiResponse. An IOException while sending sets the second
		 * flag, as when no answer came back at all.
		 */
		public static <T> ApiResponse get(String aUrl, Class<T> aType) {
			try {
				return toApiResponse(CommunityHttpUtils.sendHttpGetRequest(CommunityHttpUtils.applicationContext, aUrl), aType);
			} catch (IOException e) {
				return new ApiResponse(false, true, e.getMessage(), null);
			}
		}

		public static <T> ApiResponse post(String aUrl, Class<T> aType) {
			try {
				return toApiResponse(CommunityHttpUtils.sendHttpPostRequest(CommunityHttpUtils.applicationContext, aUrl), aType);
			} catch (IOException e) {
				return new ApiResponse(false, true, e.getMessage(), null);
			}
		}

		public static <T> ApiResponse post(String aUrl, JSONObject aBody, Class<T> aType) {
			try {
				// The JSON body is sent as text; CommunityHttpUtils is given the same URL without
				// common params added here.
				return toApiResponse(CommunityHttpUtils.sendHttpPostRequest(CommunityHttpUtils.applicationContext, aUrl, aBody.toString()), aType);
			} catch (IOException e) {
				return new ApiResponse(false, true, e.getMessage(), null);
			}
		}

		public static <T> ApiResponse post(String aUrl, HttpEntity aEntity, Class<T> aType) {
			// CommunityHttpUtils is bypassed here, so the common parameters are added to the URL
			// before the request is built.
			return send(new HttpPost(CommunityHttpUtils.addCommonParams(aUrl)), aEntity, aType);
		}

		public static <T> ApiResponse put(String aUrl, Class<T> aType) {
			try {
				// A PUT with no content still sends an empty string as the body.
				return toApiResponse(CommunityHttpUtils.sendHttpPutRequest(CommunityHttpUtils.applicationContext, aUrl, ""), aType);
			} catch (IOException e) {
				return new ApiResponse(false, true, e.getMessage(), null);
			}
		}

		public static <T> ApiResponse put(String aUrl, JSONObject aBody, Class<T> aType) {
			try {
				return toApiResponse(CommunityHttpUtils.sendHttpPutRequest(CommunityHttpUtils.applicationContext, aUrl, aBody.toString()), aType);
			} catch (IOException e) {
				return new ApiResponse(false, true, e.getMessage(), null);
			}
		}

		public static <T> ApiResponse put(String aUrl, HttpEntity aEntity, Class<T> aType) {
			return send(new HttpPut(CommunityHttpUtils.addCommonParams(aUrl)), aEntity, aType);
		}

		public static <T> ApiResponse delete(String aUrl, Class<T> aType) {
			// No IOException is caught here, unlike the other verbs.
			return toApiResponse(CommunityHttpUtils.sendHttpDeleteRequest(CommunityHttpUtils.applicationContext, aUrl), aType);
		}

		/**
		 * Entity bodies (multipart) are sent here, as CommunityHttpUtils only sends JSON bodies.
		 */
		private static ApiResponse send(HttpEntityEnclosingRequestBase aRequest, HttpEntity aEntity, Class<?> aType) {
			// A new client is made per request and its connections are shut down in finally, on
			// success or failure alike.
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				// The entity is set just before execute; the request object is not reused.
				aRequest.setEntity(aEntity);
				return toApiResponse(client.execute(aRequest), aType);
			} catch (IOException e) {
				return new ApiResponse(false, true, e.getMessage(), null);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		private static ApiResponse toApiResponse(HttpResponse aResponse, Class<?> aType) {
			// CommunityHttpUtils answers null when the request could not be sent.
			if (aResponse == null) {
				return new ApiResponse(false, true, null, null);
			}
			// The body is read before the status check, so error answers can supply their message.
			int status = aResponse.getStatusLine().getStatusCode();
			String body = CommunityHttpUtils.getStringFromResponse(aResponse);
			try {
				// Only 200–299 count as success; 1xx and 3xx answers are handled as errors too.
				if (status < 200 || status > 299) {
					// The reason phrase is the fallback message. If the body is a JSON object, its
					// "error" text replaces it. So a 404 with {"error":"Not found"} gives "Not
					// found".
					String message = aResponse.getStatusLine().getReasonPhrase();
					if (body != null && body.startsWith("{")) {
						message = new JSONObject(body).optString("error", message);
					}
					// The second flag is set for 5xx answers, as it is when no answer came back at
					// all. A 503 with an HTML body gives the reason phrase with the flag true,
					// while a 422 gives the flag false.
					return new ApiResponse(false, status >= 500, message, null);
				}
				Object obj = null;
				// The first character decides the shape, so the body must start right at "[" or
				// "{" to be parsed. A 204 with an empty body succeeds with a null object.
				if (aType != null && body != null && body.startsWith("[")) {
					JSONArray array = new JSONArray(body);
					List<Object> list = new ArrayList<Object>();
					for (int i = 0; i < array.length(); i++) {
						Object item = array.get(i);
						// Items that are JSON objects are parsed into aType, while strings or
						// numbers are kept as they are. That is how a list of category names comes
						// back as Strings.
						list.add(item instanceof JSONObject ? parse((JSONObject) item, aType) : item);
					}
					obj = list;
				} else if (aType != null && body != null && body.startsWith("{")) {
					obj = parse(new JSONObject(body), aType);
				}
				// Success with no class given, or with a body that is neither array nor object,
				// still returns a null object.
				return new ApiResponse(true, false, null, obj);
			} catch (Exception e) {
				// A parse failure on a 2xx answer is logged and returned as an ApiResponse built
				// from the exception, not thrown.
				Log.e(TAG, e.getMessage(), e);
				return new ApiResponse(e);
			}
		}

		/**
		 * A post may come back as any kind of post ({"photo_post":{..}}, ...), so posts are read by
		 * the key that wraps them.
		 */
		private static Object parse(JSONObject aJSON, Class<?> aType) throws Exception {
			// Only Post.class is routed this way; Poll, PhotoPost and every other class go to
			// JsonBeanUtils.
			if (aType == Post.class) {
				return GeneralFeedResponse.parseFeedItem(aJSON);
			}
			return JsonBeanUtils.parseObject(aJSON, aType);
		}
	}
}
