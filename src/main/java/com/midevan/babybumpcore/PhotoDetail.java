/*
 * Shows one photo from the static list Photos.tmps, which the grid screen filled; the "count"
 * extra picks the photo by its index. The up and down buttons restart this activity at the next or
 * previous index, wrapping at both ends, and finish the current one. The options menu offers four
 * actions: delete after a confirm dialog and return to the grid, edit in EditPhoto for a result,
 * share through a chooser, or open settings. When EditPhoto returns, onActivityResult reloads the
 * photo from the database by id and refreshes the caption and the date line.
 */
package com.midevan.babybumpcore;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.babybump.BaseActivity;
import com.midevan.babybumpcore.activity.settings.Settings;
import com.midevan.babybumpcore.model.Photo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoDetail extends BaseActivity {
	
	
	TextView title = null;
	ImageView mainImage = null;
	Photo p = null;
	TextView caption = null;
	Button up = null;
	Button down = null;

	private static final int DELETE_PHOTO=1;
	private static final int EDIT_PHOTO_DETAILS=2;
	private static final int SHARE_PHOTO=3;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.photodetail);

		title = (TextView)findViewById(R.id.title);
		mainImage = (ImageView)findViewById(R.id.mainImage);

		caption = (TextView)findViewById(R.id.caption);
		up  = (Button) findViewById(R.id.up);
		down = (Button) findViewById(R.id.down);

		// "count" is a 0-based index into Photos.tmps and defaults to 0; the title shows it
		// 1-based, so index 2 of 5 photos reads "3 of 5". Photos.tmps has to be filled and hold
		// this index before this line runs.
		final int count = getIntent().getIntExtra("count", 0);
		title.setText("" + (count+1)  + " of " + Photos.tmps.size());
		
		p = Photos.tmps.get(count);
		mainImage.setImageBitmap(p.getBitmap(this));
		up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps forward: with 5 photos, index 4 becomes 5, which is above 4, so it goes
				// back to 0.
				int _count = count + 1;
				if (_count > Photos.tmps.size()-1) _count = 0;
				Intent i = new Intent(PhotoDetail.this, PhotoDetail.class);
				i.putExtra("count", _count);
				startActivity(i);
				// Finishing the current screen means paging through photos does not stack up
				// detail screens behind each other.
				finish();
			}
		});

		down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps backward: index 0 becomes -1, so it goes to size-1, which is 4 with 5
				// photos.
				int _count = count - 1;
				if (_count < 0) _count = Photos.tmps.size() - 1;
				Intent i = new Intent(PhotoDetail.this, PhotoDetail.class);
				i.putExtra("count", _count);
				startActivity(i);
				finish();
			}
		});

		title.setText("" + (count+1)  + " of " + Photos.tmps.size());
		// A caption stored as the literal text "null" is shown as empty.
		caption.setText("null".equals(p.getCaption()) ? "" : p.getCaption());
		
		// The stored photo date is used as epoch milliseconds.
		Date dat = new Date(p.getPhotoDate());
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		TextView tv = (TextView)findViewById(R.id.bottomText);
        // Week numbers of 2 or below are left off. Week 3 prints the date followed by " - Week 3".
        if (p.getWeekNumber() > 2) {
        	tv.setText(sdf.format(dat) + " - Week " + p.getWeekNumber());
        } else {
        	tv.setText(sdf.format(dat));
        }
	}


	protected void deletePhoto() {
		new AlertDialog.Builder(this)
		.setTitle("Please confirm")
		.setMessage("Are you sure you want to delete this photo?")
		.setPositiveButton("Yes", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				// The list screen rebuilds its grid from the database on create, so the deleted
				// photo drops out there; this screen is then finished.
				DBManager.deletePhoto(PhotoDetail.this, p); 
				Intent i = new Intent(PhotoDetail.this ,Photos.class);
				startActivity(i);
				finish();
			}
		})
		.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
			}       
		})   
			.create()
			.show();
	}
	
	/**
	 * Sends the photo's file as a JPEG stream through a chooser. If no app can take it, the
	 * exception is only printed and the user sees nothing.
	 */
	protected void sharePhoto(Photo photo) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		File f = new File(photo.getFilename());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+f.getAbsolutePath()));
		try {
		    startActivity(Intent.createChooser(intent, "Share picture via"));
		} catch (ActivityNotFoundException ex) {
		    ex.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int req, int res, Intent body)  {
		// This runs for any request and result code, cancel included. It re-reads the photo by id
		// so that changes saved in EditPhoto appear without rebuilding the screen.
		p = DBManager.getPhotoById(this, p.getId());
		Date dat = new Date(p.getPhotoDate());
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		TextView tv = (TextView)findViewById(R.id.bottomText);
        if (p.getWeekNumber() > 2) {
        	tv.setText(sdf.format(dat) + " - Week " + p.getWeekNumber());
        } else {
        	tv.setText(sdf.format(dat));
        }
		caption.setText("null".equals(p.getCaption()) ? "" : p.getCaption());
	}
	
	/**
	 * Item ids 1 to 3 map to the constants above, and 50 is the settings entry.
	 * onOptionsItemSelected dispatches on these same ids.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, DELETE_PHOTO, 0, "Delete Photo").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, EDIT_PHOTO_DETAILS, 0, "Edit Photo Details").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, SHARE_PHOTO, 0, "Share Photo").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 50, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_PHOTO:
			deletePhoto();
			break;
		case EDIT_PHOTO_DETAILS:
			Intent i = new Intent(this ,EditPhoto.class);
			i.putExtra("photoId", this.p.getId());
			// onActivityResult does not check request code 77. It refreshes after any returning
			// activity.
			startActivityForResult(i, 77);			
			break;
		case SHARE_PHOTO:
			sharePhoto(p);
			break;
		case 50:
			Intent settingsIntent = new Intent(this, Settings.class);
			startActivity(settingsIntent);
			break;
		}
		// Returns false for every item, handled or not.
		return false;
	}
}
