/*
 * Represents a group poll. It is parsed from server JSON and written back only with the fields
 * needed to create one. fromJSONObject lets bean conversion fill the plain fields, then sets
 * replies and results from its own parsing, because these need unwrapping or typed lists. toJSON
 * sends only name, options and group id; the counts and the user's reactions are held for display.
 * Identity is the id alone, so two copies of one poll fetched at different times are equal and
 * hash alike.
 */
package com.midevan.community.model;

import com.midevan.community.util.JsonBeanUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A poll in a group. results maps each option to [percent, votes]; selected_option is the option
 * the logged-in user voted for, null before voting. Polls compare and hash by id.
 */
public class Poll implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String JSON_KEY = "poll";

	int id;
	/**
	 * Boxed so that a poll with no group stays null and toJSON can leave group_id out; getGroupId
	 * reports that case as 0.
	 */
	Integer groupId;
	String name;
	List<String> options;
	Map<String, List<Double>> results;
	String selectedOption;
	int votesCount;
	boolean isClosed;
	int createdById;
	String authorUsername;
	List<String> authorIcons;
	String userPhotoUrl;
	Date createdAt;
	/**
	 * Starts as an empty list; fromJSONObject replaces it only when replies is present and not
	 * null.
	 */
	List<Reply> replies = new ArrayList<Reply>();
	/**
	 * Stored separately from replies, so it need not equal replies.size().
	 */
	int repliesCount;
	Reply lastReply;
	boolean isLike;
	boolean isHelpful;
	boolean isSupportive;
	int likeCount;
	int helpfulCount;
	int supportiveCount;

	public Poll() {
	}

	/**
	 * Plain fields come from bean conversion; replies ([{"reply":{..}}]) and results
	 * ({"option":[percent, votes]}) are read here.
	 */
	public static Poll fromJSONObject(JSONObject aJSONObject) throws JSONException {
		Poll poll = (Poll) JsonBeanUtils.convertJSONObjectToBean(aJSONObject, Poll.class);

		if (JsonBeanUtils.hasNotNull(aJSONObject, "replies")) {
			// Each element is wrapped as {"reply":{..}} and is unwrapped by Reply.JSON_KEY; an
			// element without that key throws JSONException. Each reply gets only bean conversion
			// here, so nothing nested inside it is parsed further.
			JSONArray repliesJson = aJSONObject.getJSONArray("replies");
			List<Reply> replies = new ArrayList<Reply>();
			for (int i = 0; i < repliesJson.length(); i++) {
				replies.add((Reply) JsonBeanUtils.convertJSONObjectToBean(repliesJson.getJSONObject(i).getJSONObject(Reply.JSON_KEY), Reply.class));
			}
			poll.setReplies(replies);
		}

		if (JsonBeanUtils.hasNotNull(aJSONObject, "results")) {
			JSONObject resultsJson = aJSONObject.getJSONObject("results");
			// A LinkedHashMap keeps the options in the order keys() returns them, so results can
			// be shown in that order.
			Map<String, List<Double>> results = new LinkedHashMap<String, List<Double>>();
			Iterator<String> keys = resultsJson.keys();
			while (keys.hasNext()) {
				String option = keys.next();
				// For example, {"Yes":[75,3],"No":[25,1]} gives Yes→[75.0,3.0] and No→[25.0,1.0];
				// the vote count is stored as a double too. A value that is not an array, or an
				// entry that is not a number, throws JSONException.
				JSONArray values = resultsJson.getJSONArray(option);
				List<Double> percentAndVotes = new ArrayList<Double>();
				for (int i = 0; i < values.length(); i++) {
					percentAndVotes.add(values.getDouble(i));
				}
				results.put(option, percentAndVotes);
			}
			poll.setResults(results);
		}
		return poll;
	}

	/**
	 * The new poll as sent to the server: {"poll":{"name":..,"options":[..],"group_id":..}}. A null
	 * group id leaves the key out.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject pollJson = new JSONObject();
		pollJson.put("name", name);
		pollJson.put("options", new JSONArray(options));
		pollJson.put("group_id", groupId);
		JSONObject mainJson = new JSONObject();
		mainJson.put(JSON_KEY, pollJson);
		return mainJson;
	}

	@Override
	public boolean equals(Object obj) {
		// Uses instanceof with no canEqual, unlike the Post subtypes, so a subclass of Poll with
		// the same id also compares equal.
		return (obj instanceof Poll && ((Poll) obj).getId() == this.getId());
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

	public int getGroupId() {
		// Maps null to 0 so unboxing cannot throw. Callers therefore cannot tell "no group" from a
		// group whose id is 0.
		return groupId == null ? 0 : groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public Map<String, List<Double>> getResults() {
		return results;
	}

	public void setResults(Map<String, List<Double>> results) {
		this.results = results;
	}

	public String getSelectedOption() {
		return selectedOption;
	}

	public void setSelectedOption(String selectedOption) {
		this.selectedOption = selectedOption;
	}

	public int getVotesCount() {
		return votesCount;
	}

	public void setVotesCount(int votesCount) {
		this.votesCount = votesCount;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public void setIsClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	public int getCreatedById() {
		return createdById;
	}

	public void setCreatedById(int createdById) {
		this.createdById = createdById;
	}

	public String getAuthorUsername() {
		return authorUsername;
	}

	public void setAuthorUsername(String authorUsername) {
		this.authorUsername = authorUsername;
	}

	public List<String> getAuthorIcons() {
		return authorIcons;
	}

	public void setAuthorIcons(List<String> authorIcons) {
		this.authorIcons = authorIcons;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

	public int getRepliesCount() {
		return repliesCount;
	}

	public void setRepliesCount(int repliesCount) {
		this.repliesCount = repliesCount;
	}

	public Reply getLastReply() {
		return lastReply;
	}

	public void setLastReply(Reply lastReply) {
		this.lastReply = lastReply;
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

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " poll_id:" + this.getId() + " name:" + this.getName();
	}
}
