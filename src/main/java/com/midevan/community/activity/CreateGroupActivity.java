/*
 * Collects a new group's name, description, welcome header and message, membership type and
 * optional photo, then asks the server to create it. onCreate inflates the layout and registers
 * this activity as the click listener for every interactive view, so onClick dispatches by view
 * id. Description and welcome text are edited in ComposeMessageActivity, and photos come from a
 * camera or gallery dialog; all of these return through onActivityResult, which fills the text
 * views or stores a resized temporary photo in mGroupPhotoFilename and its preview in
 * mPhotoBitmap. Pressing create validates the fields, builds a Group and posts it in an
 * ApiAsyncTask. On success the activity finishes, returning the new group id.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Group;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.BitmapUtils;
import com.midevan.community.util.FileSystemUtils;
import com.midevan.community.util.Filename;
import com.midevan.community.util.PhotoUtils;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Implements both listener types so that one object handles every click and any dialog cancel it
 * is registered for.
 */
public class CreateGroupActivity extends BaseActivity 
		implements View.OnClickListener, DialogInterface.OnCancelListener {

	/* Constants */
	public static final int COMPOSE_MESSAGE__REQUEST_CODE__GROUP_DESCRIPTION = 1;
	/**
	 * These codes share one switch in onActivityResult with the photo codes 6545 and 3239, so a
	 * duplicate value there would fail to compile.
	 */
	public static final int COMPOSE_MESSAGE__REQUEST_CODE__WELCOME_MESSAGE = 2;
	
	/* Views */
	private EditText mEtGroupName;
	private EditText mEtWelcomeHeader;
	
	private TextView mTvGroupDescription;
	private TextView mTvWelcomeMessage;
	
	/**
	 * The three boxes behave as one radio group: onClick checks the tapped container's box and
	 * clears the other two.
	 */
	private CheckBox mCbPublic, mCbPrivate, mCbSecret;
	private ImageView mIvPhoto;
	
	/* Other */
	private String mGroupPhotoFilename;
	/**
	 * Preview bitmap shown in mIvPhoto and owned by this activity; updateGroupPhotoPreview
	 * recycles it when replacing it.
	 */
	private Bitmap mPhotoBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before the layout is inflated so the views pick it up.
		setTheme(Utils.getCurrentTheme(this));
		ViewUtils.setContentViewWithGCRetry(this, R.layout.community_create_group_activity);
		
		// References must be fetched first, because setListeners dereferences mTvGroupDescription,
		// mTvWelcomeMessage and mIvPhoto.
		fetchReferenceToViews();
		setListeners();
		setTitle(R.string.create_group);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, so the previous photo and texts stay as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 6545: /* photo captured with the camera */
	  			try {
  					/* We are fetching the image that has been captured by the user externally */
	  				String captureFilename = Filename.getCaptureImageFilename();
  					// The captured image is scaled to 128 by 128 bounds and rotated, then written
  					// to a separate file, so the capture file itself is left unchanged.
  					Bitmap photo = BitmapUtils.getScaledRotatedBitmap(this, captureFilename, 
							128,
							128);
					
					/* Once the photo is resized and rotated, save it to a temporary photo file */
					String rotatedFilename = Filename.getRotatedImageFilename();
					FileSystemUtils.saveBitmapToFile(photo, rotatedFilename);
					// The filename is stored only after the save succeeds, so a failure keeps the
					// earlier photo selected.
					mGroupPhotoFilename = rotatedFilename;
					updateGroupPhotoPreview(mGroupPhotoFilename);
	  			}
	  			catch (Throwable t) {
					// Catching Throwable also turns an out-of-memory error during decoding into an
					// error dialog instead of a crash.
					Utils.ThemeAlertDialog.showError(this, R.string.error_loading_image_description);
				}
				break;
			case 3239: /* photo picked from the gallery */
  				/* A photo has been selected from somewhere in the picture gallery */
	    		final Uri selectedImageUri = data.getData();

	    		// A result with no Uri is skipped silently.
	    		if (selectedImageUri != null) {
		    		try {
		    			// The inner try covers failures inside the callback; the outer catch
		    			// covers failures while resolving the Uri to a file name.
		    			FileSystemUtils.MediaStoreHelper.fetchFilenameAndPerform(this, selectedImageUri, new FileSystemUtils.MediaStoreHelper.OnFetchedFilename() {
							@Override
							public void onFetchedFilename(String imageFilename) {
								try {
									String sourceFilename = imageFilename;


										Bitmap photo = BitmapUtils.getScaledRotatedBitmap(CreateGroupActivity.this,
												sourceFilename,
												128,
												128);

									/* Once the photo is resized and rotated, save it to a temporary
									 * photo file
									 */
									String rotatedFilename = Filename.getRotatedImageFilename();
									FileSystemUtils.saveBitmapToFile(photo, rotatedFilename);
									mGroupPhotoFilename = rotatedFilename;
									updateGroupPhotoPreview(mGroupPhotoFilename);
					    		} 
				    			catch (Throwable t) {
									Utils.ThemeAlertDialog.showError(CreateGroupActivity.this, R.string.error_loading_image_description);
				    			}
				    		}
		    			});
		    		} 
	    			catch (Throwable t) {
	    				
						Utils.ThemeAlertDialog.showError(this, R.string.error_loading_image_description);
	    			}
		    	}
				break;
			case COMPOSE_MESSAGE__REQUEST_CODE__GROUP_DESCRIPTION:
				// ComposeMessageActivity returns the edited text under the "message" extra.
				mTvGroupDescription.setText(data.getStringExtra("message"));
				break;
			case COMPOSE_MESSAGE__REQUEST_CODE__WELCOME_MESSAGE:
				mTvWelcomeMessage.setText(data.getStringExtra("message"));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		mGroupPhotoFilename = null;
		super.onDestroy();
		// Runs after super.onDestroy to detach drawables from the whole view tree and release
		// their memory.
		ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_group_activity_actions, menu);
        
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		if (item.getItemId() == R.id.bn_info) {
			showCreateGroupInfoDialog();
			handled = true;
		}
		
		// Only items this screen does not handle are passed to the superclass.
		if (handled == false)
			handled = super.onOptionsItemSelected(item);
		
		return handled;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling finishes with RESULT_OK but no intent, so the caller receives no group id.
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_group_description) {
			// The current text is passed along so that editing resumes from it rather than
			// starting empty.
			ComposeMessageActivity.callComposeMessageActivityForResult(this, 
					getString(R.string.description), 
					mTvGroupDescription.getText().toString(), 
					COMPOSE_MESSAGE__REQUEST_CODE__GROUP_DESCRIPTION);
		} else if (v.getId() ==  R.id.tv_welcome_message) {
			ComposeMessageActivity.callComposeMessageActivityForResult(this, 
					getString(R.string.welcome_message), 
					mTvWelcomeMessage.getText().toString(), 
					COMPOSE_MESSAGE__REQUEST_CODE__WELCOME_MESSAGE);
		} else if (v.getId() == R.id.ll_public_type_container) {
			mCbPublic.setChecked(true);
			mCbPrivate.setChecked(false);
			mCbSecret.setChecked(false);
		} else if (v.getId() == R.id.ll_private_type_container) {
			mCbPublic.setChecked(false);
			mCbPrivate.setChecked(true);
			mCbSecret.setChecked(false);
		} else if (v.getId() == R.id.ll_secret_type_container) {
			mCbPublic.setChecked(false);
			mCbPrivate.setChecked(false);
			mCbSecret.setChecked(true);
		} else if (v.getId() == R.id.rl_photo  || 
					v.getId() == R.id.tv_photo ||
					v.getId() == R.id.iv_photo) {
			PhotoUtils.showPhotoGalleryOptionsDialog(this);
		} else if (v.getId() == R.id.bn_create_group) {
			// The keyboard is hidden first so it does not cover the error dialog or the progress
			// shown by the request.
			hideSoftInput();
			
			if (areFieldsValid()) {
				requestCreateGroupToServer();
			}
		}
	}
	
	private void fetchReferenceToViews() {
		mEtGroupName = (EditText) findViewById(R.id.et_group_name);
		mEtWelcomeHeader = (EditText)findViewById(R.id.et_header);
		mTvGroupDescription = (TextView) findViewById(R.id.tv_group_description);
		mTvWelcomeMessage = (TextView) findViewById(R.id.tv_welcome_message);
		mCbPublic = (CheckBox) findViewById(R.id.cb_public);
		mCbPrivate = (CheckBox) findViewById(R.id.cb_private);
		mCbSecret = (CheckBox) findViewById(R.id.cb_secret);
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
	}
	
	private void setListeners() {
		mTvGroupDescription.setOnClickListener(this);
		mTvWelcomeMessage.setOnClickListener(this);
		
		LinearLayout publicTypeContainer = (LinearLayout) findViewById(R.id.ll_public_type_container);
		publicTypeContainer.setOnClickListener(this);
		
		LinearLayout privateTypeContainer = (LinearLayout) findViewById(R.id.ll_private_type_container);
		privateTypeContainer.setOnClickListener(this);
		
		LinearLayout secretTypeContainer = (LinearLayout) findViewById(R.id.ll_secret_type_container);
		secretTypeContainer.setOnClickListener(this);
		
		RelativeLayout photoLayout = (RelativeLayout)findViewById(R.id.rl_photo);
		photoLayout.setOnClickListener(this);
		
		TextView photoText = (TextView)findViewById(R.id.tv_photo);
		photoText.setOnClickListener(this);
		
		mIvPhoto.setOnClickListener(this);

		Button createButton = (Button) findViewById(R.id.bn_create_group);
		createButton.setOnClickListener(this);
	}
	
	/**
	 * Reads the asset line by line, appending a newline to each line, so a two-line file gives
	 * "a\nb\n". Because info is assigned only after the loop finishes, an IOException returns an
	 * empty string rather than a partial text.
	 */
	private String readCreateGroupInfo() {
	    AssetManager assetManager = getAssets();
	    BufferedReader cgiBufferReader = null;
	    String info = "";
	    try {
	        cgiBufferReader = new BufferedReader(new InputStreamReader(assetManager.open("create_group_info")));
	        String tosLine;
	        StringBuilder tosStringBuilder = new StringBuilder();
	        while ((tosLine = cgiBufferReader.readLine()) != null) {
	            tosStringBuilder.append(tosLine).append('\n');
	        }
	        info = new String(tosStringBuilder);
	    } catch (IOException e) {
	    }
	    finally {
	        try {
	            // Errors while closing are ignored; the text has already been read at this point.
	            if (cgiBufferReader != null)
	            	cgiBufferReader.close();
	        } catch (Throwable e) {}
	    }
	    
	    return info;
	}
	
	private boolean areFieldsValid() {
		boolean retval;
		
		// Checks the untrimmed lengths; trimming happens later in requestCreateGroupToServer. The
		// welcome fields and the photo are optional.
		if (mEtGroupName.length() > 0 &&
				mTvGroupDescription.length() > 0) {
			retval = true;
		} else {
			showCreateGroupErrorDialog();
			retval = false;
		}
		
		return retval;
	}
	
	private void hideSoftInput() {
		View activeView = getCurrentFocus();
		
		if (activeView != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
		}
	}
	
	private void requestCreateGroupToServer() {
		final Group createGroup = new Group();
		
		createGroup.setName(mEtGroupName.getText().toString().trim());
		createGroup.setDescription(mTvGroupDescription.getText().toString().trim());
		createGroup.setWelcomeHeader(mEtWelcomeHeader.getText().toString().trim());
		createGroup.setWelcomeMessage(mTvWelcomeMessage.getText().toString().trim());
		/* 0 = public, 1 = private, 2 = secret */
		createGroup.setMembershipType(mCbPublic.isChecked() ? 
				0 : (mCbPrivate.isChecked() ?
						1 :
							2));
		// Null when no photo was chosen or loaded successfully.
		createGroup.setImageFilename(mGroupPhotoFilename);

		(new ApiAsyncTask(this, R.string.creating) {
			@Override
			protected ApiResponse doInBackground(Void... aParams) {
				return ApiProxy.RESTGroup.create(createGroup);
			}
			
			@Override
			protected void onPostSuccess(Object aObject) {
				handleCreateGroupResponse((Group)aObject);
			}
		}).execute();
	}
	
	private void handleCreateGroupResponse(Group aGroup) {
		AnalyticsUtils.logEvent("group_created");
		// Flags the groups list to reload so the new group appears there.
		CommunitySharedPreferences.setReloadMoreGroups(this, true);
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra(GroupInfoActivity.INTENT_EXTRAS_KEY__GROUPID, aGroup.getId());
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	private void showCreateGroupInfoDialog() {
		String info = readCreateGroupInfo();
		// replaceAll treats its arguments as regular expressions, so a dollar sign or backslash in
		// the application name would be read as a group reference or escape.
		info = info.replaceAll("Kidfolio", SlipConfig.getApplicationName());
		
		Utils.getAlertDialogBuilder(this)
				.setTitle(R.string.create_group_info)
				.setMessage(info)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}
	
	private void showCreateGroupErrorDialog() {
		Utils.getAlertDialogBuilder(this)
				.setTitle(R.string.cannot_create_group)
				.setMessage(R.string.cannot_create_group_description)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}
	
	/**
	 * IOException propagates to the callers, whose catch blocks show the image error dialog. A
	 * null filename leaves the preview unchanged.
	 */
	private void updateGroupPhotoPreview(String filename) throws IOException {
		if (filename != null) {
			// Only one preview bitmap is held; the previous one is recycled after it is replaced
			// to release its pixel memory.
			Bitmap previousBitmap = mPhotoBitmap;

			mPhotoBitmap = BitmapUtils.getScaledBitmap(this, 
					filename, mIvPhoto);
			mIvPhoto.setImageBitmap(mPhotoBitmap);
			// The old bitmap is recycled only after mIvPhoto shows the new one, so the view never
			// draws a recycled bitmap.
			if (previousBitmap != null)
				previousBitmap.recycle();
		}
	}
}
