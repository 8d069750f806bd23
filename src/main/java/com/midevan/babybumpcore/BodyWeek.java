/*
 * Shows one week's page about the mother's body: an HTML description from assets, her name, the
 * week, its trimester and a personal photo for that week. Week selection, clamping to 3..41 and
 * previous/next navigation work as on the baby page, with each step starting a new instance and
 * finishing this one. Tapping the photo opens a four-option picker. Camera and gallery results
 * come back through onActivityResult, are saved against the current week, and the view is
 * refreshed from storage, while the default option removes the stored photo.
 */
package com.midevan.babybumpcore;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybump.BaseActivity;
import com.midevan.babybump.lists.PopupListAdapter;
import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.util.BabyBumpBitmapUtils;
import com.midevan.community.util.BitmapUtils;
import com.midevan.babybumpcore.util.FileUtils;
import com.midevan.babybumpcore.util.Preferences;

import java.util.ArrayList;

public class BodyWeek extends BaseActivity {

	/**
	 * The camera request, which onActivityResult matches. The gallery request 3239 is repeated
	 * literally.
	 */
	private static final int CAMERA_INTENT = 6545;
	
	WebView image = null;
	WebView text = null;
	ImageView userImage = null;
	/**
	 * Clamped in onCreate, then read by the listeners and by onActivityResult, which saves photos
	 * against it.
	 */
	int week = 3;
	/**
	 * Kept so a list tap can dismiss the dialog; the dialog's own Cancel button closes it without
	 * this field.
	 */
	AlertDialog al = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bodyweek);
		
		userImage = (ImageView) findViewById(R.id.bodyimg);
		
		// As on the baby page, the preference default is parsed before the extra is checked, so
		// the preference must hold an integer.
		week = getIntent().getIntExtra("week", Integer.parseInt(Preferences.get(BodyWeek.this, "week", "3")));
		if (week < 3)
			week = 3;
		if (week > 41)
			week = 41;

		text = (WebView) findViewById(R.id.textwk);
		text.setBackgroundColor(0);
		
		final String usernamee =  Preferences.get(BodyWeek.this, "mothersname");

		String bodyHtml = FileUtils.fileAssetAsString(BodyWeek.this, "body/body-week" + week + ".html");
		bodyHtml =  "<html><body id='weekHtml' style='background-color: transparent; color: #3C3538;'>"+ bodyHtml + "</body></html>";
		text.loadDataWithBaseURL(null, bodyHtml, "text/html", "utf-8", null);
		
		if (week == 3) {
			((Button) findViewById(R.id.down)).setBackgroundResource(R.drawable.colb_inactive);
		}
		if (week == 41) {
			((Button) findViewById(R.id.up)).setBackgroundResource(R.drawable.colb_inactive);
		}

		findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(BodyWeek.this, BodyWeek.class);
				i.putExtra("week", week - 1);
				startActivity(i);
				finish();
			}
		});
		findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(BodyWeek.this, BodyWeek.class);
				i.putExtra("week", week + 1);
				startActivity(i);
				finish();
			}
		});

		// Boundary buttons get a no-op listener, so navigation never leaves 3..41.
		if (week == 3) {
			((Button) findViewById(R.id.down)).setBackgroundResource(R.drawable.colb_inactive);
			findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
		if (week == 41) {
			((Button) findViewById(R.id.up)).setBackgroundResource(R.drawable.colb_inactive);
			findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Body: Week " + week);

		TextView username = (TextView) findViewById(R.id.username);
		TextView weeknr = (TextView) findViewById(R.id.weeknr);
		TextView trimester = (TextView) findViewById(R.id.trimester);

		username.setText(usernamee);
		weeknr.setText("Week " + week);
		// The trimester is chosen by threshold: up to week 12 is first, 13 to 27 is second, and 28
		// onward is third. For example, week 27 stays "2nd" and week 28 becomes "3rd".
		trimester.setText("1st Trimester");

		if (week > 12) {
			trimester.setText("2nd Trimester");
		}
		if (week > 27) {
			trimester.setText("3rd Trimester");
		}
		
		// With no stored photo, the layout's image stays in place.
		Bitmap bodyPhoto = DayWeekInfoActivity.getBodyPhoto(BodyWeek.this, week);
		if (bodyPhoto != null) {
			userImage.setImageBitmap(bodyPhoto);
		}
		
		userImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BodyWeek.this.showAddPrompt();
			}
		});
	}
	
	/**
	 * Builds the picker as a list inside an alert dialog, with a title and a one-pixel white rule
	 * as unselectable headers above the four options. The shown dialog is kept in al.
	 */
	public void showAddPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ListView ll = new ListView(this);
		ll.setCacheColorHint(0);

		TextView tv = new TextView(this);
		tv.setText("Pick photo");
		tv.setTextSize(22);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		tv.setPadding(10, 3, 10, 5);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addHeaderView(tv, null, false);

		TextView line = new TextView(this);
		line.setBackgroundColor(Color.WHITE);
		line.setTextSize(1);
		ll.addHeaderView(line, null, false);

		
		PopupListAdapter adapter = new PopupListAdapter(this, 0, new ArrayList<String>());
		adapter.add("Use Camera");
		adapter.add("From Phone Gallery");
		adapter.add("From BabyBump Gallery");
		adapter.add("Use Default Photo");

		ll.setAdapter(adapter);
		
		// Positions are offset by the two header views
		ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Log.d("POSITION", " " + pos);

				if (pos == 2) {
					doOpenCameraAction();
				}

				if (pos == 3) {
					doPickPhotoAction();
				}

				// Hands picking to the in-app gallery, passing pick=1 and the week, and finishes
				// this screen; since startActivity is used, no result comes back to
				// onActivityResult.
				if (pos == 4) {
					Intent i = new Intent(BodyWeek.this, Photos.class);
					i.putExtra("pick", 1);
					i.putExtra("week", week);
					startActivity(i);
					finish();
				}
				// Clears the week's stored photo and shows the bundled default body image in its
				// place.
				if (pos == 5) {
					DBManager.removePhotoFromBodyWeek(BodyWeek.this, week);
					// Posting to the view queues the update on the UI thread after the current
					// click handling finishes.
					userImage.post(new Runnable() {
						
						@Override
						public void run() {
							userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_body_photo));
						}
					});
				}
				// Runs after every item choice, so the dialog closes even when option 4 has
				// already finished the activity.
				if (al != null) {
					al.dismiss();	
				}
			}
		});
		
		alert.setView(ll);
		
		alert.setNegativeButton("Cancel", null);		
		al = alert.show();
	}
	
	private void doPickPhotoAction() {
		try {
			// The pick offers images from the shared media store. If no app handles the intent, the
			// error is logged and nothing happens.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3239);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Could not pick image", e);
		}
	}
	
	private void doOpenCameraAction() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE); 
		startActivityForResult(imageCaptureIntent, CAMERA_INTENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed requests are ignored, leaving the current photo as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3239: {
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// The screen's pixel width and height are passed to the scaler as the target
					// dimensions.
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);

					Bitmap photo = BitmapUtils.getInstance().getScaledBitmap(
							BodyWeek.this, selectedImageUri, metrics.widthPixels,
							metrics.heightPixels);
					Photo createdPhoto = BabyBumpBitmapUtils.getInstance().saveBitmap(
							BodyWeek.this, photo, week);

					// On a successful save, the image is reloaded from storage rather than using the
					// bitmap in hand, so the display matches what was stored.
					if (createdPhoto != null) {
						userImage.post(new Runnable() {
							@Override
							public void run() {
								userImage
										.setImageBitmap(DayWeekInfoActivity.getBodyPhoto(
												BodyWeek.this, week));
							}
						});
					}
				}
				break;
			}
			case CAMERA_INTENT: {
				// When no output location is given, the camera returns its shot as a small bitmap
				// in the "data" extra.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap) extras.getParcelable("data");
					Photo createdPhoto = BabyBumpBitmapUtils.getInstance().saveBitmap(
							BodyWeek.this, photo, week);

					if (createdPhoto != null) {
						userImage.post(new Runnable() {
							@Override
							public void run() {
								userImage
										.setImageBitmap(DayWeekInfoActivity.getBodyPhoto(
												BodyWeek.this, week));
							}
						});
					}
				}
				break;
			}
			}
		}
	}
}
