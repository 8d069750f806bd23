/*
 * Keeps a cache of image files in the app's cache directory and copies image data between content
 * URIs, URLs, streams and files. Cache names come from a URL's path, optionally with a view's
 * width and height added. touchFile marks a file as recently used, and limitCacheDirSize deletes
 * files starting from the oldest modification time until the cache is at most 20 MB.
 * MediaStoreHelper turns a picked image Uri into a local path: a file Uri gives its path directly,
 * and a content Uri gives its data column. If that column holds an http value, the image is
 * downloaded in the background and reported later through a callback; otherwise the stream is
 * copied to external storage.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * A convenience class to deal with the filesystem for the offline cache of images.
 *
 */
public class FileSystemUtils {

	private static final String TAG = "FileSystemUtils";
	/**
	 * 1024*1024*20 = 20,971,520 bytes, the total that limitCacheDirSize trims the cache directory
	 * down to.
	 */
	private static final int MAX_CACHE_DIR_SIZE = 1024*1024*20; // 20 MB

	public static String getCommunityCacheDirPath(Context context) {
		// Concatenating with "" turns the File into its path string, and getCommunityCacheDir
		// wraps that string back into a File.
		return "" + context.getCacheDir();
	}

	public static File getCommunityCacheDir(Context context) {
		return new File(getCommunityCacheDirPath(context));
	}
	
	/**
	 * The format is chosen by substring and not by extension: any path containing "jpg" or "jpeg"
	 * in any case gets JPEG at quality 100, and every other path gets PNG. Failures are only
	 * logged, so the caller gets no signal.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String saveto){
	    try {
	    	FileOutputStream out = new FileOutputStream(saveto); 

	    	if (saveto.toLowerCase().contains("jpg") || saveto.toLowerCase().contains("jpeg")) {
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    	} else {
	    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	    	}
	    	out.flush();
	    	out.close();

	    } catch (Exception e) {
	       Log.e(TAG, e.getMessage(), e);
	    }
	}		

	public static String filenameFromURLAndView(String url, View view) {
		String filename = null;
		if (url != null) {
			try {
				URL location = new URL(url);
				filename = location.getPath();
				filename = filename.substring(filename.lastIndexOf('/')+1);
				filename = filename+"_"+view.getWidth()+"_"+view.getHeight();
			} catch (Exception ex) { 
				Log.e("Kidfolio", ex.toString());
			}
		}
		return filename;
	}
	
	public static String filenameFromURL(String url) {
		String filename = null;
		if (url != null) {
			try {
				URL location = new URL(url);
				filename = location.getPath();
				filename = filename.replace('/', '_');
			} catch (Exception ex) { 
				Log.e("Kidfolio", ex.toString());
			}
		}
		return filename;
	}

	/**
	 * Same suffix as filenameFromURLAndView; width and height are 0 until the view has been laid
	 * out.
	 */
	public static String filenameWithDimensions(String filename, View view) {
		return filename+"_"+view.getWidth()+"_"+view.getHeight();
	}

	public static boolean isFileInCacheDir(Context context, String filename) {
		File file = new File( getCommunityCacheDir(context), filename );
		return file.exists();
	}
	
	public static File getFileInCacheDir(Context context, String filename) {
		return new File( getCommunityCacheDir(context), filename );
	}

	/**
	 * Setting the modification time to now makes limitCacheDirSize treat the file as the newest.
	 * The method returns false if the file is missing or the time can't be set.
	 */
	public static boolean touchFile(String filename) {
		File file = new File(filename);
		return file.setLastModified(System.currentTimeMillis());
	}
	
	/**
	 * For example, a 22 MB cache whose oldest entry is 3 MB drops to 19 MB after one pass. Any
	 * exception is logged and swallowed, so callers never see a failure.
	 */
	public static void limitCacheDirSize(Context context) {
		try {
			File cacheDir = getCommunityCacheDir(context);
			long foldersize = getFolderSize(cacheDir);
			
			// delete the least recently modified files until the cache fits
			while ( foldersize > MAX_CACHE_DIR_SIZE ) {
				// The directory is listed again on each pass because the previous pass deleted an
				// entry.
				File[] fileList = cacheDir.listFiles();
				Arrays.sort(fileList, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
				// deleteQuietly also removes a directory recursively. Stopping when it fails keeps
				// the loop from retrying the same undeletable oldest entry forever.
				if (!FileUtils.deleteQuietly(fileList[0])) break;
				foldersize = getFolderSize(cacheDir);
			}	
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage(), t);
		}
	}
	
	/**
	 * Only top-level entries are deleted; File.delete fails on a non-empty directory, so such a
	 * directory stays.
	 */
	public static void clearCache(Context context) {
		File cacheDir = getCommunityCacheDir(context);
		File[] fileList = cacheDir.listFiles();
		for (int i=0; i<fileList.length; i++) {
			fileList[i].delete();
		}
	}

	/**
	 * Recursively sums file lengths. A path that is not a directory, including a plain file,
	 * counts as 0.
	 */
	public static long getFolderSize(File folder){
		long foldersize = 0;
		if (folder.isDirectory()) {
			File[] filelist = folder.listFiles();
			int filecount = filelist.length;
			for (int i = 0; i < filecount; i++){
				if (filelist[i].isDirectory()){
					foldersize += getFolderSize(filelist[i]);
				} else {
					foldersize += filelist[i].length();
				}
			}	
		}
		return foldersize;
	}

	public static boolean delete(String filename) {
		File file = new File(filename);
		return file.delete();
	}

	/**
	 * Class to manage the MediaStore
	 */
	
	public static class MediaStoreHelper { 
		
		/**
		 * Reads the DATA column of every external thumbnail row and returns the paths in cursor
		 * order. The cursor is closed even if reading fails.
		 */
		public static List<String> getThumbnails(Activity aActivity) {
			List<String> zList = new ArrayList<String>();
			String[] projection = new String[] { MediaStore.Images.Media.DATA };
			Cursor zCursor = aActivity.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
					projection, 
					null, 
					null, 
					null);
			try {
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop is
				// skipped and the list is empty.
				zCursor.moveToFirst();
				while ((zCursor.isAfterLast() == false)) {
					String zData = zCursor.getString(zCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					zList.add(zData);
					zCursor.moveToNext();
				}
			} finally {
				zCursor.close();
			}
			return zList;
		}
		
		public interface OnFetchedFilename {
			void onFetchedFilename( String aFilename ) ;
		}

		public static void fetchFilenameAndPerform( 
				Activity aActivity, 
				Uri aUri, 
				OnFetchedFilename onFetchedFilename) throws Exception {
			// For a remote image getFilename returns null, so this synchronous callback is skipped
			// and the AsyncTask delivers the callback instead.
			String filename = getFilename( aActivity, aUri, MediaStore.Images.Media.DATA, onFetchedFilename );
			if ( filename != null && onFetchedFilename != null ) {
				onFetchedFilename.onFetchedFilename( filename ) ;
			}
		}

		/**
		 * Resolution order: file scheme path, then the aType column, then a download for http
		 * values, then a stream copy when a DISPLAY_NAME column exists; otherwise it throws.
		 */
		private static String getFilename(
				final Activity aActivity, 
				Uri aUri, 
				String aType, 
				OnFetchedFilename onFetchedFilename) throws Exception {
			String zResult = null ;

			if ("file".equals(aUri.getScheme())) {
				zResult = aUri.getPath() ;
			}
			else {

				// com.android.gallery3d.provider becomes com.google.android.gallery3d.provider 
				if (aUri.toString().startsWith("content://com.android.gallery3d.provider")) {
					aUri = Uri.parse(aUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
				}

				String[] proj = { aType, MediaStore.Images.Media.DISPLAY_NAME } ;
				// managedQuery ties the cursor's lifecycle to the activity, so it is not closed
				// here.
				Cursor cursor = aActivity.managedQuery( aUri, proj, null, null, null ) ;
				if ( cursor == null ) throw new Exception( "NULL cursor for URI ["+aUri+"] type "+aType ) ;

				int columnIndex = cursor.getColumnIndex( aType ) ;
				String filename;
				if ( columnIndex != -1 ) {
					cursor.moveToFirst() ;
					filename = cursor.getString( columnIndex ) ;
					if ( filename != null 
							&& (filename.startsWith( "http" ) || filename.startsWith( "https" ))
							&& onFetchedFilename != null ) {
						// remote image: download it and report the local file asynchronously
						String targetFilename = Filename.getCaptureImageFilename();
						fetchImageFromUrl( aActivity, filename, targetFilename, onFetchedFilename );
						// zResult is still null here, which tells fetchFilenameAndPerform not to
						// call the callback now.
						return zResult;
					}
					if ( filename != null ) {
						zResult = filename;
						return zResult;
					}
				}

				if ( cursor.getColumnIndex( MediaStore.Images.Media.DISPLAY_NAME ) == -1 ) {
					throw new Exception( "No file for URI ["+aUri+"] type "+aType ) ;
				}

				// We have the display name, copy the content to a local file
				filename = "upload.jpg";
				zResult = uriToFile( aActivity, aUri, filename );
			}
			return zResult;
		}

		/**
		 * The download runs off the UI thread. onPostExecute runs on the UI thread and calls back
		 * with the target filename only when saveUrlToFile returned its String result.
		 */
		private static void fetchImageFromUrl(final Activity aActivity, final String aUrlString, final String aTargetFilename, final OnFetchedFilename onFilenameFetched) {
			new AsyncTask<Void, Void, Object> () {

				@Override
				protected Object doInBackground(Void... params) {
					Object zObject;
					try {
						zObject = saveUrlToFile(aActivity, aUrlString, aTargetFilename);
					} catch (Throwable e) {
						// Returning the Throwable as the result lets onPostExecute tell failure
						// from success; on failure no callback fires.
						zObject = e;
					}
					return zObject;
				}

				@Override
				protected void onPostExecute(Object aObject) {
					if (!(aObject instanceof Throwable) && aObject instanceof String) {
						try {
							if ( onFilenameFetched != null ) {
								onFilenameFetched.onFetchedFilename( aTargetFilename );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}.execute();
		}
	}

	private static String uriToFile(Context aContext, Uri aUri,
			String aFilename) throws IOException {
		// The directory is created on first use; the returned value is the full path of the copy.
		String path =
				Environment.getExternalStorageDirectory() + File.separator + "pinkpad";
		File pathFile = new File(path) ;
		if (!pathFile.exists()) { pathFile.mkdirs() ; }
		path = path + File.separator + aFilename;
		FileOutputStream fos = new FileOutputStream(path) ;
		try {
			InputStream is = aContext.getContentResolver().openInputStream( aUri );
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			byte[] imageBuffer = new byte[2048] ;
			while (true) {
				int readBufferSize = is.read( imageBuffer ) ;
				if ( readBufferSize == -1 ) break ;
				fos.write( imageBuffer, 0, readBufferSize ) ;
			}
			is.close() ;
		} finally {
			fos.close() ;
		}
		return path ;
	}

	public static String saveUriToFile(Context aContext, Uri aUri,
			String aFilename) throws IOException {
		FileOutputStream fos = new FileOutputStream(aFilename) ;
		try {
			InputStream is = aContext.getContentResolver().openInputStream( aUri );
			// saveIsToFos closes both streams; the extra close in finally covers an
			// openInputStream failure before that point.
			saveIsToFos(is, fos);
		} finally {
			fos.close() ;
		}
		return aFilename ;
	}
	
	public static String saveUrlToFile(Context aContext, String aUrlString,
			String aFilename) throws IOException {
		FileOutputStream fos = new FileOutputStream(aFilename) ;
		try {
			URL zUrl = new URL(aUrlString);
			URLConnection zURLConnection = zUrl.openConnection();
			// Connects explicitly before reading; the bytes are written to aFilename, and the
			// method returns aFilename.
			zURLConnection.connect();
			InputStream is = zURLConnection.getInputStream();
			saveIsToFos(is, fos);
		} finally {
			fos.close() ;
		}
		return aFilename ;
	}

	/**
	 * Closes both streams only after a complete copy; if read or write throws, the streams stay
	 * open for the caller.
	 */
	public static void saveIsToFos(InputStream aIS, FileOutputStream aFOS)
			throws IOException {
		byte[] imageBuffer = new byte[2048] ;
		while (true) {
			int readBufferSize = aIS.read( imageBuffer ) ;
			if ( readBufferSize == -1 ) break ;
			aFOS.write( imageBuffer, 0, readBufferSize ) ;
		}
		aIS.close() ;
		aFOS.close() ;
	}
	
	/**
	 * Looks up the cached copy of a URL via filenameFromURL. Returns null when the name is null,
	 * when the file is not cached, or when the copy throws an IOException, which is swallowed.
	 */
	public static Uri getExternalCopy(Context aContext, String aInternalFilename) throws IOException {
		Uri uri = null;
		if ( aInternalFilename != null ) {
			String fileName = FileSystemUtils.filenameFromURL(aInternalFilename);
			File file = FileSystemUtils.getFileInCacheDir(aContext, fileName);
			if (file.exists()) {
				try {
					File fileCopy = FileSystemUtils.getExternalCopy(aContext, file);
					uri = Uri.fromFile(fileCopy);
				} catch (IOException e) {
				}
			}
		}
		return uri;
	}
	
	public static File getExternalCopy(Context aContext, File aSourceFile) throws IOException {
		String path = Filename.getAppPath();
		// Fixed name, so each call overwrites the previous temp.jpg.
		File tempFile = new File(path+"/temp.jpg");
		
		return copyFile(aSourceFile, tempFile);
	}

	/**
	 * The nested finally blocks close the output before the input, and both are closed even if the
	 * copy throws.
	 */
	public static File copyFile(File aSourceFile, File aTargetFile) throws IOException {
		FileInputStream fis = new FileInputStream( aSourceFile );
		try {
			FileOutputStream fos = new FileOutputStream(aTargetFile) ;
			try {
				byte[] imageBuffer = new byte[2048] ;
				while (true) {
					int readBufferSize = fis.read( imageBuffer ) ;
					if ( readBufferSize == -1 ) break ;
					fos.write( imageBuffer, 0, readBufferSize ) ;
				}
			} finally {
				fos.close() ;
			}
		} finally {
			fis.close() ;
		}
		
		return aTargetFile;
	}
	
	
	public static boolean externalStorageIsNotAvailable() {
		// True for every state except MEDIA_MOUNTED, including a read-only mount.
		return !android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

}
