/*
 * Holds a community user's account data as filled from server JSON, together with nested profile
 * and friendship objects. fromJSONObject maps the flat fields through JsonBeanUtils, then unwraps
 * the doubly keyed user_profile and friendship objects and attaches them. When the profile has no
 * thumbnail, it copies the user's thumbnail into it. Account flags are a UserAccountFlags bitmask
 * whose getter never returns null, which UserAttributeUtils relies on when it reads and rewrites
 * the bits. Equality and hashing use only id.
 */
package com.midevan.community.model;

import com.midevan.community.util.JsonBeanUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User {	
	/**
	 * Holds MALE (1) or FEMALE (0); the int default of 0 equals FEMALE when no gender was mapped.
	 */
	int gender;
	public static final int MALE = 1;
	public static final int FEMALE = 0;
	int id;
	String username;
	String email;
	String password;
	String token;
    String twitterToken;
    String apnToken;    
    String timeZone;
    String userPhotoUrl;
    String userPhotoThumbnailUrl;
    boolean isVerified;
    boolean isBlocked;
    Date birthDate;
    Date createdAt;
    List<String> icons;
    UserProfile userProfile;
    Friendship friendship;
    boolean emailOptIn;

    // number of posts, replies and surveys by a user on the forum
    int numPosts;	 
    int numReplies;
    int numPolls;
    int numFriendships;    
	int usageCount;
    
    // number of unread messages inbox
    int unreadMessagesCount;
    
    // facebook id
    int fbUserId;

    /**
     * Nested objects arrive wrapped twice under the same key, as
     * {"user_profile":{"user_profile":{...}}} and {"friendship":{"friendship":{...}}}, so each is
     * unwrapped one level before conversion. If an outer key is present but its inner key is
     * missing, getJSONObject throws a JSONException out of this method.
     */
    public static User fromJSONObject(JSONObject aJSONObject) throws JSONException{
    	User aUser = (User)JsonBeanUtils.convertJSONObjectToBean(aJSONObject, User.class); 
    	
    	if(aJSONObject.has("user_profile")){
    		JSONObject uProfileJSONWithUserProfKey = aJSONObject.getJSONObject("user_profile");
    		UserProfile uProfile =  UserProfile.fromJSONObject(uProfileJSONWithUserProfKey.getJSONObject("user_profile"));
    		aUser.setUserProfile(uProfile);
    		//there is a case where the thumbnail is not set in user profile so we pick it up from the user
    		//it is a common thumbnail ..
    		if(uProfile != null && uProfile.getUserPhotoThumbnailUrl() == null && aUser.getUserPhotoThumbnailUrl() != null) {
    			uProfile.setUserPhotoThumbnailUrl(aUser.getUserPhotoThumbnailUrl());
    		}
        }
    	
    	// A missing friendship key leaves friendship null, and toString then omits it.
    	if(aJSONObject.has("friendship")){
    		JSONObject fShipJSONWithFriendshipKey = aJSONObject.getJSONObject("friendship");
    		Friendship fShip =  (Friendship)JsonBeanUtils.convertJSONObjectToBean(fShipJSONWithFriendshipKey.getJSONObject("friendship"), Friendship.class);
    		aUser.setFriendship(fShip);
    	}

    	return aUser;
    }

	@Override
    public boolean equals(Object obj) {
		// Users are equal when their ids match, whatever their other fields hold; this is
		// consistent with hashCode returning the id.
		return (obj instanceof User && ((User) obj).getId() == this.getId());
	}	
    
	@Override
    public int hashCode() {
		return this.getId();
    }
    
	public int getId() {
		return id;
	}

	public void setId(int pUserId) {
		this.id = pUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String pUsername) {
		this.username = pUsername;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String pEmail) {
		this.email = pEmail;
	}	
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String pPassword) {
		this.password = pPassword;
	}	

	public int getGender() {
		return gender;
	}
	
	public void setGender(int pGender) {
		this.gender = pGender;
	}	
	
	public String getToken() {
		return token;
	}

	public void setToken(String pToken) {
		this.token = pToken;
	}	
	
	public int getUsageCount() {
		return usageCount;
	}

	public void setUsageCount(int pUsageCount) {
		this.usageCount = pUsageCount;
	}
	
	public String getTwitterToken() {
		return twitterToken;
	}

	public void setTwitterToken(String pTwitterToken) {
		this.twitterToken = pTwitterToken;
	}
	
	public String getApnToken() {
		return apnToken;
	}

	public void setApnToken(String pApnToken) {
		this.apnToken = pApnToken;
	}
	
	public int getNumPosts() {
		return numPosts;
	}

	public void setNumPosts(int pNumPosts) {
		this.numPosts = pNumPosts;
	}	
	
	public int getNumReplies() {
		return numReplies;
	}

	public void setNumReplies(int pNumReplies) {
		this.numReplies = pNumReplies;
	}	
	
	public int getNumPolls() {
		return numPolls;
	}

	public void setNumPolls(int pNumPolls) {
		this.numPolls = pNumPolls;
	}

	public int getNumFriendships() {
		return numFriendships;
	}
	public void setNumFriendships(int pNumFriendships) {
		this.numFriendships = pNumFriendships;
	}	
	
	public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}
	public void setUnreadMessagesCount(int pUnreadMessagesCount) {
		this.unreadMessagesCount = pUnreadMessagesCount;
	}

	public int getFbUserId() {
		return fbUserId;
	}
	public void setFbUserId(int fbUserId) {
		this.fbUserId = fbUserId;
	}

    public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String pTimeZone) {
		this.timeZone = pTimeZone;
	}	
	
    public String getUserPhotoUrl() {
		return userPhotoUrl;
	}
	public void setUserPhotoUrl(String pUserPhotoUrl) {
		this.userPhotoUrl = pUserPhotoUrl;
	}
    
    public String getUserPhotoThumbnailUrl() {
		return userPhotoThumbnailUrl;
	}
	public void setUserPhotoThumbnailUrl(String pUserPhotoThumbnailUrl) {
		this.userPhotoThumbnailUrl = pUserPhotoThumbnailUrl;
	}	
    
    public boolean isVerified() {
		return isVerified;
	}
	public void setIsVerified(boolean pIsVerified) {
		this.isVerified = pIsVerified;
	}
	
    public boolean isBlocked() {
		return isBlocked;
	}
	public void setIsBlocked(boolean pIsBlocked) {
		this.isBlocked = pIsBlocked;
	}	
	
	public UserProfile getUserProfile() {
		return userProfile;
	}	
	public void setUserProfile(UserProfile pUserProfilel) {
		this.userProfile = pUserProfilel;
	}	
	
	public Friendship getFriendship() {
		return friendship;
	}	
	public void setFriendship(Friendship pFriendship) {
		this.friendship = pFriendship;
	}
	
    public Date getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
	
    public Date getCreatedAt() {
		return createdAt;
	}
    
	public void setCreatedAt(Date pCreatedAt) {
		this.createdAt = pCreatedAt;
	}
	
	public List<String> getIcons() {
		return icons;
	}
	public void setIcons(List<String> pIcons) {
		this.icons = pIcons;
	}
	
    public boolean isEmailOptIn() {
		return emailOptIn;
	}
	public void setEmailOptIn(boolean pEmailOptIn) {
		this.emailOptIn = pEmailOptIn;
	}
	
    public int getCoregLocation() {
		return coregLocation;
	}
	public void setCoregLocation(int pCoregLocation) {
		this.coregLocation = pCoregLocation;
	}

	public UserAccountFlags getAccountFlags() {
		// A null field is reported as UserAccount_Unregistered (value 0), so callers such as
		// UserAttributeUtils.isFlagSet can call integer() without checking for null.
		return (this.accountFlags != null) ? this.accountFlags : UserAccountFlags.UserAccount_Unregistered;
	}
	
	public void setAccountFlags(UserAccountFlags pAccountFlags) {
		this.accountFlags = pAccountFlags;
	}	
	
	public static final int ALT12_APPS = 15622;
	int coregLocation;	

    /**
     * Public, so it can be assigned directly. The getter's null fallback covers both a direct null
     * assignment and a user that was never given flags.
     */
    public UserAccountFlags accountFlags;
	
	@Override
    public String toString(){
        // Example: "User username:u1", followed by " user_profile:..." and " friendship:..." only
        // when those objects are present; the password and tokens are never included.
        String s = this.getClass().getSimpleName();
        s+= " username:" + this.getUsername();      
        if(this.getUserProfile()!= null){
        	s+=" user_profile:" + this.getUserProfile().toString();
        }
        
        if(this.getFriendship()!= null){
        	s+=" friendship:" + this.getFriendship().toString();
        }
        
        return s;
    }
}
