/*
 * Models a forum post as a mutable bean that can go through Java serialization. It carries the
 * post's text and author, counts for like, helpful and supportive reactions, the current user's
 * own reaction flags, share flags, and optional milestone and child details. Identity rests on the
 * int id alone: equals and hashCode both use it, and canEqual lets a subclass refuse equality with
 * plain posts. toJSON sends back only body, title and forum id under a "post" key, so most fields
 * here are filled in by setters or by same-package code that writes the package-private fields
 * directly.
 */
package com.midevan.community.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {

	/**
	 * Changing this number makes streams written with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public static final String JSON_KEY = "post";
	
	public Post() {
		super();
	}

	/**
	 * These are instance methods rather than constants, so calls dispatch on the runtime class of
	 * the object.
	 */
	public String getPostType() {
		return "Post";
	}
	
	public String getJsonKeyName() {
		return JSON_KEY;
	}
	
	/**
	 * Typed as Object, so anything can be attached; because Post is Serializable, a non-null
	 * holder must itself be serializable when the post is written to an ObjectOutputStream, or
	 * writing throws NotSerializableException.
	 */
	private Object holder;
	public Object getHolder() {
		return holder;
	}
	public void setHolder(Object holder) {
		this.holder = holder;
	}

	@Override
	public boolean equals(Object o) {
		// canEqual is checked in both directions so equality stays symmetric when a subclass
		// overrides it; the ids are ints, so == compares values. Two posts whose id was never set
		// both hold 0 and compare equal.
		return canEqual(o) && ((Post) o).canEqual(this) && ((Post) o).getId() == this.getId();
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals: equal posts share an id and
		// therefore a hash, e.g. id 42 hashes to 42.
		return this.getId();
	}

	/**
	 * A subclass that overrides this to accept only its own type can never equal a plain Post,
	 * since equals requires both sides to accept each other.
	 */
	public boolean canEqual(Object other) {
		return other instanceof Post;
	}
	
	Date milestoneDate;
	String childId;
	String milestoneText;
	String badgeId;
	String badgeUrl;
	String childName;
	Date createdAt;
	Date repliedAt;
	int abusiveTrackingRecordsCount;
	boolean isFavorite;
	int forumId;
	int id;
	int lastReplyId;
	/**
	 * Unlike the other fields, forum, reply and lastReply are public, so callers may bypass the
	 * setters; like holder, their values must be serializable when non-null and the post is
	 * serialized.
	 */
	public Forum forum;
	public Reply reply;
	public Reply lastReply;
	String authorUsername;
	String body;
	String title;
	String repliedByUsername;
	int userId;
	int repliesCount;
	int repliedBy;
	boolean isLike;
	boolean isHelpful;
	boolean isSupportive;
	int likeCount;
	int helpfulCount;
	int supportiveCount;
	/**
	 * The share flags start false and change only through their setters or direct field access.
	 */
	boolean isSharedToKf = false;
	boolean isSharedToFb = false;
	boolean isSharedToTw = false;
	String groupName;
	String userPhotoUrl;
	List<String> authorIcons;
	List<Integer> legacyGroupIds;
	String link;
	boolean isClosed;

	public Date getMilestoneDate() {
		return milestoneDate;
	}

	public void setMilestoneDate(Date milestoneDate) {
		this.milestoneDate = milestoneDate;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getMilestoneText() {
		return milestoneText;
	}

	public void setMilestoneText(String milestoneText) {
		this.milestoneText = milestoneText;
	}

	public String getBadgeId() {
		return badgeId;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}

	public String getBadgeUrl() {
		return badgeUrl;
	}

	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getRepliedAt() {
		return repliedAt;
	}

	public void setRepliedAt(Date repliedAt) {
		this.repliedAt = repliedAt;
	}

	public int getAbusiveTrackingRecordsCount() {
		return abusiveTrackingRecordsCount;
	}

	public void setAbusiveTrackingRecordsCount(int abusiveTrackingRecordsCount) {
		this.abusiveTrackingRecordsCount = abusiveTrackingRecordsCount;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getForumId() {
		return forumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLastReplyId() {
		return lastReplyId;
	}

	public void setLastReplyId(int lastReplyId) {
		this.lastReplyId = lastReplyId;
	}

	public Forum getForum() {
		return forum;
	}

	public void setForum(Forum forum) {
		this.forum = forum;
	}

	public Reply getReply() {
		return reply;
	}

	public void setReply(Reply reply) {
		this.reply = reply;
	}

	public String getAuthorUsername() {
		return authorUsername;
	}

	public void setAuthorUsername(String authorUsername) {
		this.authorUsername = authorUsername;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRepliedByUsername() {
		return repliedByUsername;
	}

	public void setRepliedByUsername(String repliedByUsername) {
		this.repliedByUsername = repliedByUsername;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getRepliesCount() {
		return repliesCount;
	}

	public void setRepliesCount(int repliesCount) {
		this.repliesCount = repliesCount;
	}

	public int getRepliedBy() {
		return repliedBy;
	}

	public void setRepliedBy(int repliedBy) {
		this.repliedBy = repliedBy;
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

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getHelpfulCount() {
		return helpfulCount;
	}

	public void setHelpfulCount(int helpfulCount) {
		this.helpfulCount = helpfulCount;
	}

	public int getSupportiveCount() {
		return supportiveCount;
	}

	public void setSupportiveCount(int supportiveCount) {
		this.supportiveCount = supportiveCount;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}

	public boolean getIsSharedToKf() {
		return isSharedToKf;
	}

	public void setIsSharedToKf(boolean isSharedToKf) {
		this.isSharedToKf = isSharedToKf;
	}

	public boolean getIsSharedToFb() {
		return isSharedToFb;
	}

	public void setIsSharedToFb(boolean isSharedToFb) {
		this.isSharedToFb = isSharedToFb;
	}

	public boolean getIsSharedToTw() {
		return isSharedToTw;
	}

	public void setIsSharedToTw(boolean isSharedToTw) {
		this.isSharedToTw = isSharedToTw;
	}

	public List<Integer> getLegacyGroupIds() {
		return legacyGroupIds;
	}

	public void setLegacyGroupIds(List<Integer> legacyGroupIds) {
		this.legacyGroupIds = legacyGroupIds;
	}

	public List<String> getAuthorIcons() {
		return authorIcons;
	}

	public void setAuthorIcons(List<String> authorIcons) {
		this.authorIcons = authorIcons;
	}

	public List<String> getChildIds() {
		return childIds;
	}

	public void setChildIds(List<String> childIds) {
		this.childIds = childIds;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Reply getLastReply() {
		return lastReply;
	}

	public void setLastReply(Reply lastReply) {
		this.lastReply = lastReply;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public void setIsClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	/**
	 * Declared apart from the other fields but is ordinary state read and written by getChildIds
	 * and setChildIds; it is null until set.
	 */
	List<String> childIds;

	/**
	 * Always wraps under the literal "post", not getJsonKeyName(), so a subclass object using this
	 * inherited method still produces a "post" key. org.json drops a key put with a null value, so
	 * a null title yields no title entry at all; forum_id is an int and is always present, 0 if
	 * never set.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject newPostJson = new JSONObject();
		newPostJson.put("body", this.getBody());
		newPostJson.put("title", this.getTitle());
		newPostJson.put("forum_id", this.getForumId());
		JSONObject newMainJson = new JSONObject();
		newMainJson.put("post", newPostJson);
		return newMainJson;
	}
	
	/**
	 * Each constant carries a lowercase string, e.g. HELPFUL.getValue() returns "helpful".
	 */
	public enum Toggle {
	    LIKE("like"), 
	    HELPFUL("helpful"), 
	    SUPPORTIVE("supportive");

	    private String value;

	    Toggle(String value) {
	        this.value = value;
	    }

	    public String getValue() {
	        return value;
	    }
	}
	
	@Override
	public String toString() {
		// getSimpleName reflects the runtime class, so for id 42, title "Hi" and no body a plain
		// Post prints "Post post_id:42 title:Hi body:null".
		String str = this.getClass().getSimpleName();
		str += " post_id:" + this.getId();
		str += " title:" + this.getTitle();
		str += " body:" + this.getBody();
		return str;
	}



}
