/*
 * Hub screen for the birth section with three tappable entries: the image starts the video player
 * with a fixed remote address in the "url" extra, and the two buttons open BirthListActivity with
 * taskType 0 (birth plan) or 1 (newborn essentials). Back presses go through ViewUtils.warnOnBack,
 * which calls back into the normal back handling once the back is confirmed.
 */
package com.midevan.babybumpcore.activity.birth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.view.VideoPlayerActivity;
import com.midevan.community.util.ViewUtils;

public class BirthActivity extends BabyBumpBaseActivity {

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.birth);
        
        setTitle(R.string.birth);
        
        // Setup UI
        ImageView birthVideoButton = (ImageView) findViewById(R.id.birth_video_imageview);
        Button birthPlanButton = (Button) findViewById(R.id.birth_plan_button);
        Button newbornEssentialsButton = (Button) findViewById(R.id.newborn_essentials_button);

        birthVideoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Any exception while starting the player is logged instead of being thrown from
				// the click handler.
				try {
					Intent intent = new Intent(BirthActivity.this, VideoPlayerActivity.class);
					intent.putExtra("url", "http://media.example/video/vaginal_birth_video.m4v");
					BirthActivity.this.startActivity(intent);
				} catch (Exception e) {
					Log.e("BirthActivity", e.getMessage(), e);
				}
			}
		});
        
        birthPlanButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BirthActivity.this, BirthListActivity.class);
				// BirthListActivity titles itself "birth plan" for type 0 and "newborn essentials"
				// for any other value.
				intent.putExtra("taskType", 0);
				BirthActivity.this.startActivity(intent);
			}
		});
        
        newbornEssentialsButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BirthActivity.this, BirthListActivity.class);
				intent.putExtra("taskType", 1);
				BirthActivity.this.startActivity(intent);
			}
		});
        
	}
	
	@Override
	public void onBackPressed() {
		// This is treated as the home screen only when the flags equal exactly
		// FLAG_ACTIVITY_CLEAR_TOP; for example, CLEAR_TOP combined with NEW_TASK gives false.
		boolean isHomeActivity = getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP;
		ViewUtils.warnOnBack(isHomeActivity, this, new ViewUtils.ConfirmedBack() {
			@Override
			public void onConfirmedBack() {
				// The qualified super call reaches the inherited back behaviour from inside the
				// anonymous callback.
				BirthActivity.super.onBackPressed();
			}
		});
	}
}
