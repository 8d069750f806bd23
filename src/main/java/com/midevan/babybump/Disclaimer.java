/*
 * Displays the disclaimer layout in a window without a title bar.
 */
package com.midevan.babybump;

import android.os.Bundle;
import android.view.Window;

public class Disclaimer extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer);
	}
}
