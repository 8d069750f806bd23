/*
 * Static helpers that the app's activities share for building screens, showing dialogs, measuring
 * the display and reading framework internals by reflection. Screens are inflated and set with one
 * garbage-collection retry, optionally wrapped in a sliding layout that holds a left navigation
 * view, and then given a toolbar-backed action bar; setContentView and setContentViewWithGCRetry
 * both follow the order inflate, wrap, set content, add action bar. Every dialog helper builds
 * through Utils.getAlertDialogBuilder, and the three server-error dialogs swallow any exception
 * thrown while showing. The only shared state is a weak reference to an activity, written by
 * setActiveActivity and read by getActiveActivity. Other helpers release view trees and bitmaps,
 * format storage sizes and day counts, resolve theme attributes and confirm back presses.
 */
package com.midevan.community.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.midevan.community.R;
import com.midevan.community.activity.BaseActivity;
import com.midevan.community.activity.BaseListActivity;
import com.midevan.community.widget.NavLeft;
import com.midevan.community.widget.SliderRelativeLayout;
import com.midevan.community.widget.TTFTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ViewUtils {

	/**
	 * Weak reference to the activity last passed to setActiveActivity; because it is weak, it does
	 * not keep that activity alive.
	 */
	private static WeakReference<Activity> activeActivity;	
	
	public static void overridePendingTransition(Activity activity) {
		// Passing 0 for both animation resources turns off the enter and exit animation for the
		// pending activity switch.
		overridePendingTransition(activity,0,0);
	}
	
	public static void overridePendingTransition(Activity activity, int aEnterAnim, int aExitAnim){
		Class<?>[] paramTypes = { int.class, int.class };
		Method overridePendingTransitionMethod = null;
		try{
			// Looks up Activity.overridePendingTransition(int, int) by reflection; if the lookup
			// fails the method stays null and the call is skipped, and a failing invoke is ignored
			// as well.
			overridePendingTransitionMethod = Class.forName("android.app.Activity").getDeclaredMethod("overridePendingTransition", paramTypes);
		}catch(Exception e){}	
		if (overridePendingTransitionMethod != null) {
			try {
				overridePendingTransitionMethod.invoke(activity, aEnterAnim, aExitAnim);
			}catch(Exception e){}	
		}
	}
	
	public static int getSdkInt(){
		int iRet = 0;
		try{
			// Build.VERSION.SDK holds the API level as a string; if it cannot be parsed the result
			// stays 0, which compares as older than any real level.
			iRet = Integer.parseInt(Build.VERSION.SDK);
		}catch (Exception e){
			
		}
		return iRet;
	}


	public static void showAlert(Activity activity, String title, String message){		
	    	// The single OK button has no listener, so tapping it only dismisses the dialog.
	    	Utils.getAlertDialogBuilder(activity).setTitle(title)
	        .setMessage(message).setCancelable(true)
	        .setPositiveButton(activity.getString(R.string.ok), null).show();
	}
	
	public static void showOutOfMemoryWhileLoadingActivity(Activity activity){
	    	Utils.getAlertDialogBuilder(activity).setTitle(activity.getString(R.string.error_loading_activity_title))
	        .setMessage(activity.getString(R.string.error_loading_activity_description)).setCancelable(true)
	        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Confirming ends the whole process rather than just closing the dialog.
                	System.exit(0);
                }
            }).show();	
	}

	  /**
	   * Show a generic error when app fails to get server response
	   */
	public static void showGenericServerError(Activity activity){
			try{
		        // A BadTokenException from show(), raised when the activity's window can no longer
		        // host a dialog, is swallowed, as is any other exception, so this error path
		        // returns quietly.
		        AlertDialog.Builder alert = Utils.getAlertDialogBuilder(activity);
		        alert.setTitle(activity.getString(R.string.error));
		        alert.setMessage(activity.getString(R.string.error_getting_response_from_the_server));
		        alert.setCancelable(true);
		        alert.setPositiveButton(activity.getString(R.string.ok),null);
		        alert.show();
			}catch(android.view.WindowManager.BadTokenException te){
				//dialog cannot be shown since activity doesn't have focus
			}catch(Exception e){
				//dialog cannot be shown
			}
		}			  
	  
	  /**
	   * Show a error when app fails to get server response
	   */
	public static void showServerError(Activity activity, String errMsg){
			try{
			AlertDialog.Builder alert = Utils.getAlertDialogBuilder(activity);
					alert.setTitle(activity.getString(R.string.error));
					// The caller's text is shown as is, where showGenericServerError uses a fixed
					// string resource.
					alert.setMessage(errMsg);
					alert.setCancelable(true);
					alert.setPositiveButton(activity.getString(R.string.ok),null);
					alert.show();
			}catch(android.view.WindowManager.BadTokenException te){
				//dialog cannot be shown since activity doesn't have focus
			}catch(Exception e){
				//dialog cannot be shown
			}			
	}			  
	
	  /**
	   * Show an error telling the user they have been blocked from posting
	   */
	public static void showBlockedServerError(Activity activity){
			try{
				AlertDialog.Builder alert = Utils.getAlertDialogBuilder(activity);
				// Same guarded dialog pattern as showGenericServerError, with fixed title and
				// message resources.
				alert.setTitle(activity.getString(R.string.youve_been_blocked));
				alert.setMessage(activity.getString(R.string.you_cant_create_a_post));
				alert.setCancelable(true);
				alert.setPositiveButton(activity.getString(R.string.ok),null);
				alert.show();
			}catch(android.view.WindowManager.BadTokenException te){
				//dialog cannot be shown since activity doesn't have focus
			}catch(Exception e){
				//dialog cannot be shown
			}			
	}			  	
	
	
	public static void showOutOfMemoryWhileLoadingImage(Activity activity){
    	Utils.getAlertDialogBuilder(activity).setTitle(activity.getString(R.string.error_loading_image_title))
        .setMessage(activity.getString(R.string.error_loading_image_description)).setCancelable(true)
        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// As in showOutOfMemoryWhileLoadingActivity, confirming exits the process.
            	System.exit(0);
            }
        }).show();	
	}
	
	
	public static boolean isNormalDensityTablet(Activity activity){
		boolean iRet = false;
		
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
		display.getMetrics(metrics);
		// Only density 1 screens take the pixel-width test; any other density defers to isHighRes.
		// Example: a density 1 display 800 pixels wide at ROTATION_0 exceeds 480 and counts as a
		// tablet, while the same width at ROTATION_90 does not exceed 854 and falls through to
		// isHighRes.
		if(metrics.density == 1){
			// getWidth reports the width in the current orientation, which is why the threshold
			// depends on rotation.
			int width = display.getWidth();
				if (((getRotation(display) == Surface.ROTATION_0) || (getRotation(display) == Surface.ROTATION_180)) && width > 480) {
					iRet = true;//Device is a tablet
				}else if (((getRotation(display) == Surface.ROTATION_90) || (getRotation(display) == Surface.ROTATION_270)) && width > 854) {
					iRet = true;//Device is a tablet
				}else{
					iRet = isHighRes(activity);
				}
		}else{
			iRet = isHighRes(activity);
		}
		return iRet;
	}	
	
	public static boolean isHighRes(Activity activity){
		boolean iRet = false;
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
		display.getMetrics(metrics);
		// True only at density 1.5 with either dimension above 1000 pixels; for example 1080 by
		// 1920 qualifies, while 800 by 480 does not.
		iRet = (metrics.density == 1.5 && (metrics.widthPixels > 1000 || metrics.heightPixels > 1000));
		return iRet;
	}
	
	public static boolean isHD89(Activity activity){
		boolean iRet = false;
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
		display.getMetrics(metrics);
		// Needs density 1.5 and exactly 1200 wide by 1920 high, so the same panel reported in
		// landscape as 1920 by 1200 gives false.
		iRet = (metrics.density == 1.5 && (metrics.widthPixels == 1200 && metrics.heightPixels == 1920));
		return iRet;
	}	

	
	public static boolean isQVGA(Activity activity){
		boolean iRet = false;
			android.view.Display display = activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			// Under 320 pixels wide in portrait or under 480 in landscape counts; for example a
			// 240 wide portrait display gives true and a 320 wide one gives false.
			if (((getRotation(display) == Surface.ROTATION_0) || (getRotation(display) == Surface.ROTATION_180)) && width < 320) {
				iRet = true;//Device is QVGA
			}else if (((getRotation(display) == Surface.ROTATION_90) || (getRotation(display) == Surface.ROTATION_270)) && width < 480) {
				iRet = true;//Device is QVGA
			}
		return iRet;
	}
	
	public static int getRotation(android.view.Display display){
		int iRet = 0;
		Class displayClass = display.getClass();
		// getDeclaredMethods lists only methods declared on the display's runtime class, not
		// inherited ones; the first one named getRotation is taken whatever its parameters.
		Method[] methods = displayClass.getDeclaredMethods();
		String rotFnName = "getRotation";
		Method getRotation = null;
		//look up getRotation reflectively, falling back to getOrientation
		for(Method m : methods){
			if (m.getName().equals(rotFnName)) { 
				getRotation = m; 
				break;
			}
		}
		if(getRotation != null){			
			try{
				java.lang.Object o = getRotation.invoke(display);				
				// If the call throws or returns something other than an Integer, the exception is
				// swallowed and the result stays 0, the same value as Surface.ROTATION_0.
				iRet = (Integer)o;
			}catch(Exception e){	
			}
		}else{
			// Used when the runtime class declares no getRotation of its own.
			iRet = display.getOrientation();
		}
		return iRet;
	}
	
    /**
     * Forcefully hides the software keyboard for the focused view
     * using the InputMethodManager.
     */
     public static void hideSoftInput(Activity activity) {		
         // Without a focused view there is no window token to pass, so nothing is hidden.
         View activeView = activity.getCurrentFocus();
         if (activeView != null) {
	         InputMethodManager inputManager =
	         		(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
	         inputManager.hideSoftInputFromWindow(activeView.getWindowToken(), 0);             
         }
     }	        
     
     public static void showSoftInput(Activity aActivity, View view) {	
    	InputMethodManager mgr = (InputMethodManager)
				 aActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the input method to show even though the request does not come from the
		// user.
		mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
     }
     
    // If inflation fails (e.g. out of memory), collect garbage and retry once.
    public static View inflateWithGCRetry(LayoutInflater layoutInflator, int resource, ViewGroup parent, boolean attachToRoot) {
    	View view;
    	try{
    		// The first attempt catches any Throwable, including OutOfMemoryError; after two
    		// collections with finalization between them, the second attempt is unguarded, so a
    		// repeat failure reaches the caller.
    		view = layoutInflator.inflate(resource, parent, attachToRoot);
    	}catch(final Throwable re){
    		System.gc(); 
    		System.runFinalization(); 
    		System.gc(); 
    		view = layoutInflator.inflate(resource, parent, attachToRoot);
    	}	
    	return view;
    }      
     
     
	public static void setContentView(Activity aActivity, int aContentViewResId){
		// Inflated without a parent, so the view has no layout params of its own; the fill-parent
		// params below supply them.
		View contentView = inflateWithGCRetry(aActivity.getLayoutInflater(), aContentViewResId, null, false);
		ViewGroup.LayoutParams lpContent = new ViewGroup.LayoutParams( 
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT); 
		contentView.setLayoutParams(lpContent); 
		View leftNav = null;
		View rightNav = null;
		// SlipConfig decides from the layout id and the launching intent whether this screen gets
		// a left navigation view; the NavLeft is also handed to BaseActivity or BaseListActivity
		// so the activity holds it.
		if(SlipConfig.isNavLeft(aContentViewResId, aActivity.getIntent())){
			NavLeft navLeft = SlipConfig.getNavLeft(aActivity);
            if (aActivity instanceof BaseActivity) {
                ((BaseActivity) aActivity).setNavLeft(navLeft);
            } else if (aActivity instanceof BaseListActivity) {
                ((BaseListActivity) aActivity).setNavLeft(navLeft);
            }
			leftNav = navLeft.getView();
		}
		// rightNav is never assigned in this method, so the slider wrap happens only when a left
		// nav view exists.
		if(leftNav != null || rightNav != null){
			try{			
				// setSlider returns the view to install, which replaces contentView; a failure is
				// rethrown as a RuntimeException carrying only the message, and a null result ends
				// the method before any content view or action bar is set.
				contentView = SliderRelativeLayout.setSlider(aActivity, contentView, leftNav, rightNav);
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
			if(contentView == null){
				return;
			}
		}
		// The action bar comes after the content view because addActionBar finds R.id.RootView
		// through the activity, which only sees views already installed.
		setContentViewWithGCRetryDoit(aActivity, contentView);
		if(SlipConfig.hasActionBar()){
			addActionBar(leftNav, rightNav, aActivity);
		}
	}
	
    /**
     * Same sequence as setContentView, except that the NavLeft is not passed to the activity
     * through setNavLeft.
     */
    public static void setContentViewWithGCRetry(Activity aActivity, int aContentViewResId){
    	View contentView = inflateWithGCRetry(aActivity.getLayoutInflater(), aContentViewResId, null, false);
		ViewGroup.LayoutParams lpContent = new ViewGroup.LayoutParams( 
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT); 
		contentView.setLayoutParams(lpContent); 
		View leftNav = null;
		View rightNav = null;
		if(SlipConfig.isNavLeft(aContentViewResId, aActivity.getIntent())){
			NavLeft navLeft = SlipConfig.getNavLeft(aActivity);
			leftNav = navLeft.getView();
		}
		if(leftNav != null || rightNav != null){
			try{			
				contentView = SliderRelativeLayout.setSlider(aActivity, contentView, leftNav, rightNav);
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
			if(contentView == null){
				return;
			}
		}
		setContentViewWithGCRetryDoit(aActivity, contentView);
		if(SlipConfig.hasActionBar()){
			addActionBar(leftNav, rightNav, aActivity);
		}
    }
    
    
	public static void addActionBar(View leftNav, View rightNav, Activity aActivity){
		// Stays false for activities that are neither BaseActivity nor BaseListActivity, and then
		// nothing is added or set up.
		boolean zHasActionBar = false;
        if (aActivity instanceof BaseActivity) {
        	zHasActionBar = ((BaseActivity) aActivity).hasActionBar();
        }
        if (aActivity instanceof BaseListActivity) {
        	zHasActionBar = ((BaseListActivity) aActivity).hasActionBar();
        }	    	
        if (zHasActionBar) {
        
			// A toolbar is inserted only when there is no slider nav and the activity is an
			// ActionBarActivity; with nav views present, only setupActionBar below runs.
			if (leftNav == null && rightNav == null && aActivity instanceof ActionBarActivity){
        		View view = aActivity.findViewById(R.id.RootView);
        		
        		if (view instanceof LinearLayout){
        			LinearLayout linearLayout = (LinearLayout)view;
	    			Toolbar toolbar = (Toolbar) aActivity.getLayoutInflater().inflate(R.layout.action_bar_toolbar, null);
					// Index 0 places the toolbar above the existing children of the root
					// LinearLayout.
					linearLayout.addView(toolbar, 0);
					((ActionBarActivity) aActivity).setSupportActionBar(toolbar);
        		}
        		//Some activities are based on RelativeLayouts
        		else if (view instanceof RelativeLayout){
        			
        			// A RelativeLayout root cannot stack the toolbar above its content, so a new
        			// vertical LinearLayout becomes the content view and the old root is moved in
        			// under the toolbar.
        			LinearLayout linearLayout = new LinearLayout(aActivity);
    				linearLayout.setOrientation(LinearLayout.VERTICAL);
    				linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    				// Setting the wrapper as content before addView(view) clears the old content
    				// frame and so detaches the old root; adding a view that still has a parent
    				// throws IllegalStateException.
    				aActivity.setContentView(linearLayout);
    				
    				Toolbar toolbar = (Toolbar) aActivity.getLayoutInflater().inflate(R.layout.action_bar_toolbar, null);
    				linearLayout.addView(toolbar);
    				linearLayout.addView(view);
    				((ActionBarActivity) aActivity).setSupportActionBar(toolbar);
        		}
			}
				
            // Runs whenever the activity reports an action bar, whether or not a toolbar was
            // inserted above.
            if (aActivity instanceof BaseActivity) {
                ((BaseActivity) aActivity).setupActionBar();
            } else if (aActivity instanceof BaseListActivity) {
                ((BaseListActivity) aActivity).setupActionBar();
            }
        }		
	}
	private static void setContentViewWithGCRetryDoit(Activity aActivity, View aView){
		try{
			// Same one-retry pattern as inflateWithGCRetry: any Throwable from the first call
			// triggers collection and finalization, and a failure of the second call propagates.
			aActivity.setContentView(aView);
		}catch(final Throwable re){
    		System.gc(); 
    		System.runFinalization(); 
    		System.gc(); 
			aActivity.setContentView(aView);
		}		
	}
	
    public static void unbindDrawables(View view, boolean invokeGC) 
    { 
    	try {
	    	// Clearing a drawable's callback drops its reference back to the view, so a drawable
	    	// held elsewhere no longer keeps this view tree reachable.
	    	if (view != null && view.getBackground() != null) 
	    	{
	    		view.getBackground().setCallback(null);
	    	}
	    	if (view != null && view instanceof ImageView) {
	    		ImageView iv = (ImageView) view;
	    		if (iv.getDrawable() != null) {
	    			iv.getDrawable().setCallback(null);
	    		}
	    	}
	    	if (view != null && view instanceof ViewGroup) {
	    		// Children are unbound depth first before removeAllViews, since after removal
	    		// getChildAt could no longer reach them; recursive calls pass false, so garbage
	    		// collection runs at most once, from the top-level call.
	    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	    			unbindDrawables(((ViewGroup) view).getChildAt(i), false);
	    		}
	    		try{
	    			((ViewGroup) view).removeAllViews();
	    		}catch(Exception e){}
	    	}
	    	if (invokeGC) {
	    		System.gc();
	    	}
    	}catch(Exception e){}
    }
	
    public static void recycleImageViewBitmap(ImageView imageView){
    	// All steps sit inside one catch of Throwable, so the first failure silently skips the
    	// rest of the cleanup.
    	try{
			if(imageView != null){
				Drawable drawable = imageView.getDrawable();
				// Only a BitmapDrawable exposes a bitmap to recycle; other drawable types are just
				// detached and cleared below.
				if(drawable != null && drawable instanceof BitmapDrawable){
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					// A recycled bitmap can no longer be drawn, which is why the drawable is taken
					// off the ImageView right after.
					bitmap.recycle();					
				}				
	    		imageView.getDrawable().setCallback(null);
	    		imageView.setImageDrawable(null);
	    		imageView.getResources().flushLayoutCache();
	    		imageView.destroyDrawingCache();
			}
    	}catch(Throwable e){}
    }

    /**
     * Keeps track of "resumed" activity
     */
    public static void setActiveActivity(Activity aActivity){
    	// Replaces any earlier reference; passing null makes getActiveActivity return null.
    	activeActivity = new WeakReference<Activity>(aActivity);
    }
    
    public static Activity getActiveActivity(){
    	// Null before the first setActiveActivity and also after the referenced activity has been
    	// garbage collected.
    	return activeActivity != null?activeActivity.get():null;
    }


	public static void updateAdView(final Activity activity){

		
	}
	
	/**
	 * Binary units: KB is 1024, MB is 1024 squared, GB is 1024 cubed. In formatStorage, 1536 bytes
	 * is at least KB but below MB, so it prints 1536 / 1024 as "1.5 KB", while 1000 stays below KB
	 * and prints "1000 bytes", with any fraction cut off by the int cast.
	 */
	private static final double KB = 1024.0d;
	private static final double MB = KB * KB;
	private static final double GB = MB * KB;
	/**
	 * Prints at most two fractional digits and drops trailing zeros, so 1.50 shows as 1.5 and 2.0
	 * as 2; the decimal separator follows the default locale.
	 */
	private static final DecimalFormat storageDecimalFormat = new DecimalFormat("#.##");
	
	//TODO i18n
	public static String formatStorage(double size){
		//move past KB if possible to reduce unnecessary digits
		if (size >= GB)
			return storageDecimalFormat.format(size / GB) + " GB";
		else if (size >= MB)
			return storageDecimalFormat.format(size / MB) + " MB";
		else if (size >= KB)
			return storageDecimalFormat.format(size / KB) + " KB";
		else
			return (int)size + " bytes";
	}
	
	/**
	 * Infinity symbol of the default locale, read once when the class loads.
	 */
	private static final String INFINITY = new DecimalFormatSymbols().getInfinity();

	/**
	 * Any negative count, such as -1, returns the infinity symbol; zero and positive counts print
	 * as plain digits, so 0 gives "0".
	 */
	public static String formatDaysRemaining(long days){
		//negative values mean no limit
		return days < 0 ? INFINITY : (""+days);
	}
	
	public static View getDatePickerDay(DatePicker aDatePicker) throws Exception{
		// Reads the day picker through a field named mDayPicker on the picker's runtime class;
		// getField throws if that class declares no such field.
		return (View) ViewUtils.getField(aDatePicker, "mDayPicker");
	}
	
	public static Object getField(Object aObject, String aFieldName) throws Exception{
		try {
		    // getDeclaredFields covers only the runtime class, not its superclasses, so an
		    // inherited field ends in Not Found.
		    Field[] f = aObject.getClass().getDeclaredFields();			    
		    for (Field field : f) {
		    	if(field.getName().equals(aFieldName)){
		    		// setAccessible allows a private field to be read; the first field with a
		    		// matching name wins.
		    		field.setAccessible(true);
		    		return field.get(aObject);
		    	}
		    }
		} catch (Throwable t) {
			t.printStackTrace();
			// Any reflective failure is printed and rethrown as a plain Exception naming the
			// field, with the original message appended but not attached as the cause.
			throw new Exception("getField: Failed:" + aFieldName + " " + t.getMessage());
		}
        // Reached only when no declared field matches the name.
        throw new Exception("Not Found: " + aFieldName);
	}	
	public static void setContentViewNoInternet(final Activity aActivity, final Class aClass){
		// Goes through setContentView, so the no-internet screen gets the same slider and action
		// bar handling as any other layout.
		ViewUtils.setContentView(aActivity, R.layout.community_no_internet);
        View noNInternetButton = aActivity.findViewById(R.id.no_network_button);
        noNInternetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Each tap starts a new instance of aClass; this method does not finish the
            	// current activity.
            	aActivity.startActivity(new Intent(aActivity, aClass));
            }
        });
	}
	public static void setContentViewNoInternet(final Activity aActivity, final Class aClass, final int aRequestCode){
		ViewUtils.setContentView(aActivity, R.layout.community_no_internet);
        View noNInternetButton = aActivity.findViewById(R.id.no_network_button);
        noNInternetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// As in the two-argument version, but startActivityForResult returns the result to
            	// this activity under aRequestCode.
            	aActivity.startActivityForResult(new Intent(aActivity, aClass), aRequestCode);
            }
        });
	}	
	
	public static void addTextChangedListenerItalics(final EditText aEditText){
		aEditText.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				// Empty text gets italics, so the hint shows italic; any typed text switches back
				// to the normal style.
				if(s.length() == 0){
	                // set italics
					aEditText.setTypeface(null, Typeface.ITALIC);
				}else{
	                // otherwise set it to default
					aEditText.setTypeface(null, 0);
				}
			}
		});
		// Setting empty text fires afterTextChanged once at once, so the italic style applies from
		// the start and any earlier text is cleared.
		aEditText.setText("");//Trigger italics and fix italics for when default text is set
	}

    /**
     * Callback run when leaving is confirmed, or immediately when no warning is required.
     */
    public interface ConfirmedBack {
        public void onConfirmedBack();
    }
    

	public static void warnOnBack(final boolean aWarnOnBack, final Activity aActivity, final ConfirmedBack aConfirmedBack) {
        // Delegates with the default back-press message resource.
        ViewUtils.warnOnBack(
        	aWarnOnBack, 
        	aActivity, 
        	aConfirmedBack, 
        	R.string.back_pressed_confirmation_message
        );
	}
	
	public static void warnOnBack(final boolean aWarnOnBack, final Activity aActivity, final ConfirmedBack aConfirmedBack, int messageResource) {
		if (aWarnOnBack) {
			// Both the title and the message resource get the application name from SlipConfig as
			// a format argument, which messageResource may use.
			Utils.getAlertDialogBuilder(
				aActivity, 
				aActivity.getString(R.string.leave_app_question, SlipConfig.getApplicationName()), 
				aActivity.getString(messageResource, SlipConfig.getApplicationName())
			)
			.setPositiveButton(R.string.leave, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only Leave runs the callback; Cancel just dismisses the dialog and the back
					// action is dropped.
					aConfirmedBack.onConfirmedBack();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				//do nothing
				}
			})
			.create()
			.show();
		} else {
			// Without a warning the callback runs synchronously before this method returns.
			aConfirmedBack.onConfirmedBack();
		}
	}
	
	public static void warnOnBack(
		final boolean aWarnOnBack, 
		final Activity aActivity, 
		boolean aForcedRegistration, 
		final ConfirmedBack aConfirmedBack
	) {
		if (aWarnOnBack) {
			// Forced registration uses the shorter registration message; otherwise the
			// default-message overload runs, which checks aWarnOnBack again with the same value.
			if (aForcedRegistration) {
				Utils.getAlertDialogBuilder(
					aActivity, 
					aActivity.getString(R.string.leave_app_question, SlipConfig.getApplicationName()), 
					aActivity.getString(R.string.short_back_pressed_registration_required_message, SlipConfig.getApplicationName())
				)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					//do nothing
					}
				})		
				.setPositiveButton(R.string.leave, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						aConfirmedBack.onConfirmedBack();
					}
				})			
				.create()
				.show();
			} else {
				ViewUtils.warnOnBack(aWarnOnBack, aActivity, aConfirmedBack);
			}
		} else {
			aConfirmedBack.onConfirmedBack();
		}
	}
	
	/**
	 * Should only be called for ListActivity's or BaseListActivity's
	 * to find and fix any android:tile="true" attributes defined in
	 * the xml.
	 */
	public static void fixBackgroundTile(Activity aActivity) {
		// Checks both the activity root view and the standard list view id; an id with no view is
		// skipped by the single-id overload.
		ViewUtils.fixBackgroundTile(aActivity, R.id.RootView);
		ViewUtils.fixBackgroundTile(aActivity, android.R.id.list);
	}

	public static void fixBackgroundTile(Activity aActivity, int aResId) {
		View zView = aActivity.findViewById(aResId);
		if (zView != null) {
			Drawable zBackground = zView.getBackground();
			if (zBackground != null && zBackground instanceof BitmapDrawable) {
				BitmapDrawable zBitmapDrawable = ((BitmapDrawable) zBackground);
				Shader.TileMode xTileMode = zBitmapDrawable.getTileModeX();
				Shader.TileMode yTileMode = zBitmapDrawable.getTileModeY();
				// Only drawables that repeat on at least one axis are touched; the rest keep their
				// shared state.
				if (xTileMode == Shader.TileMode.REPEAT || yTileMode == Shader.TileMode.REPEAT) {
					// mutate gives this drawable its own state, so the tile change does not spread
					// to other drawables loaded from the same resource; the modes read above are
					// then written back onto that state.
					zBitmapDrawable.mutate(); // make sure that we aren't sharing state anymore
					zBitmapDrawable.setTileModeXY(xTileMode, yTileMode);					
				}
			}
		}		
	}

    @SuppressLint("NewApi")
    public static int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int x;
        // Display.getSize exists from HONEYCOMB_MR2 (API 13); older systems use getWidth, and the
        // SuppressLint covers the newer call behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            x = size.x;
        } else {
            x = display.getWidth();
        }
        return x;
    }

    public static int colorFromThemeAttribute(Context context, int attributeId) {
       TypedValue typedValue = new TypedValue();
       
       // With resolveRefs true, references are followed, so data holds the final color value and
       // not a reference id.
       context.getTheme().resolveAttribute(attributeId, typedValue, true);
       final int color = typedValue.data;
       return color;
    }

    public static int resourceIdFromThemeAttribute(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        
        // With resolveRefs true, resourceId is the id of the resource the attribute finally points
        // to.
        context.getTheme().resolveAttribute(attributeId, typedValue, true);
        final int resourceId = typedValue.resourceId;
        return resourceId;
     }

    public static void setupActionBarTitleFont(Activity activity, ActionBar actionBar) {
        // Custom view on and system title off, so the title shows only through the inflated view
        // set below.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(activity);
        View v = inflator.inflate(R.layout.action_bar_title_view, null);
        TTFTextView title = (TTFTextView)v.findViewById(R.id.title);

        //Manually get the title since we don't show the system title
        title.setText(activity.getTitle());
        // The text comes from activity.getTitle() and the font name from SlipConfig; both are
        // applied before the view becomes the custom view.
        title.setTTFTypeface(activity, SlipConfig.getActionbarTitleFontName());

        //Set the custom view
        actionBar.setCustomView(v);
    }
}
