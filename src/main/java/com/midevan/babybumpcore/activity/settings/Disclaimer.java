package com.midevan.babybumpcore.activity.settings;

import android.os.Bundle;
import android.view.Window;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;

public class Disclaimer extends BabyBumpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, and the base
		// activity's onCreate sets up the action bar, so this call has to stay above it.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
	}
}
