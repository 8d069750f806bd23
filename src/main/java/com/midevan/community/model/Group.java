package com.midevan.community.model;

import android.net.Uri;

import com.midevan.community.os.SlipStringBody;
import com.midevan.community.util.JsonBeanUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Group object.
* 
*/
public class Group {
	
	int id;
	String groupId;
	String name;
	String description;
	Date createdAt;
	int membershipType;
	String welcomeHeader;
	String welcomeMessage;
	int membershipsCount;
	String groupPhotoUrl;
	String groupPhotoThumbnailUrl;
	String membershipState;
	int pollsCount;
	int postsCount;
	int repliesCount;
	boolean isFavorite;
	boolean readOnly;
	boolean canModerate;
	int forumId;
	int groupCategoryId;
	int createdBy;
	
	String categoryName;

	List<User> moderators;
	User createdByUser;
	Membership membership;
	
	Uri imageUri;
	String imageFilename;	
	
	/**
	 * Plain fields come from bean conversion, and the nested objects are filled in below. Each
	 * nested object is skipped when its key is absent or null, which leaves that field null. An
	 * outer key that is present without its inner wrapper throws JSONException.
	 */
	public static Group fromJSONObject(JSONObject groupJson) throws JSONException {
		Group group = (Group) JsonBeanUtils.convertJSONObjectToBean(groupJson, Group.class);
		
		// Moderators. 
		if(JsonBeanUtils.hasNotNull(groupJson, "moderators")) {
			JSONArray mods = groupJson.getJSONArray("moderators");
			List<User> moderators = new ArrayList<User>();
			for(int i = 0; i < mods.length(); i++) {
				// Each moderator entry wraps its user under "user". One entry missing it makes the
				// whole group fail to parse.
				JSONObject modUserJson = mods.getJSONObject(i).getJSONObject("user");
				User modUser = (User) JsonBeanUtils.convertJSONObjectToBean(modUserJson, User.class);
				moderators.add(modUser);
			}
			group.setModerators(moderators);
		}
		
		// Created by user.
		if(JsonBeanUtils.hasNotNull(groupJson, "created_by_user")) {
			JSONObject createdByUserJson = groupJson.getJSONObject("created_by_user").getJSONObject("user");
			User createdByUser = (User) JsonBeanUtils.convertJSONObjectToBean(createdByUserJson, User.class);
			group.setCreatedByUser(createdByUser);
		}	
		
		// Membership. 
		if(JsonBeanUtils.hasNotNull(groupJson, "membership")) {
			// The membership data sits under a second "membership" key inside the first.
			JSONObject membershipJson = groupJson.getJSONObject("membership").getJSONObject("membership");
			
			Membership membership = (Membership) JsonBeanUtils.convertJSONObjectToBean(membershipJson, Membership.class);
			group.setMembership(membership);
		}
		
		return group;
	}

	/**
	 * Entries without a "group" key are skipped, so the list can be shorter than the array. A
	 * JSONException in any entry aborts the whole list instead of skipping that entry.
	 */
	public static List<Object> fromJSON(JSONArray aJSONArray) throws JSONException {
		List<Object> groups = new ArrayList<Object>();
		for(int i=0; i < aJSONArray.length();i++) {

			JSONObject jsonObject = aJSONArray.getJSONObject(i);

			if(jsonObject.has("group")) {
				Group group = Group.fromJSONObject(jsonObject.getJSONObject("group"));			
				groups.add(group);
			}

		}
		return groups;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality uses only id, so two copies with different field values compare equal. Groups
		// whose id was never set all share 0 and so all compare equal.
		return obj instanceof Group && ((Group)obj).getId() == getId();
	}
	
	@Override
	public int hashCode() {
		// Must stay consistent with equals. Changing id while the group is in a hash-based
		// collection stops it from being found.
		return getId();
	}
	
	public boolean isPublicGroup() {
		// membershipType codes are 0 = public, 1 = private and 2 = secret. Any other value matches
		// none of the three checks.
		return membershipType == 0;
	}
	
	
	public boolean isPrivateGroup() {
		return membershipType == 1;
	}
	
	public boolean isSecretGroup() {
		return membershipType == 2;
	}
	
	public boolean isAccessible() {
		// Public groups are always accessible. Private and secret groups require an "active"
		// membership state.
		return this.isPublicGroup() || this.isActiveMember();
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}
	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the membership_type
	 */
	public int getMembershipType() {
		return membershipType;
	}
	/**
	 * @param membershipType the membership_type to set
	 */
	public void setMembershipType(int membershipType) {
		this.membershipType = membershipType;
	}
	/**
	 * @return the createdAt
	 */
	public Date getCreatedAt() {
		return createdAt;
	}
	/**
	 * @param createdAt the createdAt to set
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	/**
	 * @return the welcomeHeader
	 */
	public String getWelcomeHeader() {
		return welcomeHeader;
	}
	/**
	 * @param welcomeHeader the welcomeHeader to set
	 */
	public void setWelcomeHeader(String welcomeHeader) {
		this.welcomeHeader = welcomeHeader;
	}
	/**
	 * @return the welcomeMessage
	 */
	public String getWelcomeMessage() {
		return welcomeMessage;
	}
	/**
	 * @param welcomeMessage the welcomeMessage to set
	 */
	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}
	/**
	 * @return the membershipsCount
	 */
	public int getMembershipsCount() {
		return membershipsCount;
	}
	/**
	 * @param membershipsCount the membershipsCount to set
	 */
	public void setMembershipsCount(int membershipsCount) {
		this.membershipsCount = membershipsCount;
	}
	/**
	 * @return the pollsCount
	 */
	public int getPollsCount() {
		return pollsCount;
	}
	/**
	 * @param pollsCount the pollsCount to set
	 */
	public void setPollsCount(int pollsCount) {
		this.pollsCount = pollsCount;
	}
	/**
	 * @return the groupPhotoUrl
	 */
	public String getGroupPhotoUrl() {
		return groupPhotoUrl;
	}
	/**
	 * @param groupPhotoUrl the groupPhotoUrl to set
	 */
	public void setGroupPhotoUrl(String groupPhotoUrl) {
		this.groupPhotoUrl = groupPhotoUrl;
	}
	/**
	 * @return the groupPhotoThumbnailUrl
	 */
	public String getGroupPhotoThumbnailUrl() {
		return groupPhotoThumbnailUrl;
	}
	/**
	 * @param groupPhotoThumbnailUrl the groupPhotoThumbnailUrl to set
	 */
	public void setGroupPhotoThumbnailUrl(String groupPhotoThumbnailUrl) {
		this.groupPhotoThumbnailUrl = groupPhotoThumbnailUrl;
	}
	/**
	 * @return the postsCount
	 */
	public int getPostsCount() {
		return postsCount;
	}
	/**
	 * @param postsCount the postsCount to set
	 */
	public void setPostsCount(int postsCount) {
		this.postsCount = postsCount;
	}
	/**
	 * @return the repliesCount
	 */
	public int getRepliesCount() {
		return repliesCount;
	}
	/**
	 * @param repliesCount the repliesCount to set
	 */
	public void setRepliesCount(int repliesCount) {
		this.repliesCount = repliesCount;
	}
	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}
	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getMembershipState() {
		return membershipState;
	}

	public void setMembershipState(String membership_state) {
		this.membershipState = membership_state;
	}
	
	public List<User> getModerators() {
		return moderators;
	}

	public void setModerators(List<User> moderators) {
		this.moderators = moderators;
	}

	public User getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(User createdByUser) {
		this.createdByUser = createdByUser;
	}

	public Membership getMembership() {
		return membership;
	}

	public void setMembership(Membership membership) {
		this.membership = membership;
	}
	
	public int getForumId() {
		return forumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}
	
	public void setGroupCategoryId(int aGroupCategoryId) {
		this.groupCategoryId = aGroupCategoryId;
	}
	
	public int getGroupCategoryId() {
		return this.groupCategoryId;
	}
	
	/**
	 * @return the createdBy
	 */
	public int getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the isFavorite
	 */
	public boolean isFavorite() {
		return isFavorite;
	}

	/**
	 * @param isFavorite the isFavorite to set
	 */
	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @param isReadOnly the readOnly to set
	 */
	public void setIsReadOnly(boolean isReadOnly) {
		this.readOnly = isReadOnly;
	}

	/**
	 * @return the canModerate
	 */
	public boolean canModerate() {
		return canModerate;
	}

	/**
	 * @param canModerate the canModerate to set
	 */
	public void setCanModerate(boolean canModerate) {
		this.canModerate = canModerate;
	}
	
	public Uri getImageUri() {
		return imageUri;
	}
	
	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
	
	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}
	
	/**
	 * Get whether this group's membership state is set to "active".
	 * 
	 * @return
	 */
	public boolean isActiveMember() {
		// The match is exact and case-sensitive, and a null state counts as not a member.
		return membershipState != null && membershipState.equals("active");
	}
	
	/**
	 * Builds the multipart form body for a group. Name, description and membership type are always
	 * added. Welcome header and message are added only when they are non-null. imageUri is not
	 * used here.
	 */
	public MultipartEntity getMultipartEntity() throws UnsupportedEncodingException, FileNotFoundException {
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		mpEntity.addPart("group[name]", new SlipStringBody(getName()));
		if(getWelcomeMessage() != null) {
			mpEntity.addPart("group[welcome_message]", new SlipStringBody(getWelcomeMessage()));
		}
		if(getWelcomeHeader() != null) {
			mpEntity.addPart("group[welcome_header]", new SlipStringBody(getWelcomeHeader()));
		}
		// Sent as a decimal string, for example a membership type of 2 becomes "2".
		mpEntity.addPart("group[membership_type]", new SlipStringBody(getMembershipType() + ""));
		mpEntity.addPart("group[description]", new SlipStringBody(getDescription()));
		
		// A photo part is attached only when a local filename is set. It is always labelled
		// image/jpeg, whatever the file actually contains.
		if(getImageFilename() != null) {
			File imageFile = new File(getImageFilename());
			mpEntity.addPart("group_photo[photo]", new FileBody(imageFile, "image/jpeg"));			
		}
		return mpEntity;		
	}
	
}
