package com.midevan.babybumpcore;

import android.os.Bundle;
import android.widget.ImageView;

import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.util.WeeklyInfoUtils;

/**
 * Shows one week's picture of a gallery: the body picture, the embryo picture, or the user's own
 * photo for that week (the default body photo while she has none). Started with the extras
 * "galleryType" and "weekNumber".
 */
public class PhotoGalleryActivity extends BabyBumpBaseActivity {
	public static final int BODY_GALLERY = 0;
	public static final int EMBRYO_GALLERY = 1;
	public static final int PERSONAL_GALLERY = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int galleryType = getIntent().getIntExtra("galleryType", BODY_GALLERY);
		int week = getIntent().getIntExtra("weekNumber", 3);

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (galleryType == BODY_GALLERY) {
			imageView.setImageResource(WeeklyInfoUtils.getBodyDrawableResourceId(week));
		} else if (galleryType == EMBRYO_GALLERY) {
			imageView.setImageResource(WeeklyInfoUtils.getEmbryoDrawableResourceId(week));
		} else {
			Photo photo = DBManager.getPhotoForWeek(this, week);
			if (photo != null) {
				imageView.setImageBitmap(photo.getBitmap(this));
			} else {
				imageView.setImageResource(R.drawable.noframe_default_body_photo);
			}
		}
		setContentView(imageView);
		setTitle(getString(R.string.week_num, week));
	}
}
