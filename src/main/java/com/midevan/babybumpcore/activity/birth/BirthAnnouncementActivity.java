package com.midevan.babybumpcore.activity.birth;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.community.util.ViewUtils;

/**
 * Birth announcement screen, shown without a title bar.
 */
public class BirthAnnouncementActivity extends BabyBumpBaseActivity {

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, and the base
        // activity's onCreate sets up the action bar, so this call has to stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        ViewUtils.setContentViewWithGCRetry(this, R.layout.birth_announcement);
        
        Button enterBirthDateButton = (Button) findViewById(R.id.birth_date_button);
        enterBirthDateButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
        
	}
}
