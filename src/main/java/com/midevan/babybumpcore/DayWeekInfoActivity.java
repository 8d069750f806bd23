/*
 * Shows pregnancy information for one day or one week. onCreate picks the starting week and day
 * from intent extras, the not-pregnant preference or PregnancySummary, and picks the mode from an
 * extra or a saved preference. setupScreenForDayWeek then refreshes the tabs, the weekly images,
 * the size and weight text, the title and an HTML description in a WebView. The week, day and
 * dayWeekMode fields are shared state changed by tab clicks, the up and down menu actions and
 * openedByRemoteUri, and each change is followed by setupScreenForDayWeek so the screen and the
 * options menu stay in step.
 */
package com.midevan.babybumpcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midevan.babybumpcore.model.PregnancySummary;
import com.midevan.babybumpcore.util.Preferences;
import com.midevan.babybumpcore.util.WeeklyInfoUtils;
import com.midevan.community.util.AppStoreUtils;
import com.midevan.community.util.BitmapUtils;
import com.midevan.community.util.ColorUtils;
import com.midevan.community.util.ViewUtils;

import java.io.File;
import java.util.List;

public class DayWeekInfoActivity extends BabyBumpBaseActivity implements View.OnClickListener {
	/**
	 * Values of dayWeekMode; the "dayWeekMode" intent extra is read as one of these, and the
	 * lastSelectedDayWeekMode preference stores them as "0" and "1".
	 */
	public static final int DAY_MODE = 0;
	public static final int WEEK_MODE = 1;
	
	/**
	 * Gallery type codes sent to PhotoGalleryActivity as the "galleryType" extra; myPhotoActivity
	 * passes the literal 2, which matches PERSONAL_BODY_PHOTOS_MENU_ITEM.
	 */
	protected final int BODY_PHOTOS_MENU_ITEM = 0;
	protected final int EMBRYO_PHOTOS_MENU_ITEM = 1;
	protected final int PERSONAL_BODY_PHOTOS_MENU_ITEM = 2;
	
	protected View tabs;
	protected View dailyTabSelectedView;
	protected View weeklyTabSelectedView;
	protected View tryButtonContainer;
	protected Button tryButton;
	protected TextView dailyTabTextView;
	protected TextView weeklyTabTextView;
	
	/**
	 * Looked up again on every setupWeekImageListeners call and read by updateWeeklyImages and
	 * onDestroy, so they are null until the first setupScreenForDayWeek.
	 */
	protected ImageView weekImage1;
	protected ImageView weekImage2;
	protected ImageView weekImage3;
	protected int weekImage1Type;
	protected int weekImage2Type;
	protected int weekImage3Type;
		
	/**
	 * Starts as the WebView from the layout; after the first description load, updateDescription
	 * replaces it with a new WebView each time, so the reference changes.
	 */
	protected WebView mWebView;
	protected LinearLayout mWebViewContainer;
	protected ScrollView mScrollView;
	
	/**
	 * Both start at 0 and are set in onCreate before any setup method reads them.
	 */
	int week = 0;
	int day = 0;
	int dayWeekMode = DAY_MODE;
	
	protected Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentView(this, R.layout.day_week_info);

		tabs = findViewById(R.id.tabs);
		dailyTabSelectedView = findViewById(R.id.dailyTabSelectedView);
		weeklyTabSelectedView = findViewById(R.id.weeklyTabSelectedView);
		dailyTabTextView = (TextView)findViewById(R.id.dailyTabTextView);
		weeklyTabTextView = (TextView)findViewById(R.id.weeklyTabTextView);
		mScrollView = (ScrollView) findViewById(R.id.day_week_info_scroll_view);
		
		dailyTabTextView.setOnClickListener(this);
		weeklyTabTextView.setOnClickListener(this);

		// Builds the tab separator from the theme's foreground color at alpha 38 of 255, about 15%
		// opacity; a white foreground gives argb(38, 255, 255, 255).
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		int themeForegroundColor = outValue.data;
		View tabsSeparatorView = findViewById(R.id.tabsSeparator);
		int separatorColor = Color.argb(38, Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor));
		tabsSeparatorView.setBackgroundColor(separatorColor);
		
		
	    // The default -1 shows whether the caller passed the extras; they are used only when both
	    // week and day are positive.
	    int passedWeek = getIntent().getIntExtra("week", -1);
        int passedDay = getIntent().getIntExtra("day", -1);
        
        if (passedWeek > 0 && passedDay > 0) {
            passedWeek = getIntent().getIntExtra("week", 2);
            passedDay = getIntent().getIntExtra("day", 15);

            // Clamps the passed values to weeks 2 to 41 and days 15 to 381, so week 50 becomes 41
            // and day 3 becomes 15.
            if (passedWeek < 2) {passedWeek = 2;}
            if (passedWeek > 41) { passedWeek = 41; }
            if (passedDay < 15) { passedDay = 15; }
            if (passedDay > 381) { passedDay = 381; }
            week = passedWeek;
            day = passedDay;

        } else {
            // The not-pregnant state uses the floor values 2 and 15, and the rest of the class
            // treats these as its not-pregnant layout.
            if (Preferences.getNotPregnant(this)) {
                week = 2;
                day = 15;
            } else {
                PregnancySummary pregSummary = new PregnancySummary(this);
                week = pregSummary.defaultWeeksPregnant();
                day = pregSummary.getDaysPregnant();
            }
        }

		dayWeekMode = DAY_MODE;
		// An explicit extra wins over the saved choice; any saved value other than "1" leaves day
		// mode.
		if (getIntent().getIntExtra("dayWeekMode", -1) != -1) {
			dayWeekMode = getIntent().getIntExtra("dayWeekMode", -1);
		} else if (Preferences.get(this, "lastSelectedDayWeekMode", "0").equals("1")) {
			dayWeekMode = WEEK_MODE;
		}
		
		if(dayWeekMode == DAY_MODE){
			dailyTabTextView.setTextColor(ColorUtils.opaqueOf(Color.WHITE));
			weeklyTabTextView.setTextColor(ColorUtils.semiTransparentOf(Color.WHITE));
		}else{
			weeklyTabTextView.setTextColor(ColorUtils.opaqueOf(Color.WHITE));
			dailyTabTextView.setTextColor(ColorUtils.semiTransparentOf(Color.WHITE));
		}
		
		weekImage1Type = BODY_PHOTOS_MENU_ITEM;
		weekImage2Type = EMBRYO_PHOTOS_MENU_ITEM;
		weekImage3Type = PERSONAL_BODY_PHOTOS_MENU_ITEM;
		
		tryButtonContainer = findViewById(R.id.weekly_try_button_container);
        tryButton = (Button)findViewById(R.id.weekly_try_button);

		// Must run after tryButton and tryButtonContainer are looked up, because the setup steps
		// use both.
		setupScreenForDayWeek();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.day_week_info_activity_actions, menu);
        
        MenuItem upMenuItem = menu.findItem(R.id.up);
		MenuItem downMenuItem = menu.findItem(R.id.down);
        
        if(dayWeekMode == DayWeekInfoActivity.WEEK_MODE){
			if(week == 2){
				downMenuItem.setEnabled(false);
				downMenuItem.setVisible(false);
			}
			if(week == 41){
				upMenuItem.setEnabled(false);
				upMenuItem.setVisible(false);
			}
			
		}else{
			if(day <= 15){
				downMenuItem.setEnabled(false);
				downMenuItem.setVisible(false);
			}
			if(day == 294){
				upMenuItem.setEnabled(false);
				upMenuItem.setVisible(false);
			}
		}
        

        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onClick(View v) {
		// Switching tabs clamps the value the new mode uses into that mode's range, days 15 to 294
		// or weeks 2 to 41, so day 300 becomes 294. It saves the choice and then rebuilds the
		// screen.
		if (v.equals(dailyTabTextView)) {
			dayWeekMode = DAY_MODE;
			
			dailyTabTextView.setTextColor(ColorUtils.opaqueOf(Color.WHITE));
			weeklyTabTextView.setTextColor(ColorUtils.semiTransparentOf(Color.WHITE));
			
			if(day < 15){
				day = 15;
			}
			if(day > 294){
				day = 294;
			}
			
			Preferences.put(this, "lastSelectedDayWeekMode", "0");
			setupScreenForDayWeek();
		}
		if (v.equals(weeklyTabTextView)) {
			dayWeekMode = WEEK_MODE;
			
			dailyTabTextView.setTextColor(ColorUtils.semiTransparentOf(Color.WHITE));
			weeklyTabTextView.setTextColor(ColorUtils.opaqueOf(Color.WHITE));
			
			if(week < 2){
				week = 2;
			}
			if(week > 41){
				week = 41;
			}
			
			Preferences.put(this, "lastSelectedDayWeekMode", "1");
			setupScreenForDayWeek();
		}
	}

    /**
     * For an http or https intent whose path has exactly two segments, "days/N" or "weeks/N" sets
     * the day or week and the mode, then rebuilds the screen and returns true. Values are not
     * clamped here, and the mode is not saved as a preference. A non-numeric second segment makes
     * Integer.parseInt throw.
     */
    protected boolean openedByRemoteUri() {
        if ("http".equals(getIntent().getScheme()) || "https".equals(getIntent().getScheme())) {
			Uri intentUri = getIntent().getData();
			List<String> pathSegments = intentUri.getPathSegments();
			if (pathSegments.size() == 2) {
				String daysOrWeeks = pathSegments.get(0);
				if (daysOrWeeks.equals("days")) {
                    day = Integer.parseInt(pathSegments.get(1));
                    dayWeekMode = DAY_MODE;
                    setupScreenForDayWeek();
                    return true;
                }
                if (daysOrWeeks.equals("weeks")) {
                    week = Integer.parseInt(pathSegments.get(1));
                    dayWeekMode = WEEK_MODE;
                    setupScreenForDayWeek();
                    return true;
                }
			}
        }
        return false;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        BabyBumpLeftNav.setPressedPregnancy(this);
        // Reloads the images on each resume, so getBodyPhoto picks up a body photo stored for this
        // week while the screen was away.
        updateWeeklyImages();
    }

	@Override
	public void onBackPressed() {
		// Asks for confirmation only when the intent flags equal exactly FLAG_ACTIVITY_CLEAR_TOP;
		// the real back action runs only inside the confirmed callback.
		ViewUtils.warnOnBack(getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP, this, new ViewUtils.ConfirmedBack() {
			@Override
			public void onConfirmedBack() {
				DayWeekInfoActivity.super.onBackPressed();
			}
		});
	}

    @Override
    protected void onDestroy() {
    	// Detaches each image's drawable callback so the drawables no longer refer back to views
    	// of the destroyed activity.
    	if (weekImage1 != null && weekImage1.getDrawable() != null) {
    		weekImage1.getDrawable().setCallback(null);
    	}
    	if (weekImage2 != null && weekImage2.getDrawable() != null) {
    		weekImage2.getDrawable().setCallback(null);
    	}
    	if (weekImage3 != null && weekImage3.getDrawable() != null) {
    		weekImage3.getDrawable().setCallback(null);
    	}
        super.onDestroy();
    }
    
    /**
     * The order matters: setupWeekImageListeners assigns weekImage1 to weekImage3, which
     * updateWeeklyInfo then uses through updateWeeklyImages, and setupDayWeekToggle also
     * invalidates the menu so the arrows match the new values.
     */
    protected void setupScreenForDayWeek(){
    	setupDayWeekToggle();
    	setupUpDownButtons();
    	setupWeekImageListeners();
    	updateWeeklyInfo();
    	updateTitle();
    	updateDescription();
    }
	    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
    	
		// In week mode, up moves to the next week and sets the day to 7 × (new week + 1), so week
		// 10 becomes week 11 with day 84, and down from week 10 gives week 9 with day 7 × 8 = 56.
		// In day mode the week is ceil(new day / 7), so day 100 up gives day 101 in week ceil(101
		// / 7) = 15, and day 100 down gives day 99 in week 15.
		if (item.getItemId() == R.id.up) {
			if(dayWeekMode == WEEK_MODE){
				if(week < 41){
					week = week + 1;
					day = 7 * (week + 1);
					setupScreenForDayWeek();
				}
			}else{
				if(day < 294){
					week = (int) Math.ceil((double)(day + 1) / 7.0);
					day = day + 1;
					setupScreenForDayWeek();
				}	
			}
		}else if (item.getItemId() == R.id.down) {
			if(dayWeekMode == WEEK_MODE){
				if(week > 2){
					week = week - 1;
					day = 7 * (week - 1);
					setupScreenForDayWeek();
				}
			}else{
				if(day > 15){
					week = (int) Math.ceil((double)(day - 1) / 7.0);
					day = day - 1;
					setupScreenForDayWeek();
				}	
			}
		}else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
    }
    
	protected void setupUpDownButtons() {
        // The try button opens a store listing through AppStoreUtils.
        tryButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		AppStoreUtils.goToAppPackageInMarket(DayWeekInfoActivity.this, "com.midevan.pinkpadpro");
           	}
        });
    }
	
	protected void setupWeekImageListeners(){
		weekImage1 = (ImageView)findViewById(R.id.imagewk);
	    weekImage2 = (ImageView)findViewById(R.id.imagewk1);
	    weekImage3 = (ImageView)findViewById(R.id.imagewk2);
	    
	    // Each listener reads week when it is clicked and caps it at 40, so a gallery opened from
	    // week 41 shows week 40.
	    weekImage1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DayWeekInfoActivity.this, PhotoGalleryActivity.class);
				i.putExtra("galleryType", weekImage1Type);
				i.putExtra("weekNumber", (week <= 40) ? week : 40);
				startActivity(i);
			}	
		});
	    
	    weekImage2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DayWeekInfoActivity.this, PhotoGalleryActivity.class);
				i.putExtra("galleryType", weekImage2Type);
				i.putExtra("weekNumber", (week <= 40) ? week : 40);
				startActivity(i);
			}	
		});
	    
	    weekImage3.setOnClickListener(new View.OnClickListener() {
		   	@Override
		   	public void onClick(View v) {
		       myPhotoActivity(DayWeekInfoActivity.this, week <= 40 ? week
		             : 40);
		   	}
		});
	}
	
	/**
	 * Static so other activities can open the personal body photo gallery; it caps the week at 40
	 * as the instance listeners do.
	 */
	public static void myPhotoActivity(Activity aActivity, int aWeekNumber) {
      	int mWeek = (aWeekNumber > 40) ? 40 : aWeekNumber;
      	Intent i = new Intent(aActivity, PhotoGalleryActivity.class);
      	// 2 = personal body photos gallery
      	i.putExtra("galleryType", 2);
      	i.putExtra("weekNumber", mWeek);
      	aActivity.startActivity(i);
    }
	
	protected void setupDayWeekToggle(){
		// Week above 2 and day above 15 is the pregnant state, tested in the same way in
		// updateWeeklyImages and updateTitle. Otherwise the tabs are hidden and the try button
		// container is shown instead.
		if(week > 2 && day > 15){
			tabs.setVisibility(View.VISIBLE);
			tryButtonContainer.setVisibility(View.GONE);
			if(dayWeekMode == DAY_MODE){
				dailyTabSelectedView.setVisibility(View.VISIBLE);
				weeklyTabSelectedView.setVisibility(View.GONE);
			}else if(dayWeekMode == WEEK_MODE){
				weeklyTabSelectedView.setVisibility(View.VISIBLE);
				dailyTabSelectedView.setVisibility(View.GONE);
			}
		}else{
			tabs.setVisibility(View.GONE);
			tryButtonContainer.setVisibility(View.VISIBLE);
			tryButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		// Rebuilds the options menu so onCreateOptionsMenu checks the arrow visibility again for
		// the new week and day.
		supportInvalidateOptionsMenu();
	}
	
	protected void updateWeeklyInfo() {
        TextView size = (TextView) findViewById(R.id.size);
        TextView sizeText = (TextView) findViewById(R.id.sizetext);
        TextView weight = (TextView) findViewById(R.id.weight);

        // Size, comparison text and weight all come from WeeklyInfoUtils for the current week
        // only; the day plays no part here.
        WeeklyInfoUtils weeklyInfoUtils = new WeeklyInfoUtils();
        size.setText(weeklyInfoUtils.getBabySize(this, week));
        sizeText.setText(weeklyInfoUtils.getBabyComparison(this, week));
        weight.setText(weeklyInfoUtils.getBabyWeight(this, week));
        
        updateWeeklyImages();
    }
    
    protected void updateWeeklyImages() {
        if (week > 2 && day > 15) {
            findViewById(R.id.imagewkContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.imageTTC).setVisibility(View.GONE);
            // Any failure while setting the three images is swallowed, so the screen stays up with
            // whatever images were already set.
            try {
            	weekImage1.setImageResource(WeeklyInfoUtils.getBodyDrawableResourceId(week));
    		    weekImage2.setImageResource(WeeklyInfoUtils.getEmbryoDrawableResourceId(week));
    			// Shows the user's own photo for the week when getBodyPhoto finds one, or the
    			// default placeholder otherwise.
    			Bitmap bodyPhoto = getBodyPhoto(this, week);
    		    if (bodyPhoto != null) {
                    weekImage3.setImageBitmap(bodyPhoto);
                } else {
                    weekImage3.setImageResource(R.drawable.noframe_default_body_photo);
                }
            } catch(Throwable t) {
                // Image loading failures are ignored
            }
        } else {
            findViewById(R.id.imagewkContainer).setVisibility(View.GONE);
            findViewById(R.id.imageTTC).setVisibility(View.VISIBLE);
            ImageView imageTTC = (ImageView) findViewById(R.id.imageTTC);
            imageTTC.setImageResource(R.drawable.week2);
        }
    }
	
	protected void updateTitle(){
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (week > 2 && day > 15) {
				if (dayWeekMode == DAY_MODE) {
					actionBar.setTitle(getResources().getString(R.string.day_num, day));
				} else {
					actionBar.setTitle(getResources().getString(R.string.week_num, week));
				}
			} else {
				actionBar.setTitle(R.string.not_pregnant);
			}
		}
	}
	
	protected void updateDescription() {
		try {
			// The first call uses the layout's WebView. Later calls remove the container's last
			// child, destroy the old WebView and add a fresh one that fills the container before
			// loading new content.
			if (mWebView == null) {
				mWebView = (WebView) findViewById(R.id.textwk);
			} else {
				if (mWebViewContainer == null) {
					mWebViewContainer = (LinearLayout) findViewById(R.id.web_view_container);
				}
				WebView oldWebView = mWebView;
				mWebViewContainer.removeViewAt(mWebViewContainer.getChildCount() - 1);
				oldWebView.destroy();
				mWebView = new WebView(this);
				mWebViewContainer.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setBackgroundColor(0);
			// Software rendering is set on every new WebView, and the three listeners below each
			// scroll the outer ScrollView back to the top while the page loads and draws.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Ask the page to report its content height
					mWebView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
					mScrollView.scrollTo(0, 0);
				}
			});
			mWebView.setPictureListener(new WebView.PictureListener() {
				@Override
				public void onNewPicture(WebView view, Picture picture) {
					mScrollView.scrollTo(0, 0);
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					mScrollView.scrollTo(0, 0);
					super.onProgressChanged(view, newProgress);
				}
			});

			WeeklyInfoUtils weeklyInfoUtils = new WeeklyInfoUtils();
			// Week mode loads the weekly HTML by week; day mode loads the daily HTML by day and
			// week. Both go through adjustFontSize before loading.
			if (dayWeekMode == WEEK_MODE) {
				String weeklyHtml = weeklyInfoUtils.loadWeeklyInfoHtml(this, week, false);
				String adjustedHtml = adjustFontSize(this, weeklyHtml);
				mWebView.loadDataWithBaseURL("http://bogus.url", adjustedHtml, "text/html", "utf-8", null);
			} else {
				String dailyHtml = weeklyInfoUtils.loadDailyInfoHtml(this, day, week, false);
				String adjustedHtml = adjustFontSize(this, dailyHtml);
				mWebView.loadDataWithBaseURL("http://bogus.url", adjustedHtml, "text/html", "utf-8", null);
			}
		} catch (Throwable t) {
			// Any error while building or loading the description shows an error dialog; if the
			// dialog itself fails, nothing is shown.
			try {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.error))
						.setMessage(getString(R.string.error_loading_activity_description))
						.create()
						.show();
			} catch (Throwable t2) {
				// Show nothing
			}
		}
	}
	
	/**
	 * On screens at least 600dp wide, every literal "font-size: 17" becomes "font-size: 28". For
	 * example, 1200 pixels at density 2.0 is 600dp and gets the larger text. The pattern has no
	 * regex metacharacters, so replaceAll matches it literally.
	 */
	private String adjustFontSize(Activity aActivity, String aHtml) {
		DisplayMetrics metrics = aActivity.getResources().getDisplayMetrics();
		float dpWidth = metrics.widthPixels / metrics.density;
		if (dpWidth >= 600) {
			return aHtml.replaceAll("font-size: 17", "font-size: 28");
		}
		return aHtml;
	}
	
	/**
	 * Returns null when the stored path is empty, the file is missing or scaling throws. Otherwise
	 * it returns the photo scaled by BitmapUtils to 108 by 144.
	 */
	static Bitmap getBodyPhoto(Context ctx, int week) {
        Bitmap bmp = null;
        String xFile = DBManager.getPhotoPathByWeek(ctx, week);
        if (xFile.length() > 0) {
            File file = new File(xFile);
            if (file.exists()) {
                
                try {
					bmp = BitmapUtils.getInstance().getScaledBitmap(xFile, 108, 144);
				} catch (Exception e) {
					e.printStackTrace();
				}

            }
        } 
        return bmp;
    }

}
