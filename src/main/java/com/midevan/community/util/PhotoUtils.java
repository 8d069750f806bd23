/*
 * Lets an activity get a photo either through a dialog that offers the camera or the gallery, or
 * by calling a launcher for one of them directly. Every path starts another activity with
 * startActivityForResult, so the outcome arrives later in the calling activity's onActivityResult
 * under the request code used here. That code is PICK_PHOTO_ACTIVITY_RESULT for the gallery,
 * USE_CAMERA_ACTIVITY_RESULT for the camera, or a caller-supplied code for the public overloads.
 * Camera intents ask the capture app to write into the URI from Filename.getCaptureImageUri. When
 * a launch throws, the user sees an error alert instead of a crash.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import com.midevan.community.R;
import com.midevan.community.os.Log;

public class PhotoUtils {
	/**
	 * Request codes handed to startActivityForResult; the receiving onActivityResult must compare
	 * against these same constants to tell a gallery pick from a camera capture.
	 */
	public static final int PICK_PHOTO_ACTIVITY_RESULT = 3239;
	public static final int USE_CAMERA_ACTIVITY_RESULT = 6545;
	
	public static void showPhotoGalleryOptionsDialog(final Activity activity) {
		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Positions follow R.array.photo_options_list: 0 opens the camera and 1 the
				// gallery, so reordering that array swaps the actions; any other position does
				// nothing.
				switch (which) {
				case 0:
					doOpenCameraAction(activity);
					break;
				case 1:
					doPickPhotoAction(activity);
					break;
				default:
					break;
				}
			}
		};
		
		Utils.getAlertDialogBuilder(activity).setTitle(activity.getString(R.string.new_photo))
				.setItems(R.array.photo_options_list, dialogListener).create()
				.show();
	}

	/**
	 * Launches an intent that allows you to pick a photo from the gallery.
	 */
	private static void doPickPhotoAction(final Activity activity) {
		try {
			// ACTION_PICK on the external images content URI lets a gallery app return a chosen
			// image; if the start throws, the alert is shown and no result comes back to
			// onActivityResult.
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO_ACTIVITY_RESULT);
		} catch (Exception e) {
			ViewUtils.showAlert(activity, activity.getString(R.string.error),
					activity.getString(R.string.operation_not_supported_message));
		} catch (Throwable e) {
			ViewUtils.showAlert(activity, activity.getString(R.string.error),
					activity.getString(R.string.operation_not_supported_message));
		}
	}
	
	/**
	 * Launches an intent that allows you to pick a photo and return with the given result code.
	 * 
	 * @param aActivity
	 * @param aResultCode
	 */
	public static void doPickPhotoAction( Activity aActivity, int aResultCode ) {

		try {
			// Same launch as the private overload, but the result arrives under aResultCode, so a
			// caller that starts several picks can tell them apart.
			aActivity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), aResultCode);
		} catch (Exception e) {
			ViewUtils.showAlert(aActivity, aActivity.getString(R.string.error),
					aActivity.getString(R.string.operation_not_supported_message));
		} 
		catch (Throwable e) {
			ViewUtils.showAlert(aActivity, aActivity.getString(R.string.error),
					aActivity.getString(R.string.operation_not_supported_message));
		} 
	}

	/**
	 * Launches an intent that allows you to use the camera to take a new photo.
	 */
	private static void doOpenCameraAction(Activity activity) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to save the full image at this URI, so the result
			// Intent may carry no data and the caller reads the image from that URI instead.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Filename.getCaptureImageUri(activity));
			activity.startActivityForResult(intent, USE_CAMERA_ACTIVITY_RESULT);
		} catch (Throwable e) {
			// Any Throwable from building the URI or starting the activity is logged and turned
			// into the error alert.
			Log.e(PhotoUtils.class.getSimpleName(), "cannot open camera", e);
			ViewUtils.showAlert(activity, activity.getString(R.string.error),
					activity.getString(R.string.operation_not_supported_message));
		}
	}
	
	/**
	 * Launches the camera to take a new photo and returns with the given result code.
	 * 
	 * @param activity
	 * @param aResultCode
	 */
	public static void doOpenCameraAction( Activity activity, int aResultCode ) {
		
		try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Filename.getCaptureImageUri(activity));
			// Only the request code differs from the private camera launcher.
			activity.startActivityForResult(intent, aResultCode);
		} 
		catch (Throwable t) {
			Log.e(PhotoUtils.class.getSimpleName(), "cannot open camera", t);
			ViewUtils.showAlert(activity, activity.getString(R.string.error),
					activity.getString(R.string.operation_not_supported_message));
		}
	}

	/**
	 * Unlike the one-argument dialog, these actions go through doCamera and doGallery, which apply
	 * crop only when isCropping is true; on other devices crop is ignored.
	 */
	public static void showPhotoGalleryOptionsDialog(final Activity activity, final int crop) {
		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
                    case 0:
                        doCamera(activity, crop);
                        break;
                    case 1:
                        doGallery(activity, crop);
                        break;
                    default:
                        break;
				}
			}
		};
		
		Utils.getAlertDialogBuilder(activity).setTitle(activity.getString(R.string.new_photo))
				.setItems(R.array.photo_options_list, dialogListener).create()
				.show();
	}
    // Cropping is only requested on the Samsung GT-I9300.
    private static boolean isCropping() {
        // Both strings must match exactly, and equals is case-sensitive, so any other device gets
        // the intents without crop settings.
        return (Build.MODEL.equals("GT-I9300") && Build.MANUFACTURER.equals("samsung"));
    }
    private static void doCamera(final Activity activity, final int crop) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Filename.getCaptureImageUri(activity));

        if (isCropping()) {
            SystemServices.Photo.setCrop(intent, crop);
        }
        try {
            // Only the launch sits inside the try; a failure is logged and shown as the error
            // alert.
            activity.startActivityForResult(intent, USE_CAMERA_ACTIVITY_RESULT);
        } catch (Throwable t) {
            Log.e(PhotoUtils.class.getSimpleName(), "cannot open camera", t);
            ViewUtils.showAlert(activity, activity.getString(R.string.error),
                    activity.getString(R.string.operation_not_supported_message));
        }
    }
    private static void doGallery(final Activity activity, final int crop) {
        try {
            // Both branches report under PICK_PHOTO_ACTIVITY_RESULT, so onActivityResult cannot
            // tell a cropped pick from a plain one by request code.
            if (isCropping()) {
                Intent intent = SystemServices.Photo.fromGallery(crop);
                activity.startActivityForResult(intent, PhotoUtils.PICK_PHOTO_ACTIVITY_RESULT);
            } else {
                Intent intent = SystemServices.Photo.fromGallery();
                activity.startActivityForResult(intent, PhotoUtils.PICK_PHOTO_ACTIVITY_RESULT);
            }
        } catch (Throwable t) {
            ViewUtils.showAlert(activity, activity.getString(R.string.error),
                    activity.getString(R.string.operation_not_supported_message));
        }
    }
}
