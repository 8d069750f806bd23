package com.midevan.community.model;

/**
 * A full-screen page the server asks the app to show once at launch.
 */
public class InterstitialAd {

	int id;
	String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
