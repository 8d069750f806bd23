package com.midevan.community.model.response;

import org.json.JSONObject;

/**
 * A page of a user's replies, as a feed of replies.
 */
public class MyRepliesResponse {

	GeneralFeedResponse generalFeedResponse;

	public static MyRepliesResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		MyRepliesResponse response = new MyRepliesResponse();
		response.generalFeedResponse = GeneralFeedResponse.fromJSONObject(aJSONObject.getJSONObject("general_feed_response"));
		return response;
	}

	public GeneralFeedResponse getGeneralFeedResponse() {
		return generalFeedResponse;
	}
}
