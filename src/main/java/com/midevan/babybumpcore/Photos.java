/*
 * Builds a grid of photo thumbnails from the database inside an AbsoluteLayout. Each cell is
 * placed by hand, using density-scaled sizes and the screen width. The loaded list is kept in the
 * static tmps, which PhotoDetail reads by index. Tapping a thumbnail opens PhotoDetail, or in pick
 * mode assigns the photo to a week or stores it as the profile photo. The Add Photo menu opens a
 * dialog offering camera or gallery. onActivityResult saves the returned bitmap and calls ini
 * again to rebuild the grid.
 */
package com.midevan.babybumpcore;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybump.BaseActivity;
import com.midevan.babybump.lists.PopupListAdapter;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.activity.settings.Settings;
import com.midevan.babybumpcore.util.BabyBumpBitmapUtils;
import com.midevan.community.util.BitmapUtils;
import com.midevan.babybumpcore.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Photos extends BaseActivity {
	private static final int ADD_PHOTO=1;
	private static final int CAMERA_INTENT=3;
 
	
	/**
	 * Set in onCreate when the "pick" extra is non-zero. It switches what a thumbnail tap does.
	 */
	boolean justPick = false;

	float scale = 0;
	int startX = 0;
	int startY = 0;
	int width = 0;
	int height = 0;
	int space = 0;
	int i=0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.photos);
		int picker = getIntent().getIntExtra("pick", 0);
		if (picker != 0) justPick = true;
		scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds with +0.5. At density 1.5: startX 14, startY 5, width
		// 135, height 165, space 24.
		startX = (int) (9 * scale + 0.5f);
		startY = (int) (3 * scale + 0.5f);
		width = (int) (90 * scale + 0.5f);
		height = (int) (110 * scale + 0.5f);		
		space = (int) (16 * scale + 0.5f);
		ini();

		if (justPick) {
			TextView tv = (TextView) findViewById(R.id.title); 
			tv.setText("Pick photo");
		}

	}

	/**
	 * Shared with PhotoDetail, which indexes into it. It stays null until ini first runs and is
	 * replaced on every rebuild.
	 */
	static List<Photo> tmps = null;
	
	public void ini() {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int scrWidth = d.getWidth();
		
		// Column count: a 480 px wide screen with width 135 and space 24 gives 480/159 = 3
		// columns.
		int wCount = scrWidth / (width + space);

		AbsoluteLayout ll = (AbsoluteLayout) findViewById(R.id.absolute);
		
		// Clearing first keeps a rebuild after adding a photo from duplicating cells.
		ll.removeAllViews();

		tmps = DBManager.getPhotos(this);

		int rows = 0;

		if (tmps.size() > 0) {
			findViewById(R.id.ztext).setVisibility(View.INVISIBLE);
		}
		// The loop counter is the field i, not a local. The listener therefore captures the final
		// ps, and ps-1 equals this photo's index in tmps.
		for (i=0;i<tmps.size();i++) {
			final Photo template = tmps.get(i);	
			ImageView im = new ImageView(this);
			im.setImageBitmap(template.getThumbBitmap(this));
			final int ps = i + 1;

			im.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!justPick) {
						Intent i = new Intent(Photos.this ,PhotoDetail.class);
						i.putExtra("count", ps-1);
						startActivity(i);
					} else {
						// A non-zero "week" extra tags the photo with that week, saves it and
						// opens BodyWeek. Otherwise the file path goes into the
						// "profile_photo_path" preference and Main opens. This activity is not
						// finished in either case.
						int week = getIntent().getIntExtra("week", 0);
						if (week != 0) {
							template.setWeekNumber(week);
							DBManager.updatePhoto(Photos.this, template);
							Intent i = new Intent(Photos.this ,BodyWeek.class);
							i.putExtra("week", week);
							startActivity(i);
						} else {							
							Preferences.put(Photos.this, "profile_photo_path", template.getFilename());
							Intent i = new Intent(Photos.this, Main.class);
							startActivity(i);
						}
					}
				}
			});
			// With 3 columns at density 1.5, i=4 gives row 1, col 1, so x = 14 + 159 = 173 and y =
			// 5 + 189 = 194.
			int row = i/wCount;
			rows = row;
			int col = i%wCount;
			int x = startX + (width + space)*col;
			int y = startY + (height + space)*row;
			
			LinearLayout li = new LinearLayout(this);
			li.setOrientation(LinearLayout.VERTICAL);
			// The thumbnail is a width-by-width square. The date label sits below it, inside the
			// cell's remaining height.
			li.addView(im, new LinearLayout.LayoutParams(width, width));
			Date dat = new Date(template.getPhotoDate());
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
			TextView tv = new TextView(this);
			tv.setText(sdf.format(dat));
			tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.BLACK);
			li.addView(tv, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
			ll.addView(li, params);
		}
         
		// rows holds the last row's index. 5 photos in 3 columns give rows 1, so lh = 2*165 + 24 +
		// 5 = 359. With no photos one row's height is still reserved.
		int lh = (rows+1)*height + rows*space + startY; 
		ll.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, lh));
	}

	AlertDialog al = null;
	/**
	 * The dialog is kept in al so that the list's item click can dismiss it after starting an
	 * action.
	 */
	public void showAddPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		    ListView ll = new ListView(this);
		    ll.setCacheColorHint(0);
		    

			TextView tv = new TextView(this);
		    tv.setText("Add new image");
		    tv.setTextSize(22);
		    tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		    tv.setPadding(10, 3, 10, 5);
		    tv.setTextColor(Color.WHITE);
		    tv.setGravity(Gravity.CENTER_HORIZONTAL);
		    ll.addHeaderView(tv, null, false);
		    TextView tv1 = new TextView(this);
		    tv1.setBackgroundColor(Color.WHITE);
		    tv1.setTextSize(1);
		    ll.addHeaderView(tv1, null, false);

	    	PopupListAdapter adapter = new PopupListAdapter(this, 0, new ArrayList<String>());
	        adapter.add("Use Camera");
	        adapter.add("From Photo Gallery");
	        ll.setAdapter(adapter);
		    
		    // positions 0 and 1 are the two header views
		    ll.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Log.d("POSITION", " " + pos);
					// After the two headers, "Use Camera" sits at position 2 and "From Photo
					// Gallery" at position 3.
					if (pos == 2) doOpenCameraAction();
            	                        if (pos == 3) doPickPhotoAction();
					if (al != null) al.dismiss();
				}
			}); 
		    
	        alert.setView(ll);

		    alert.setNegativeButton("Cancel", null);
		    al = alert.show();
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled. Request 3239 is the gallery pick from
		// doPickPhotoAction.
		if (resultCode == RESULT_OK) {
	        
	        switch (requestCode) {
	            case 3239:
	                Uri selectedImageUri = data.getData();
	                if ( selectedImageUri != null ) {
        			DisplayMetrics metrics = new DisplayMetrics();
        			getWindowManager().getDefaultDisplay().getMetrics(metrics);
        			// The chosen image is scaled against the screen's pixel size before it is
        			// saved.
        			Bitmap photo = BitmapUtils.getInstance().getScaledBitmap(this, selectedImageUri, metrics.widthPixels, metrics.heightPixels);
        			Photo createdPhoto = BabyBumpBitmapUtils.getInstance().saveBitmap(this, photo);
        			if ( createdPhoto != null ) {
        				// The grid is rebuilt only when the save returned a photo.
        				ini();
        			}            			
	                }
	                break;
	            case CAMERA_INTENT: 
    			Bundle extras = data.getExtras(); 
    			if ( extras != null ) {
    				// Without an output target, the camera app returns its image as a Bitmap in
    				// the "data" extra.
    				Bitmap photo = (Bitmap) extras.getParcelable("data");
    				Photo createdPhoto = BabyBumpBitmapUtils.getInstance().saveBitmap(this, photo);
    				if ( createdPhoto != null ) {
        				ini();
        			}
    			}            			
                break;
	        }
		}
	}

	private void doPickPhotoAction() {
        try {
            // Launch picker to choose a photo
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 3239);
    	} catch (Exception e) {
            // Any failure to start the picker is logged and otherwise ignored.
            Log.e(getClass().getName(), "Could not pick image", e);
    	}
	}
	
	private void doOpenCameraAction() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(imageCaptureIntent, CAMERA_INTENT);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ADD_PHOTO, 0, "Add Photo").setIcon(android.R.drawable.ic_menu_camera);
		menu.add(0, 50, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	/**
	 * Returns false for every item. Id 50 matches the settings entry added in onCreateOptionsMenu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD_PHOTO:
			showAddPrompt();
			break;
		case 50:
			Intent settingsIntent = new Intent(this, Settings.class);
			startActivity(settingsIntent);
			break;
		}
		return false;
	}
}
