/*
 * Video variant of Post that carries the media URLs, the file name and a resolution string, and
 * converts from JSON through JsonBeanUtils. Equality is by id but limited to VideoPost through
 * canEqual. getScreenDimensions parses the resolution into width and height, and getSceenRatio
 * derives an aspect ratio from them.
 */
package com.midevan.community.model;

import android.util.Log;

import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPost extends Post {
	
	private static final long serialVersionUID = 1L;
    public static final String JSON_KEY = "video_post";
    private static final String TAG = "VideoPost";

	String videoUrl;
	String photoUrl;
	String thumbUrl;
	String videoFilename;
	String resolution;
	
    public VideoPost() {
    }

    public static VideoPost fromJSONObject(JSONObject aJSONObject) throws JSONException{
    	VideoPost videoPost = (VideoPost)JsonBeanUtils.convertJSONObjectToBean(aJSONObject, VideoPost.class);    	
    	return videoPost;
    }

	@Override
	public String getJsonKeyName(){
		// This is the same "video_post" key that Reply.fromJSONObjectWithPost checks first when
		// choosing VideoPost for a nested post.
		return VideoPost.JSON_KEY;
	}
    
    @Override
    public String getPostType(){
    	return "VideoPost";
    }
    
	@Override
    public boolean equals(Object obj) {
		// canEqual runs before the cast, so only another VideoPost with the same id compares
		// equal.
		return (obj != null && canEqual(obj) && ((VideoPost) obj).getId() == this.getId());
	}	
    
	@Override
    public int hashCode() {
		return this.getId();
    }

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof VideoPost);   
	}
	
	public String getVideoUrl(){
		return videoUrl;
	}
	public void setVideoUrl(String aVideoUrl){
		videoUrl = aVideoUrl;
	}

	public String getPhotoUrl(){
		return photoUrl;
	}
	public void setPhotoUrl(String aPhotoUrl){
		photoUrl = aPhotoUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String aThumbUrl) {
		this.thumbUrl = aThumbUrl;
	}

	public String getVideoFilename(){
		return videoFilename;
	}
	public void setVideoFilename(String aVideoFilename){
		videoFilename = aVideoFilename;
	}
	
	public String getResolution(){
		return resolution;
	}
	public void setResolution(String aResolution){
		resolution = aResolution;
	}
	
	/**
	 * Example: "1280x720" gives 1280/720 ≈ 1.778, while an unparseable resolution is logged and
	 * leaves 1.0. A height of 0 is not caught: float division yields Infinity, or NaN for "0x0".
	 */
	public float getSceenRatio(){
		float ratio = 1.0f;
		int[] dim = getScreenDimensions();
		if(dim == null){
			Log.e("VideoPost", "dimensions undefined");
		} else {
			ratio = (float)dim[0]/(float)dim[1];
		}
		return ratio;
	}
	
	// parses a "WIDTHxHEIGHT" resolution string, null if missing or malformed
	public int[] getScreenDimensions(){
		int[] dimensions = null;
		if(resolution == null || resolution.length() == 0){
			Log.e("VideoPost", "resolution field undefined");
		} else {
			// split("x") is case-sensitive and drops trailing empty parts, so "1280X720" and
			// "1280x" each give one part and return null, as does "1x2x3" with its three parts.
			String[] dim = resolution.split("x");
			if(dim.length != 2){
				Log.e("VideoPost", "resolution unknown format: " + resolution);
			} else {
				try{
					// parseInt accepts a leading sign, so "-4x3" parses to {-4, 3}.
					int width = Integer.parseInt(dim[0]);
					int height = Integer.parseInt(dim[1]);
					dimensions = new int[]{width, height};
				} catch(NumberFormatException e){
					Log.e("VideoPost", "resolution number format error: " + resolution);
				}
			}
		}
		return dimensions;
	}

}
