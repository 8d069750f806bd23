/*
 * Turns server JSON into reply beans and builds the JSON body for posting a new reply.
 * fromJSONObjectWithPost maps the flat reply fields through JsonBeanUtils. It then parses the
 * nested post_json and poll_json strings into a typed Post subclass and a Poll and stores them on
 * the reply. The three toJSON overloads build the request payload wrapped under JSON_KEY, carrying
 * either post or poll identifiers. Equality and hashing depend only on id.
 */
package com.midevan.community.model;

import com.midevan.community.util.JsonBeanUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Outer key under which toJSON wraps the reply fields, giving {"reply":{...}}.
	 */
	public static final String JSON_KEY = "reply";
	
	// mapped per json attributes pulled from server 
	int id;	
	int postId;
	int forumId;
	int userId;
	Date createdAt;
	String assignedPhotoJson;
	String body;
	String authorUsername;
	boolean isLike;
	boolean isHelpful;
	boolean isSupportive;
	int likeCount;
	int helpfulCount;
	int supportiveCount;
	
	// app 
	String groupName;	
	String postTitle;
	List<String> authorIcons;
	
	String userPhotoUrl;

	/**
	 * Filled only from the nested post_json and poll_json strings in fromJSONObjectWithPost; both
	 * stay null when those keys are absent or fail to parse.
	 */
	Post replyToPost;
	Poll replyToPoll;
	
    public Reply() {
    }

    /**
     * post_json and poll_json arrive as strings that hold JSON, so each is parsed again with new
     * JSONObject before it is converted to a bean.
     */
    public static Reply fromJSONObjectWithPost(JSONObject aJSONObject) throws JSONException{
		Reply rep = (Reply)JsonBeanUtils.convertJSONObjectToBean(aJSONObject, Reply.class); 
		
		if(aJSONObject.has("post_json")){
			String postJsonString = aJSONObject.getString("post_json");
			// A JSONException from parsing or converting the nested post is swallowed, so the
			// reply is still returned, just without its post.
			try {
				JSONObject postJsonObj = new JSONObject(postJsonString);

				// The keys are tested in the order video_post, audio_post, photo_post, post, and
				// the first one present decides the subclass. When none is present, post stays
				// null and the reply is given a null replyToPost.
				Post post = null;
				if(postJsonObj.has(VideoPost.JSON_KEY))
					post = (VideoPost)JsonBeanUtils.convertJSONObjectToBean(postJsonObj.getJSONObject(VideoPost.JSON_KEY), VideoPost.class);
				else if (postJsonObj.has("audio_post"))
					post = (AudioPost)JsonBeanUtils.convertJSONObjectToBean(postJsonObj.getJSONObject("audio_post"), AudioPost.class);
				else if (postJsonObj.has("photo_post"))
					post = (PhotoPost)JsonBeanUtils.convertJSONObjectToBean(postJsonObj.getJSONObject("photo_post"), PhotoPost.class);								 
				else if (postJsonObj.has("post"))
					post = (Post)JsonBeanUtils.convertJSONObjectToBean(postJsonObj.getJSONObject("post"), Post.class);
				rep.setReplyToPost(post);
			} catch (JSONException e) {}
		}
		
		if(aJSONObject.has("poll_json")){
			String pollJsonString = aJSONObject.getString("poll_json");
			try {
				JSONObject pollJsonObj = new JSONObject(pollJsonString);
				// The poll must sit under a "poll" key inside poll_json; if it is not there,
				// getJSONObject throws, the exception is swallowed and replyToPoll stays null.
				Poll poll = (Poll)JsonBeanUtils.convertJSONObjectToBean(pollJsonObj.getJSONObject("poll"), Poll.class);
				rep.setReplyToPoll(poll);
			} catch (JSONException e) {}			
		}
		
		return rep;
    }
    
	@Override
    public boolean equals(Object obj) {
		// Two replies with the same id are equal even if their body or counts differ, which
		// matches hashCode returning the id.
		return (obj instanceof Reply && ((Reply) obj).getId() == this.getId());
	}	
    
	@Override
    public int hashCode() {
		return this.getId();	
    }
    
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}	
	
	public int getPostId() {
		return postId;
	}
	public void setPostId(int pPostId) {
		this.postId = pPostId;
	}
	
	public int getForumId() {
		return forumId;
	}
	public void setForumId(int pForumId) {
		this.forumId = pForumId;
	}	
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int pUserId) {
		this.userId = pUserId;
	}
	
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date pCreateAt) {
		this.createdAt = pCreateAt;
	}
	
	public String getAssignedPhotoJson() {
		return assignedPhotoJson;
	}
	public void setAssignedPhotoJson(String pAssignedPhotoJson) {
		this.assignedPhotoJson = pAssignedPhotoJson;
	}
	
	public String getBody() {
		return body;
	}
	public void setBody(String pBody) {
		this.body = pBody;
	}
	
	public String getAuthorUsername() {
		return authorUsername;
	}
	public void setAuthorUsername(String pAuthorUsername) {
		this.authorUsername = pAuthorUsername;
	}	
	
    public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}
	
    public boolean isHelpful() {
		return isHelpful;
	}

	public void setIsHelpful(boolean isHelpful) {
		this.isHelpful = isHelpful;
	}

	public boolean isSupportive() {
		return isSupportive;
	}

	public void setIsSupportive(boolean isSupportive) {
		this.isSupportive = isSupportive;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int pLikeCount) {
		this.likeCount = pLikeCount;
	}	
	
	public int getHelpfulCount() {
		return helpfulCount;
	}
	public void setHelpfulCount(int pHelpfulCount) {
		this.helpfulCount = pHelpfulCount;
	}	

	public int getSupportiveCount() {
		return supportiveCount;
	}
	public void setSupportiveCount(int pSupportiveCount) {
		this.supportiveCount = pSupportiveCount;
	}
	
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String pGroupName) {
		this.groupName = pGroupName;
	}
	
	public String getPostTitle() {
		return postTitle;
	}
	public void setPostTitle(String pPostTitle) {
		this.postTitle = pPostTitle;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}
	
	public Post getReplyToPost() {
		return replyToPost;
	}
	public void setReplyToPost(Post pReplyPost) {
		this.replyToPost = pReplyPost;
	}	

	public Poll getReplyToPoll() {
		return replyToPoll;
	}
	public void setReplyToPoll(Poll pReplyToPoll) {
		this.replyToPoll = pReplyToPoll;
	}	
		
	public List<String> getAuthorIcons() {
		return authorIcons;
	}
	public void setAuthorIcons(List<String> pAuthorIcons) {
		this.authorIcons = pAuthorIcons;
	}
	
	public static JSONObject toJSON(String replyText) throws JSONException{
		// The cast picks the Post overload; a bare null would match both the Post and the Poll
		// versions and would not compile.
		return toJSON((Post)null, replyText);
	}
	
	/**
	 * Example: a post with id 7 in forum 3 and the text "hi" gives
	 * {"reply":{"body":"hi","post_id":7,"forum_id":3}}. With a null post, only body is sent.
	 */
	public static JSONObject toJSON(Post post, String replyText) throws JSONException{		
		
        JSONObject newReplyJson = new JSONObject();
        newReplyJson.put("body", replyText);
        if(post != null){
	        newReplyJson.put("post_id", post.getId());
	        newReplyJson.put("forum_id", post.getForumId());
        }

        JSONObject newMainJson = new JSONObject();
        newMainJson.put(Reply.JSON_KEY, newReplyJson);

        return newMainJson;
	}
	
	/**
	 * Same shape as the Post overload, but the target is named by poll_id and group_id, e.g.
	 * {"reply":{"body":"hi","poll_id":5,"group_id":2}}.
	 */
	public static JSONObject toJSON(Poll poll, String replyText) throws JSONException{		
		
        JSONObject newReplyJson = new JSONObject();
        newReplyJson.put("body", replyText);
        if(poll != null){
	        newReplyJson.put("poll_id", poll.getId());
	        newReplyJson.put("group_id", poll.getGroupId());
        }

        JSONObject newMainJson = new JSONObject();
        newMainJson.put(Reply.JSON_KEY, newReplyJson);

        return newMainJson;
	}
	
	@Override
    public String toString(){
        // Only the class name and body appear, e.g. "Reply body:hi"; a null body prints as "null".
        String s = this.getClass().getSimpleName();
        s+= " body:" + this.getBody();
        
        return s;
    }	
}
