/*
 * Plays a video full screen from a URL passed as an intent extra, choosing the screen orientation
 * from a ratio extra. startActivity packs both extras, and onCreate reads them back, locks the
 * orientation, makes a VideoView with media controls the whole content view and starts playback at
 * once.
 */
package com.midevan.community.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.midevan.community.R;
import com.midevan.community.util.ViewUtils;

public class VideoPlayerActivity extends BaseActivity {
	public static final String INTENT_EXTRA_KEY__VIDEO_URL = "VideoUrl";
	public static final String INTENT_EXTRA_KEY__VIDEO_SCREEN_RATIO = "VideoRatio";

	protected String url;

	/**
	 * Stores the url and ratio under the two keys onCreate reads; the ratio is put as a float, so
	 * it must be read back with getFloatExtra.
	 */
	public static void startActivity(Context context, String url, float ratio) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(VideoPlayerActivity.INTENT_EXTRA_KEY__VIDEO_URL, url);
		intent.putExtra(VideoPlayerActivity.INTENT_EXTRA_KEY__VIDEO_SCREEN_RATIO, ratio);
		context.startActivity(intent);
	}

	public static void callVideoPlayerActivity(Context context) {
		String url = "http://videos.example/encoded_videos/4fa28eedacd840280a000002/original/3bfc18d19.mp4";
		// 1.5 is above 1.0, so onCreate requests landscape for this launch.
		float ratio = 1.5f;

		VideoPlayerActivity.startActivity(context, url, ratio);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing ratio defaults to 1.0, which is not above 1.0 and so gives portrait; a ratio
		// of exactly 1.0 also gives portrait.
		float ratio = getIntent().getFloatExtra(INTENT_EXTRA_KEY__VIDEO_SCREEN_RATIO, 1.0f);
		if (ratio > 1.0f) {
			// requrest landscape orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// requrest portrait orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String url = getIntent().getStringExtra(INTENT_EXTRA_KEY__VIDEO_URL);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The VideoView built in code is the entire content view, so no layout file is inflated
		// for this screen.
		VideoView videoHolder = new VideoView(this);
		MediaController mediaController = new MediaController(this);
		videoHolder.setMediaController(mediaController);
		setContentView(videoHolder);
		videoHolder.setVideoURI(Uri.parse(url));
		videoHolder.requestFocus();
		videoHolder.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}

}
