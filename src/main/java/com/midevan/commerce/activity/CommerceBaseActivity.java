package com.midevan.commerce.activity;

import android.annotation.SuppressLint;
import android.widget.EditText;

import com.midevan.community.activity.BaseActivity;
import com.midevan.community.util.ViewUtils;

/**
 * Base for the store screens: the community base plus the title and text field helpers they
 * share.
 */
@SuppressLint("Registered")
public class CommerceBaseActivity extends BaseActivity {

	/**
	 * Subclasses find and fill their views here, after their content view is set, and call super
	 * first.
	 */
	protected void initViews() {
	}
	
	protected void setNavTitle(int aTitleResId) {
		setTitle(aTitleResId);
	}
	
	/**
	 * Shows the field's hint in italics while it is empty.
	 */
	protected void addTextChangedListener(EditText aEditText) {
		ViewUtils.addTextChangedListenerItalics(aEditText);
	}
}
