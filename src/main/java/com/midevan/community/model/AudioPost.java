/*
 * A Post subtype for recordings that gives its own JSON wrapper key and post type, and counts as
 * equal only to another AudioPost with the same id.
 */
package com.midevan.community.model;

/**
 * A post whose content is a recording, played from audio_url.
 */
public class AudioPost extends Post {

	private static final long serialVersionUID = 1L;
	public static final String JSON_KEY = "audio_post";

	String audioUrl;

	public AudioPost() {
	}

	@Override
	public String getJsonKeyName() {
		return AudioPost.JSON_KEY;
	}

	@Override
	public String getPostType() {
		return "AudioPost";
	}

	/**
	 * canEqual stops a PhotoPost with the same id from matching, and hashCode returns the id, so
	 * equal posts hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj != null && canEqual(obj) && ((AudioPost) obj).getId() == this.getId());
	}

	@Override
	public int hashCode() {
		return this.getId();
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof AudioPost);
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String aAudioUrl) {
		audioUrl = aAudioUrl;
	}
}
