/*
 * Parses one page of the dashboard and merges pages into a running whole. fromJSONObject gives a
 * single page, and the two-argument constructor appends it to the pages loaded before. A screen
 * that loads page after page can thus keep one object whose group lists grow while its counts,
 * photo and page count are those of the latest page.
 */
package com.midevan.community.model.response;

import com.midevan.community.model.Group;
import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The logged-in user's dashboard: counts of messages, posts, replies, polls and favourites, the
 * user's photo, and one page of the favourite and joined groups.
 */
public class DatasMineResponse {

	/**
	 * The total number of pages the server reports; each merge takes it from the newest page.
	 */
	int numPages;
	List<Group> favoriteGroups;
	List<Group> joinedGroups;
	int myMessagesCount;
	int myPostsCount;
	int myRepliesCount;
	int myPollsCount;
	int myFavoritesCount;
	String userPhotoUrl;

	public DatasMineResponse() {
	}

	/**
	 * Joins a newly loaded page to the pages loaded before (aPrevious, null for the first page): the
	 * groups of aPrevious come first, the counts and the photo are the new page's.
	 */
	public DatasMineResponse(DatasMineResponse aNewPage, DatasMineResponse aPrevious) {
		numPages = aNewPage.numPages;
		myMessagesCount = aNewPage.myMessagesCount;
		myPostsCount = aNewPage.myPostsCount;
		myRepliesCount = aNewPage.myRepliesCount;
		myPollsCount = aNewPage.myPollsCount;
		myFavoritesCount = aNewPage.myFavoritesCount;
		userPhotoUrl = aNewPage.userPhotoUrl;
		// These are fresh lists, so a merge never changes the lists of aPrevious or aNewPage. With
		// previous favourites [A, B] and new favourites [C], the result holds [A, B, C]; a group
		// that comes on two pages is kept twice.
		favoriteGroups = new ArrayList<Group>();
		joinedGroups = new ArrayList<Group>();
		if (aPrevious != null) {
			favoriteGroups.addAll(aPrevious.favoriteGroups);
			joinedGroups.addAll(aPrevious.joinedGroups);
		}
		favoriteGroups.addAll(aNewPage.favoriteGroups);
		joinedGroups.addAll(aNewPage.joinedGroups);
	}

	@SuppressWarnings("unchecked")
	public static DatasMineResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		// The bean conversion fills the counts, the photo and the page count; the two group lists
		// are then parsed from favorite_groups and joined_groups and assigned over whatever the
		// conversion set.
		DatasMineResponse response = (DatasMineResponse) JsonBeanUtils.convertJSONObjectToBean(aJSONObject, DatasMineResponse.class);
		response.favoriteGroups = JsonBeanUtils.parseList(aJSONObject.getJSONArray("favorite_groups"), Group.class, null, null);
		response.joinedGroups = JsonBeanUtils.parseList(aJSONObject.getJSONArray("joined_groups"), Group.class, null, null);
		return response;
	}

	public int getNumPages() {
		return numPages;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

	public List<Group> getFavoriteGroups() {
		return favoriteGroups;
	}

	public List<Group> getJoinedGroups() {
		return joinedGroups;
	}

	public int getMyMessagesCount() {
		return myMessagesCount;
	}

	public void setMyMessagesCount(int myMessagesCount) {
		this.myMessagesCount = myMessagesCount;
	}

	public int getMyPostsCount() {
		return myPostsCount;
	}

	public void setMyPostsCount(int myPostsCount) {
		this.myPostsCount = myPostsCount;
	}

	public int getMyRepliesCount() {
		return myRepliesCount;
	}

	public void setMyRepliesCount(int myRepliesCount) {
		this.myRepliesCount = myRepliesCount;
	}

	public int getMyPollsCount() {
		return myPollsCount;
	}

	public void setMyPollsCount(int myPollsCount) {
		this.myPollsCount = myPollsCount;
	}

	public int getMyFavoritesCount() {
		return myFavoritesCount;
	}

	public void setMyFavoritesCount(int myFavoritesCount) {
		this.myFavoritesCount = myFavoritesCount;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}
}
