/*
 * Exercises the photo list, the photo detail and its editor, the weekly body page and the week
 * galleries. Each screen is built through Robolectric from the intent the previous screen
 * recorded. Tests that need a photo seed one through the bitmap utility and then set its week
 * number directly in the database. The database is closed after each test.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.util.BabyBumpBitmapUtils;
import com.midevan.babybumpcore.util.WeeklyInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/**
	 * Application context for database and intent calls, set before each test.
	 */
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeDatabase() {
		DBManager.closeDB(mContext);
	}

	/**
	 * Migrates the schema, then saves a 40 by 30 bitmap, relying on saveBitmap to insert a photo
	 * row. The first stored photo is then given the requested week and written back.
	 */
	private void addPhoto(int aWeek) {
		DBManager.initAndMigrateToLatestSchema(mContext, mContext.getAssets());
		BabyBumpBitmapUtils.getInstance().saveBitmap(mContext, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		Photo photo = DBManager.getPhotos(mContext).get(0);
		photo.setWeekNumber(aWeek);
		DBManager.updatePhoto(mContext, photo);
	}

	@Test
	public void myPhotosOpensAPhotosDetailAndItsEditor() {
		addPhoto(0);
		Photos photos = Robolectric.buildActivity(Photos.class).setup().get();
		((ViewGroup) ((ViewGroup) photos.findViewById(R.id.absolute)).getChildAt(0)).getChildAt(0).performClick();
		Intent detail = shadowOf(photos).getNextStartedActivity();
		assertEquals(PhotoDetail.class.getName(), detail.getComponent().getClassName());

		PhotoDetail photoDetail = Robolectric.buildActivity(PhotoDetail.class, detail).setup().get();
		// With one photo stored, the detail title reads "1 of 1".
		assertEquals("1 of 1", ((TextView) photoDetail.findViewById(R.id.title)).getText().toString());
		// Menu item id 2 opens the editor for the shown photo, whose database id travels in the
		// photoId extra.
		shadowOf(photoDetail).clickMenuItem(2);
		Intent edit = shadowOf(photoDetail).getNextStartedActivity();
		assertEquals(EditPhoto.class.getName(), edit.getComponent().getClassName());
		assertEquals(DBManager.getPhotos(mContext).get(0).getId(), edit.getIntExtra("photoId", 0));
		Spinner week = (Spinner) Robolectric.buildActivity(EditPhoto.class, edit).setup().get().findViewById(R.id.bodyWeek);
		// Lets the editor's posted work run. Week 0 still being stored shows that opening the
		// editor does not save the spinner's initial selection.
		ShadowLooper.idleMainLooper();
		assertEquals(0, DBManager.getPhotos(mContext).get(0).getWeekNumber());
		// A week chosen in the editor's spinner alone is saved: week 20 is position 18.
		week.setSelection(18);
		ShadowLooper.idleMainLooper();
		assertEquals(20, DBManager.getPhotos(mContext).get(0).getWeekNumber());
		// Deleting the photo leaves its detail screen for the photo list
		shadowOf(photoDetail).clickMenuItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, DBManager.getPhotos(mContext).size());
		assertTrue(photoDetail.isFinishing());
	}

	@Test
	public void aWeeksBodyPageShowsItsText() {
		BodyWeek body = Robolectric.buildActivity(BodyWeek.class, new Intent(mContext, BodyWeek.class).putExtra("week", 12)).setup().get();
		// Only checks that a complete HTML page for week 12 was loaded into the WebView, using its
		// closing body tag.
		assertTrue(shadowOf((WebView) body.findViewById(R.id.textwk)).getLastLoadDataWithBaseURL().data.contains("</body>"));
	}

	@Test
	public void eachGalleryShowsItsPictureForTheWeek() {
		addPhoto(12);

		// Gallery types 0 and 1 show the bundled body and embryo drawables for the week. Type 2
		// shows the user's photo for week 12, a bitmap with no resource id (-1). For week 13,
		// which has no photo, it shows the default body photo resource.
		assertEquals(WeeklyInfoUtils.getBodyDrawableResourceId(12), shadowOf(picture(0, 12).getDrawable()).getCreatedFromResId());
		assertEquals(WeeklyInfoUtils.getEmbryoDrawableResourceId(12), shadowOf(picture(1, 12).getDrawable()).getCreatedFromResId());
		assertEquals(-1, shadowOf(picture(2, 12).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.noframe_default_body_photo, shadowOf(picture(2, 13).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Builds a gallery for the given type and week and returns the first child of its content
	 * root, which the test expects to be the picture's ImageView.
	 */
	private ImageView picture(int aGalleryType, int aWeek) {
		Intent intent = new Intent(mContext, PhotoGalleryActivity.class).putExtra("galleryType", aGalleryType).putExtra("weekNumber", aWeek);
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
		return (ImageView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
	}
}
