package com.midevan.community.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.midevan.community.os.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility class for saving and manipulating bitmaps.
 */
@SuppressWarnings("unused")
public class BitmapUtils {

    private final static String TAG = BitmapUtils.class.getSimpleName();

    private static BitmapUtils instance;

    /**
     * Singleton accessor
     */
    public static BitmapUtils getInstance() {
        if (instance == null) {
            instance = new BitmapUtils();
        }
        return instance;
    }


    /**
     * Runs the garbage collector and finalization several times to free
     * memory before a bitmap decode is retried.
     */
    public static void garbageCollect() {
        // Running finalization between two collections lets objects released by finalizers be
        // reclaimed by the second pass. These calls are only requests to the VM.
        System.gc();
        System.runFinalization();
        System.gc();
    }

    /**
     * Creates a mutable BitmapDrawable to allow for setting the color
     *
     * @param context    the current context
     * @param drawableId the id of the drawable to use
     */
    public static BitmapDrawable getMutableBitmapDrawable(Context context, int drawableId) {
        //get a bitmap of the actual img
        Bitmap immutableBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        //convert to mutable bitmap so a filter can be applied to it
        Bitmap mutableBitmap = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
        //free some memory
        immutableBitmap.recycle();
        //return a Drawable from the mutable bitmap
        return new BitmapDrawable(context.getResources(), mutableBitmap);
    }

    /**
     * Attempts to decode a bitmap with the FileInputStream naively,
     * if fails, will call the GC and try again. If fails, will
     * return null.
     *
     * @param aFilename
     * @return
     * @throws FileNotFoundException
     */
    public static Bitmap getBitmapFromFilename(String aFilename) throws FileNotFoundException {
        Bitmap bitmap = null;

        if (aFilename == null) {
            throw new FileNotFoundException("Filename=null");
        }

        // At most three decodes happen: the first, a second after a null result, and a third if
        // anything throws. A missing file is caught here too, so only a null name throws; every
        // other failure returns null.
        InputStream is = null;
        try {
            is = new FileInputStream(aFilename);
            bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (Throwable e) {
                // i'm good
            }

            //if bitmap created return
            if (bitmap != null) {
                return bitmap;
            }

            //otherwise, cleanup and use more aggressive approach
            garbageCollect();
            is = new FileInputStream(aFilename);
            bitmap = BitmapFactory.decodeStream(is);

            try {
                is.close();
            } catch (Throwable e) {
                // i'm good
            }

        } catch (Throwable e) {

            //cleanup and try once more
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable th) {
                    // i'm good
                }
            }
            garbageCollect();
            try {
                is = new FileInputStream(aFilename);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Throwable e2) {
                //give up
            }

        }

        return bitmap;

    }

    /**
     * Scales and regenerates a bitmap from a content uri. The width and height bound
     * the dimensions of the result and the aspect ratio is maintained.
     *
     * @param context  The context
     * @param uri      The uri of the image to retrieve
     * @param minWidth The width in pixels
     * @param height   The height in pixels
     * @return The scaled and normalized bitmap
     */
    public Bitmap getScaledBitmap(Context context, Uri uri, int minWidth, int height) {
        // The short form allows one retry after garbage collection.
        return getScaledBitmap(context, uri, minWidth, height, true);
    }

    public Bitmap getScaledBitmap(Context context, Uri uri, int minWidth,
                                  int height, boolean useSdCard) {

        Bitmap scaledBitmap = null;

        try {

            //Decode image size
            InputStream is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // In bounds-only mode the decoder returns null and fills just outWidth and outHeight,
            // so no pixel memory is used.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);

            //The bitmapfactory stream can only be used once
            try {
                is.close();
            } catch (Throwable th) {
                //Not a fatal exception
            }

            //Find the correct scale value.
            if (minWidth == 0) {
                // A zero bound means the image's own size on that side, which also prevents
                // division by zero below.
                minWidth = o.outWidth;
            }

            if (height == 0) {
                height = o.outHeight;
            }

            int widthScale = o.outWidth / minWidth;
            int heightScale = o.outHeight / height;
            // Integer division floors, and a factor of 0 (box larger than the image) is treated by
            // BitmapFactory like 1, so the full image is decoded.
            int scale = widthScale < heightScale ? widthScale : heightScale;

            //call the standard decoding routine WITH
            //the sample size.
            o.inSampleSize = scale;
            // The same options now carry the sample size into the real decode, so this flag has to
            // be cleared.
            o.inJustDecodeBounds = false;
            is = context.getContentResolver().openInputStream(uri);
            Bitmap photo = BitmapFactory
                    .decodeStream(is, null, o);
            try {
                is.close();
            } catch (Throwable th) {
                // Not a fatal exception
            }

            //if bitmap could not be created
            //then retry and only if we have not
            //already retried
            if (photo == null && useSdCard) {
                //free up some room to help out the
                //the BitmapFactory.
                garbageCollect();
                //retry but don't retry as we don't
                //want to get into an infinite loop
                scaledBitmap = getScaledBitmap(context, uri, minWidth, height, false);

            } else if (photo != null) {

                //set the bounds
                float w = photo.getWidth();
                float h = photo.getHeight();
                float ww = minWidth / (w);
                float wh = height / (h);
                // The smaller ratio keeps both sides inside the box, and the int casts truncate.
                // Example: 1500x1000 into 600x600 gives ratios 0.4 and 0.6, so 0.4 and 600x400. A
                // ratio above 1 enlarges.
                float finalRatio = wh < ww ? wh : ww;
                minWidth = (int) ((w) * finalRatio);
                height = (int) ((h) * finalRatio);

                //scale the bitmap to the correct size
                scaledBitmap = Bitmap.createScaledBitmap(photo,
                        minWidth, height, true);
                if (scaledBitmap != photo) {
                    photo.recycle();
                }
            }

        } catch (Throwable e) {
            // Throwable also catches OutOfMemoryError, so a failed large decode gets one retry
            // after collection.
            if (useSdCard) {
                //free up for another try
                garbageCollect();
                //retry but don't retry as we don't
                //want to get into an infinite loop
                scaledBitmap = getScaledBitmap(context, uri, minWidth, height, false);
            } else {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return scaledBitmap;
    }

    public static Bitmap getScaledBitmap(Context context,
                                         String systemFilename, View viewForWidthHeight
                                        ) throws IOException {

        float density = context.getResources().getDisplayMetrics().density;
        // The view size in pixels is divided by density and rounded half up. Example: a 720 px
        // view at density 2.0 gives 360.
        int minWidth = (int) ((viewForWidthHeight.getWidth() / density) + 0.5f);
        int height = (int) ((viewForWidthHeight.getHeight() / density) + 0.5f);
        return getScaledBitmap(context, systemFilename, minWidth, height);

    }

    public static Bitmap getScaledBitmap(Context context,
                                         String systemFilename, int minWidth, int height
                                        ) throws IOException {

        //Load the bitmap image so that we can resize it before we apply it
        if (systemFilename == null) {
            throw new FileNotFoundException("Filename=null");
        }

        //Decode image size
        InputStream isImage = new FileInputStream(systemFilename);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isImage, null, options);

        //The bitmapfactory stream can only be used once
        try {
            isImage.close();
        } catch (Throwable th) {
            //Not a fatal exception
        }

        //Find the correct scale value.
        if (0 == minWidth) {
            minWidth = options.outWidth;
        }

        if (0 == height) {
            height = options.outHeight;
        }

        int widthScale = options.outWidth / minWidth;
        int heightScale = options.outHeight / height;
        // The larger factor keeps both sides within the box, and nothing fits the result
        // afterwards, so it can come out smaller than requested. Example: 4000x3000 into 1000x1000
        // uses 4 and yields 1000x750.
        int scale = Math.max(widthScale, heightScale);

        //call the standard decoding routine WITH
        //the sample size.
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        isImage = new FileInputStream(systemFilename);
        Bitmap scaledBitmap = BitmapFactory
                .decodeStream(isImage, null, options);
        try {
            isImage.close();
        } catch (Throwable th) {
            // Not a fatal exception
        }
        return scaledBitmap;

    }

    public static Bitmap getScaledRotatedBitmap(Context context,
                                                String systemFilename, View viewForWidthHeight
                                               ) throws IOException {

        float density = context.getResources().getDisplayMetrics().density;
        int minWidth = (int) ((viewForWidthHeight.getWidth() / density) + 0.5f);
        int height = (int) ((viewForWidthHeight.getHeight() / density) + 0.5f);
        return getScaledRotatedBitmap(context, systemFilename, minWidth, height);

    }

    public static Bitmap getScaledRotatedBitmap(Context context,
                                                String systemFilename, int minWidth, int height
                                               ) throws IOException {

        Bitmap tmpBitmap1;
        Bitmap tmpBitmap2;

        if (isBitmapExifRotated90(systemFilename)) {
            // Width and height are swapped because the pixels are stored sideways; after the 90
            // degree turn the result matches the requested box.
            tmpBitmap1 = getScaledBitmap(context, systemFilename, height, minWidth);
            tmpBitmap2 = bitmapRotate(tmpBitmap1, 90);
        } else if (isBitmapExifRotated270(systemFilename)) {
            tmpBitmap1 = getScaledBitmap(context, systemFilename, height, minWidth);
            tmpBitmap2 = bitmapRotate(tmpBitmap1, 270);
        } else {
            return getScaledBitmap(context, systemFilename, minWidth, height);
        }

        // bitmapRotate returns its argument unchanged for 0 degrees or null, so recycle only when
        // a new bitmap came back.
        if (tmpBitmap1 != tmpBitmap2) {
            tmpBitmap1.recycle();
        }

        return tmpBitmap2;

    }

    /**
     * Tries to fit the screen width*height then if it fails, tries to fit 480*854.
     *
     * @param aContext        application context
     * @param aSystemFilename full path to image
     * @return
     * @throws IOException
     */
    public static Bitmap getBitmapFitToScreen(Context aContext, String aSystemFilename) throws IOException {

        Bitmap returnBitmap;
        DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
        // Any Throwable, including OutOfMemoryError, switches to the fixed 480x854 box; a failure
        // in that second call leaves the method.
        try {
            returnBitmap = getBitmapFit(aContext, aSystemFilename,
                    metrics.widthPixels,
                    metrics.heightPixels
                                       );
        } catch (Throwable e) {
            //recover form out of memory exception via using default
            garbageCollect();
            returnBitmap = getBitmapFit(aContext, aSystemFilename,
                    480,
                    854
                                       );
        }

        return returnBitmap;

    }

    /**
     * Scales and transforms a bitmap image to fit the specified width height
     * values keeping the original aspect ratio. The image is rotated according
     * to its Exif orientation.
     *
     * @param aContext        application context
     * @param aSystemFilename full path of image
     * @param aWidth          desired width of new image
     * @param aHeight         desired height of new image
     * @return scaled and oriented bitmap
     * @throws IOException If the image cannot be read properly
     */
    public static Bitmap getBitmapFit(Context aContext, String aSystemFilename, int aWidth, int aHeight) throws IOException {

        Bitmap checkTileBitmap;
        Bitmap tmpBitmap1;
        Bitmap tmpBitmap2;

        if (isBitmapExifRotated90(aSystemFilename)) {
            // Dimensions are swapped for the same reason: the stored image is turned relative to
            // how it is shown.
            tmpBitmap1 = getInstance().getSmallestScaledBitmap(aSystemFilename,
                    aHeight,
                    aWidth
                                                              );
            //tmpBitmap2 lanscape
            tmpBitmap2 = bitmapRotate(tmpBitmap1, 90);
        } else if (isBitmapExifRotated270(aSystemFilename)) {
            tmpBitmap1 = getInstance().getSmallestScaledBitmap(aSystemFilename,
                    aHeight,
                    aWidth
                                                              );
            //landscape
            tmpBitmap2 = bitmapRotate(tmpBitmap1, 270);
        } else {
            //otherwise there is no rotation needed so use "as is"
            return getInstance().getSmallestScaledBitmap(aSystemFilename,
                    aWidth,
                    aHeight
                                                        );
        }

        checkTileBitmap = tmpBitmap2;

        //check if a rotation occured if so the recycle the portrait mode
        if (tmpBitmap1 != tmpBitmap2) {
            tmpBitmap1.recycle();
        }

        return checkTileBitmap;

    }

    /**
     * Scales and regenerates a bitmap from an asset. The width and height bound
     * the dimensions of the result and the aspect ratio is maintained.
     *
     * @param am       The asset manager
     * @param assetUri The uri (relative to the assets) of the image to retrieve
     * @param minWidth The width in pixels
     * @param height   The height in pixels
     * @return The scaled and normalized bitmap
     */
    public Bitmap getScaledBitmapFromAsset(AssetManager am, String assetUri,
                                           int minWidth, int height) {
        // The short form allows one retry after garbage collection.
        return getScaledBitmapFromAsset(am, assetUri, minWidth, height, true);
    }

    /**
     * Scales an asset bitmap, retrying once after a garbage collection on failure
     *
     * @param am           asset manager
     * @param assetUri     uri of the asset being scaled
     * @param minWidth     width
     * @param height       height
     * @param useSdCard    if a retry after cleanup is allowed
     * @return bitmap
     */
    public Bitmap getScaledBitmapFromAsset(AssetManager am, String assetUri,
                                           int minWidth, int height, boolean useSdCard) {

        Bitmap scaledBitmap = null;

        try {

            //Decode image size
            InputStream is = am.open(assetUri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);

            //The bitmapfactory stream can only be used once
            try {
                is.close();
            } catch (Throwable th) {
                //Not a fatal exception
            }

            //Find the correct scale value.
            if (minWidth == 0) {
                minWidth = o.outWidth;
            }

            if (height == 0) {
                height = o.outHeight;
            }

            int widthScale = o.outWidth / minWidth;
            int heightScale = o.outHeight / height;
            int scale = widthScale < heightScale ? widthScale : heightScale;

            //call the standard decoding routine WITH
            //the sample size.
            o.inSampleSize = scale;
            o.inJustDecodeBounds = false;
            is = am.open(assetUri);
            Bitmap photo = BitmapFactory
                    .decodeStream(is, null, o);
            try {
                is.close();
            } catch (Throwable th) {
                // Not a fatal exception
            }

            //if bitmap could not be created
            //then retry and only if we have not
            //already retried
            if (photo == null && useSdCard) {
                //free up some room to help out the
                //the BitmapFactory.
                garbageCollect();
                //retry but don't retry as we don't
                //want to get into an infinite loop
                scaledBitmap = getScaledBitmapFromAsset(am, assetUri, minWidth, height, false);

            } else {

                // With the retry already used, a null decode makes this method return null.
                if (photo == null) {
                    //return null
                } else {
                    //set the bounds
                    float w = photo.getWidth();
                    float h = photo.getHeight();
                    float ww = minWidth / (w);
                    float wh = height / (h);
                    float finalRatio = wh < ww ? wh : ww;
                    minWidth = (int) ((w) * finalRatio);
                    height = (int) ((h) * finalRatio);

                    //scale the bitmap to the correct size
                    scaledBitmap = Bitmap.createScaledBitmap(photo,
                            minWidth, height, true);

                }

            }

        } catch (Exception e) {

            if (useSdCard) {
                //free up for another try
                garbageCollect();
                //retry but don't retry as we don't
                //want to get into an infinite loop
                scaledBitmap = getScaledBitmapFromAsset(am, assetUri, minWidth, height, false);
            } else {
                Log.e(TAG, "Unable to create scaled bitmap", e);
            }
        }

        return scaledBitmap;
    }

    public static Bitmap decodeAndScaleFile(File f, double scaledWidth, double scaledHeight) {
        try {

            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream is = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(is, null, o);
            } finally {
                IOUtils.closeQuietly(is);
            }

            //set a default scaleSize and get the maximum width and height
            int scaleSize = 1;
            // The smaller target side is compared with the larger image side, so the sample size
            // fits the longest edge into the shortest bound.
            double imageMaxSize = Math.min(scaledWidth, scaledHeight);

            //check to see if the image needs scaling
            if (o.outHeight > scaledHeight || o.outWidth > scaledWidth) {
                //if it does, use the nearest power of 2 as the sample size
                scaleSize = (int) Math.pow(2, (int) Math.round(Math.log(imageMaxSize / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scaleSize;

            is = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(is, null, o2);
            } finally {
                IOUtils.closeQuietly(is);
            }
        } catch (FileNotFoundException e) {
            //user shouldn't hit this point, but if we do it's not the end of the world
            return null;
        }
    }

    /**
     * Scales down a bitmap image to fit the specified width height
     * values keeping the original aspect ratio
     *
     * @param origFilename
     * @param minWidth
     * @param height
     * @return
     */
    public Bitmap getScaledBitmap(String origFilename, int minWidth,
                                  int height) {

        Bitmap scaledBitmap = null;

        try {
            //Decode image size
            InputStream is = new FileInputStream(origFilename);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);

            //The bitmapfactory stream can only be used once
            try {
                is.close();
            } catch (Throwable th) {
                //Tolerate failure to close as per javadocs
            }

            //Find the correct scale value.
            if (minWidth == 0) {
                minWidth = o.outWidth;
            }

            if (height == 0) {
                height = o.outHeight;
            }

            int widthScale = o.outWidth / minWidth;
            int heightScale = o.outHeight / height;
            // Taking the smaller factor keeps the decoded image at least as large as the box on
            // its tighter side. Example: 4000x3000 into 1000x1000 gives min(4, 3) = 3, and the
            // decoder works in powers of two, so 3 acts as 2.
            int scale = widthScale < heightScale ? widthScale : heightScale;

            //call the standard decoding routine WITH
            //the sample size.
            o.inSampleSize = scale;
            o.inJustDecodeBounds = false;
            is = new FileInputStream(origFilename);
            Bitmap photo = BitmapFactory.decodeStream(is, null, o);
            try {
                is.close();
            } catch (Throwable th) {
                //Tolerate failure to close as per javadocs
            }

            //Scale the image to fit the
            //the correct specified maximum width and height
            if (photo != null
                    && scale != 0) {
                scaledBitmap = getScaledBitmap(photo, minWidth, height);

                //Cleanup the full size photo
                if (scaledBitmap != photo) {
                    photo.recycle();
                    garbageCollect();
                }

            } else if (photo != null) {
                //No need to rescale so just return
                scaledBitmap = photo;
            } else {
                //just break it down simple
                is = new FileInputStream(origFilename);
                // Last resort: a plain full-size decode without options; an exception here is
                // logged and null is returned.
                scaledBitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to create scaled bitmap", e);
        }

        return scaledBitmap;

    }

    /**
     * Scales down a bitmap image to fit the specified width height
     * values keeping the original aspect ratio. MUST be the smallest dimension!!!
     *
     * @param origFilename
     * @param minWidth
     * @param height
     * @return
     */
    public Bitmap getSmallestScaledBitmap(String origFilename, int minWidth,
                                          int height) {

        Bitmap scaledBitmap = null;

        try {
            //Decode image size
            InputStream is = new FileInputStream(origFilename);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);

            //The bitmapfactory stream can only be used once
            try {
                is.close();
            } catch (Throwable th) {
                //Tolerate failure to close as per javadocs
            }

            //Find the correct scale value.
            if (minWidth == 0) {
                minWidth = o.outWidth;
            }

            if (height == 0) {
                height = o.outHeight;
            }

            int widthScale = o.outWidth / minWidth;
            int heightScale = o.outHeight / height;
            // Taking the larger of the two factors means neither decoded side exceeds the box, so
            // the fit below may enlarge rather than shrink. Example: 4000x3000 into 1000x1000
            // gives max(4, 3) = 4, decodes 1000x750, then fits at ratio min(1.0, 1.33) = 1.0.
            int scale = widthScale > heightScale ? widthScale : heightScale;

            //call the standard decoding routine WITH
            //the sample size.
            o.inSampleSize = scale;
            o.inJustDecodeBounds = false;
            is = new FileInputStream(origFilename);
            Bitmap photo = BitmapFactory.decodeStream(is, null, o);
            try {
                is.close();
            } catch (Throwable th) {
                //Tolerate failure to close as per javadocs
            }

            //Scale the image to fit the
            //the correct specified maximum width and height
            if (photo != null
                    && scale != 0) {
                scaledBitmap = getScaledBitmap(photo, minWidth, height);

                //Cleanup the full size photo
                if (scaledBitmap != photo) {
                    photo.recycle();
                    garbageCollect();
                }

            } else if (photo != null) {
                //No need to rescale so just return
                scaledBitmap = photo;
            } else {
                //just break it down simple
                is = new FileInputStream(origFilename);
                // Last resort: a plain full-size decode without options; an exception here is
                // logged and null is returned.
                scaledBitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to create scaled bitmap", e);
        }

        return scaledBitmap;

    }

    /**
     * Scales down a bitmap image to fit the specified width height
     * values keeping the original aspect ratio
     *
     * @param photo
     * @return
     */
    public static Bitmap getScaledBitmap(Bitmap photo, int minWidth,
                                         int height) {

        Bitmap scaledBitmap = null;

        try {
            //Scale the image to fit the
            //the correct specified maximum width and height
            //set the bounds
            float w = photo.getWidth();
            float h = photo.getHeight();
            float ww = minWidth / (w);
            float wh = height / (h);
            float finalRatio = wh < ww ? wh : ww;
            minWidth = (int) ((w) * finalRatio);
            height = (int) ((h) * finalRatio);

            //scale the bitmap to the correct size
            scaledBitmap = Bitmap.createScaledBitmap(photo,
                    minWidth, height, true);

        } catch (Exception e) {
            Log.e(TAG, "Unable to create scaled bitmap", e);
        }

        return scaledBitmap;

    }

    /**
     * Downloads a bitmap and scales it to fit the given display
     *
     * @param photoUrl The url of the photo
     * @param display The default display of the current device, use intance.getDefaultDisplay()
     * @param measuredFixedRatio The ratio to base measurement on
     * @return                      The bitmap
     * @throws java.io.IOException Unable to get the bitmap
     */
    public static Bitmap getDisplayFittedBitmap(String photoUrl, Display display,
                                                float measuredFixedRatio) throws IOException {

        Bitmap originalBitmap = getBitmap(photoUrl);

        //Get the dimensions of the display
        float ratio = getDisplayFittedRatio(originalBitmap,
                display,
                measuredFixedRatio
                                           );

        //adjust size of match image to fit the width of the screen
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        int uploadWidth = (int) (originalWidth * ratio);
        int uploadHeight = (int) (originalHeight * ratio);

        //create the new match bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
                uploadWidth,
                uploadHeight,
                false
                                                       );

        return scaledBitmap;
    }

    public static Bitmap joinImages(File face, File main) {
        Bitmap bmOverlay, bmp1, bmp2;
        bmp1 = BitmapFactory.decodeFile(face.getPath());
        bmp2 = BitmapFactory.decodeFile(main.getPath());

        if (bmp1 != null && bmp2 != null) {
            int height = bmp1.getHeight();
            if (height < bmp2.getHeight()) {
                height = bmp2.getHeight();
            }

            // The canvas is as wide as both images together and as tall as the taller one; the
            // area below the shorter image stays transparent.
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth()
                            + bmp2.getWidth(),
                    height,
                    Bitmap.Config.ARGB_8888
                                           );
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);

        } else {

            // If either decode fails, the face bitmap is returned alone, and that may itself be
            // null.
            bmOverlay = bmp1;

        }
        return bmOverlay;
    }

    /**
     * Helper method
     *
     * @param display          The default display of the current device, use intance.getDefaultDisplay()
     * @param originalBitmap   The original bitmap file to fit file
     * @param measuredFitRatio The ratio to base measurement
     * @return The proper ratio of the screen dim as a float
     */
    private static float getDisplayFittedRatio(Bitmap originalBitmap, Display display,
                                               float measuredFitRatio) {

        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        //adjust size of match image to fit the width of the screen
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        // The width ratio fills the screen width, and the height ratio allows only
        // measuredFitRatio of the screen height; the smaller wins. Example: screen 1080x1920,
        // image 2000x1000, ratio 0.5 gives min(0.54, 0.96) = 0.54, so 1080x540.
        float widthRatio = screenWidth / (float) originalWidth;
        float screenWeightRatio = (screenHeight * measuredFitRatio) / originalHeight;

        return Math.min(screenWeightRatio, widthRatio);
    }

    /**
     * Helper method that returns the bitmap downloaded from the server at full size
     *
     * @param   photoUrl            The url to get the photo from
     * @return                      The downloaded photo
     * @throws java.io.IOException Unable to download the photo
     */
    public static Bitmap getBitmap(String photoUrl) throws IOException {

        // The public form allows one retry after a null decode.
        return getBitmap(photoUrl, true);

    }

    /**
     * Retry loop in case of memory issues
     *
     * @param photoUrl
     * @param canRetry
     * @return
     * @throws IOException
     */
    private static Bitmap getBitmap(String photoUrl, boolean canRetry) throws IOException {

        Bitmap bitmap = null;

        URL url = new URL(photoUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        InputStream input = null;
        try {
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Throwable t) {
                // non lethal
            }
            connection.disconnect();
        }

        // A null decode gets exactly one retry after collection, and a second null raises
        // IOException. Connection and read errors throw straight away with no retry.
        if (bitmap == null) {
            if (!canRetry) {
                throw new IOException("BitmapFactory.decodeStream Error.class url=" + photoUrl);
            } else {
                //CallGarbageCollector and retry
                garbageCollect();
                bitmap = getBitmap(photoUrl, false);
            }

        }

        return bitmap;

    }

    /**
     * Returns true or false depending on if the bitmap image has to be rotated
     * using the Exif data first
     *
     * @param aSystemFilename
     * @return
     */
    public static boolean isBitmapExifRotated90(String aSystemFilename) throws IOException {
        // The Orientation value compared here is 6.
        return isBitmapExifRotated(aSystemFilename, 6);
    }

    public static boolean isBitmapExifRotated270(String aSystemFilename) throws IOException {
        // The Orientation value compared here is 8.
        return isBitmapExifRotated(aSystemFilename, 8);
    }

    /**
     * This is the sdk 5 specific method, that needs to be isolated
     *
     * @param aSystemFilename
     * @param aExifInterfaceOrientation
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static boolean isBitmapExifRotated(String aSystemFilename,
                                              int aExifInterfaceOrientation) throws IOException {
        boolean returnValue = false;

        // The class is loaded by reflection so this code still loads where it is missing. Any
        // failure, including a missing Orientation tag that yields null, ends as false.
        if (ViewUtils.getSdkInt() >= 5) {
            try {
                Class exifClass = Class.forName("android.media.ExifInterface");
                Constructor exifConstructor = exifClass.getConstructor(String.class);
                Object exifInstance = exifConstructor.newInstance(aSystemFilename);
                Method exifGetAttributeMethod = exifClass.getDeclaredMethod("getAttribute", String.class);
                if (exifGetAttributeMethod != null) {
                    String orientation = (String) exifGetAttributeMethod.invoke(exifInstance, "Orientation");
                    //compare with the requested orientation
                    returnValue = (orientation.equals("" + aExifInterfaceOrientation));
                }
            } catch (Exception e) {
            }
        }

        return returnValue;

    }

    /**
     * Rotates a bitmap around its center
     *
     * @param aSourcBitmap
     * @param aDegrees
     * @return
     */
    public static Bitmap bitmapRotate(Bitmap aSourcBitmap, int aDegrees) {
        Bitmap returnBitmap;

        // Returning the same instance for 0 degrees or null is what the recycle guards in the
        // callers rely on.
        if (aDegrees == 0 || aSourcBitmap == null) {
            return aSourcBitmap;
        }

        Matrix m = new Matrix();
        // Rotating around the centre and letting createBitmap compute the transformed bounds gives
        // an output of height x width for 90 or 270 degrees.
        m.setRotate(aDegrees, (float) aSourcBitmap.getWidth() / 2, (float) aSourcBitmap.getHeight() / 2);

        returnBitmap = Bitmap.createBitmap(aSourcBitmap, 0, 0, aSourcBitmap.getWidth(), aSourcBitmap.getHeight(), m, true);

        return returnBitmap;

    }

    /**
     * Convenience method that saves a bitmap as a file to the sdcard.
     */
    public static void writeSD(Bitmap aBitmap, String aPath, String aFilename) throws IOException {
        File path = null;

        // mkdir creates only the last path level and its result is ignored; if a parent is
        // missing, opening the stream below throws.
        path = new File(Environment.getExternalStorageDirectory(), aPath);

        if (!path.exists()) {
            path.mkdir();
        }

        File outFile = new File(path, aFilename);

        outFile.createNewFile();
        FileOutputStream outFOS = new FileOutputStream(outFile);

        // The extension, in any case, picks the format. Quality 100 applies to JPEG; PNG is
        // lossless and ignores it.
        if (aFilename.toLowerCase().endsWith(".png")) {
            aBitmap.compress(Bitmap.CompressFormat.PNG, 100, outFOS);
        } else {
            aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFOS);
        }

        outFOS.flush();
        outFOS.close();
    }

    /**
     * Saves a bitmap to a target path and filename
     *
     * @param aBitmap   bitmap
     * @param aFilename filename and path
     * @throws IOException error saving file
     */
    public static void writeBitmapToFile(Bitmap aBitmap, String aFilename) throws IOException {
        File out = new File(aFilename);
        FileOutputStream outFOS = new FileOutputStream(out);

        if (aFilename.toLowerCase().endsWith(".png")) {
            aBitmap.compress(Bitmap.CompressFormat.PNG, 100, outFOS);
        } else {
            aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFOS);
        }

        outFOS.flush();
        outFOS.close();
    }
}
