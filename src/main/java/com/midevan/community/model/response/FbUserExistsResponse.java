package com.midevan.community.model.response;

/**
 * Whether an account is already linked to a Facebook user id.
 */
public class FbUserExistsResponse {

	boolean exists;

	public boolean getExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}
}
