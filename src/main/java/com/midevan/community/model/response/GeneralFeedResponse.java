/*
 * Turns one feed page into a list of model objects of mixed kinds, plus the group the feed belongs
 * to, if any. fromJSONObject walks feed_items and hands each item to parseFeedItem.
 * PostRepliesResponse also uses parseFeedItem, to read a single wrapped post.
 */
package com.midevan.community.model.response;

import com.midevan.community.model.AudioPost;
import com.midevan.community.model.Group;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.model.User;
import com.midevan.community.model.VideoPost;
import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a feed: its items, each wrapped under its kind ("post", "photo_post", "poll",
 * "reply", "group", "user", ...), and the group the feed belongs to, if any.
 */
public class GeneralFeedResponse {

	/**
	 * Starts empty, so a response with no feed items still gives an empty list, never null.
	 */
	List<Object> feedItems = new ArrayList<Object>();
	Group group;

	public static GeneralFeedResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		GeneralFeedResponse response = new GeneralFeedResponse();
		JSONArray items = aJSONObject.getJSONArray("feed_items");
		for (int i = 0; i < items.length(); i++) {
			// An item with an unknown key is added as null, so three items of which one is unknown
			// give a list of three with one null entry.
			response.feedItems.add(parseFeedItem(items.getJSONObject(i)));
		}
		if (JsonBeanUtils.hasNotNull(aJSONObject, "group")) {
			// The feed's own group sits one level deeper than a group item: here it is
			// {"group":{"group":{..}}}, while an item is {"group":{..}}.
			response.group = Group.fromJSONObject(aJSONObject.getJSONObject("group").getJSONObject("group"));
		}
		return response;
	}

	/**
	 * Builds the item from the key that wraps it, e.g. {"photo_post":{..}} gives a PhotoPost. An
	 * unknown key gives null.
	 */
	public static Object parseFeedItem(JSONObject aItemJson) throws JSONException {
		// The keys are tried in this order and the first one present decides the kind; photo,
		// audio and video posts are checked before the plain post.
		Object item = null;
		if (aItemJson.has(PhotoPost.JSON_KEY)) {
			item = JsonBeanUtils.convertJSONObjectToBean(aItemJson.getJSONObject(PhotoPost.JSON_KEY), PhotoPost.class);
		} else if (aItemJson.has(AudioPost.JSON_KEY)) {
			item = JsonBeanUtils.convertJSONObjectToBean(aItemJson.getJSONObject(AudioPost.JSON_KEY), AudioPost.class);
		} else if (aItemJson.has(VideoPost.JSON_KEY)) {
			item = VideoPost.fromJSONObject(aItemJson.getJSONObject(VideoPost.JSON_KEY));
		} else if (aItemJson.has(Post.JSON_KEY)) {
			item = JsonBeanUtils.convertJSONObjectToBean(aItemJson.getJSONObject(Post.JSON_KEY), Post.class);
		} else if (aItemJson.has(Poll.JSON_KEY)) {
			item = Poll.fromJSONObject(aItemJson.getJSONObject(Poll.JSON_KEY));
		} else if (aItemJson.has(Reply.JSON_KEY)) {
			item = Reply.fromJSONObjectWithPost(aItemJson.getJSONObject(Reply.JSON_KEY));
		} else if (aItemJson.has("group")) {
			item = Group.fromJSONObject(aItemJson.getJSONObject("group"));
		} else if (aItemJson.has("user")) {
			item = User.fromJSONObject(aItemJson.getJSONObject("user"));
		}
		return item;
	}

	public List<Object> getFeedItems() {
		return feedItems;
	}

	public Group getGroup() {
		return group;
	}
}
