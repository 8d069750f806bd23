/*
 * Reads one page of a post screen: the post goes through GeneralFeedResponse.parseFeedItem, so a
 * photo, audio or video post keeps its own type, and the replies are parsed as a plain list.
 */
package com.midevan.community.model.response;

import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.util.JsonBeanUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the replies to a post, with the post itself (wrapped under its kind).
 */
public class PostRepliesResponse {

	Post post;
	List<Reply> replies;

	@SuppressWarnings("unchecked")
	public static PostRepliesResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		PostRepliesResponse response = new PostRepliesResponse();
		// For an unknown wrapping key, parseFeedItem returns null, and the cast leaves post null.
		response.post = (Post) GeneralFeedResponse.parseFeedItem(aJSONObject.getJSONObject("post"));
		response.replies = JsonBeanUtils.parseList(aJSONObject.getJSONArray("replies"), Reply.class, null, null);
		return response;
	}

	public Post getPost() {
		return post;
	}

	public List<Reply> getReplies() {
		return replies;
	}
}
