/*
 * Lets the user sign in to or out of Facebook through FacebookSdk3Utils. Each lifecycle callback,
 * plus onActivityResult, is forwarded to the helper after the superclass call. One image view acts
 * as a toggle: with a valid session a tap logs out, otherwise it starts authorization. The
 * listener's result decides between the logged-in and logged-out UI. The label text and image
 * always change together, so they describe the same state.
 */
package com.midevan.babybumpcore.activity.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.community.util.FacebookSdk3Utils;

public class Sharing extends BabyBumpBaseActivity {
	
	ImageView mFacebookLoginImageView;
	TextView mFacebookTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_sharing);
		setTitle(R.string.sharing);
		
		
		mFacebookLoginImageView = (ImageView)findViewById(R.id.facebookLogin);
		mFacebookTextView = (TextView)findViewById(R.id.facebookText);
        
		// Session validity is checked at tap time, not captured at creation, so the toggle follows
		// the current session.
		mFacebookLoginImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(FacebookSdk3Utils.isSessionValid()) {
                	logoutFacebook();
                } else {
                	loginFacebook();
                }
            }
        });
        
        
        // The initial label and image reflect the session state when the screen is created.
        if(FacebookSdk3Utils.isSessionValid()){
        	mFacebookTextView.setText(R.string.you_are_logged_into_facebook);
        	mFacebookLoginImageView.setImageResource(R.drawable.fb_logout);
        }else{
        	mFacebookTextView.setText(R.string.you_are_not_logged_into_facebook);
        	mFacebookLoginImageView.setImageResource(R.drawable.fb_login);
        }
        
        FacebookSdk3Utils.onCreate(this, savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Every result is passed to the helper, whatever its request code.
		FacebookSdk3Utils.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FacebookSdk3Utils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookSdk3Utils.onResume(this);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        FacebookSdk3Utils.onDestroy(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookSdk3Utils.onSaveInstanceState(this, outState);
	}
	
	public void logoutFacebook(){
		FacebookSdk3Utils.logout(this);
		// This text differs from the initial not-logged-in message, so the user sees that a logout
		// just happened.
		mFacebookTextView.setText(R.string.you_are_no_longer_logged_into_facebook);
		mFacebookLoginImageView.setImageResource(R.drawable.fb_login);
		Toast.makeText(Sharing.this, "Logged out", Toast.LENGTH_SHORT).show();	
	}

	public void onLoggedIntoFacebook(){
		mFacebookTextView.setText(R.string.you_are_logged_into_facebook);
		mFacebookLoginImageView.setImageResource(R.drawable.fb_logout);

		try {
			final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.logged_in)
				.setMessage(R.string.you_are_now_logged_into_facebook)
				.setPositiveButton(R.string.ok, null)
				.create();
			dialog.show();
		} catch (Exception e) {
			// The label and image were already updated above, so a failure to show the
			// confirmation dialog is only logged.
			Log.e("BaseActivity", e.getMessage(), e);
		}
	}
	
	public void loginFacebook() {
		FacebookSdk3Utils.authorize(this, R.string.welcome_authorize_facebook, new FacebookSdk3Utils.Listener() {
			@Override
			public void onComplete(String aJsonString) {
				// Only a string that parses as true (any case) counts as success. A null or any
				// other value runs logoutFacebook, which also calls logout on the helper and shows
				// the "Logged out" toast.
				if (aJsonString != null && Boolean.parseBoolean(aJsonString)) {
					onLoggedIntoFacebook();
				} else {
					logoutFacebook();
				}
			}
		});
	}
	
}
