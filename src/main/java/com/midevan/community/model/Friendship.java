/*
 * Builds a friendship from a server JSON object. Bean conversion fills the plain fields first,
 * then the nested user and friend objects are unwrapped and parsed on their own, so both sides
 * arrive as full User objects.
 */
package com.midevan.community.model;

import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friendship between user (who asked) and friend (who was asked). state is "requested" until the
 * friend accepts, then "accepted". user and friend arrive wrapped under "user".
 */
public class Friendship {

	int id;
	int userId;
	int friendId;
	String state;
	User user;
	User friend;

	public static Friendship fromJSONObject(JSONObject aJSONObject) throws JSONException {
		Friendship friendship = (Friendship) JsonBeanUtils.convertJSONObjectToBean(aJSONObject, Friendship.class);
		// Each side is parsed only when its key holds a non-null value; otherwise that field stays
		// null. Each value is itself {"user":{..}}, so two getJSONObject calls reach the fields,
		// and a missing inner "user" throws JSONException.
		if (JsonBeanUtils.hasNotNull(aJSONObject, "user")) {
			friendship.setUser(User.fromJSONObject(aJSONObject.getJSONObject("user").getJSONObject("user")));
		}
		if (JsonBeanUtils.hasNotNull(aJSONObject, "friend")) {
			// The friend is also unwrapped through "user", not "friend", because the server wraps
			// every user the same way.
			friendship.setFriend(User.fromJSONObject(aJSONObject.getJSONObject("friend").getJSONObject("user")));
		}
		return friendship;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getFriendId() {
		return friendId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getFriend() {
		return friend;
	}

	public void setFriend(User friend) {
		this.friend = friend;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " id:" + id + " state:" + state;
	}
}
