/*
 * Plays one video in a full-screen VideoView with standard media controls, taking its address from
 * the "url" string extra of the launching intent. Playback starts as soon as the activity is
 * created.
 */
package com.midevan.babybumpcore.view;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;

public class VideoPlayerActivity extends BabyBumpBaseActivity {
	protected String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		String url = extras.getString("url");
		
	    getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
	    
		final VideoView videoHolder = new VideoView(this);
		
		videoHolder.setMediaController(new MediaController(this));
		setContentView(videoHolder);

		videoHolder.setVideoURI(Uri.parse(url));
		videoHolder.requestFocus();
		videoHolder.start();
		
	}
	
}
