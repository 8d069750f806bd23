package com.midevan.babybumpcore.activity.settings;

import android.os.Bundle;
import android.view.Window;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;

public class Disclaimer extends BabyBumpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before the content view is set, so this call has to
		// stay above setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer);
	}
}
