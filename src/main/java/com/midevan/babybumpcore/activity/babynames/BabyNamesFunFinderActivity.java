package com.midevan.babybumpcore.activity.babynames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.BabyName;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class BabyNamesFunFinderActivity extends BabyBumpBaseActivity {
	
	private WebView mWebView;
	/**
	 * Name parsed from the last intercepted link; the dialog listener reads it when an option is
	 * chosen.
	 */
	private BabyName mTouchedBabyName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_fun_finder);
		setTitle(R.string.fun_finder);
		
		initViews();
	}
	
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initViews() {
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Overview mode together with a wide viewport makes the page scale to the screen width.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebViewClient(new FunFinderWebViewClient());
		// A null name loads the finder page without a query.
		mWebView.loadUrl(funFinderUrlForName(null));
		
		Button quickSearchButton = (Button) findViewById(R.id.quick_search_button);
		EditText quickSearchEditText = (EditText) findViewById(R.id.quick_search_edittext);

		quickSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performSearch();				
			}
		});
			
		
		quickSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			
			@Override 
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false; 
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
					performSearch();
					consumed = true; 
				} 
				return consumed; 
			} 
		});
		
	}
	

	private void performSearch() {
		EditText quickSearchEditText = (EditText) findViewById(R.id.quick_search_edittext);
		String searchPhrase = quickSearchEditText.getText().toString();
		// Empty input shows an alert instead of loading. Otherwise the keyboard is hidden before
		// the new page loads.
		if (searchPhrase == null || searchPhrase.length() == 0)
			ViewUtils.showAlert(BabyNamesFunFinderActivity.this, getString(R.string.quick_search), getString(R.string.quick_search_error_message));
		else {
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(quickSearchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mWebView.loadUrl(funFinderUrlForName(searchPhrase));
		}
	}
	
	
	/**
	 * For example, "Ava" gives the base URL + "baby_names/mobile_fun_finder?id=Ava". The name is
	 * URL-encoded before it is appended.
	 */
	private String funFinderUrlForName(String name) {
		String url = SlipConfig.getBaseServerURL() + "baby_names/mobile_fun_finder";
		// A null name leaves the query string out completely.
		if (name != null)
			url += ("?id=" + Uri.encode(name));
		return url;
	}
	
	
	private void showOptionsDialogForUrl(String url) {
		String name = url.substring(11); // strip off "babybump://"
		String gender = null;

		int questionMarkIndex = name.indexOf("?");
		if (questionMarkIndex != -1) {
			gender = name.substring(questionMarkIndex+1);
			name = name.substring(0, questionMarkIndex);
		}
		
	    BabyName babyName = new BabyName();
	    babyName.setName(name);
	    if (gender != null && gender.equals("male"))
	    	babyName.setGender(0);
	    else
	    	babyName.setGender(1);
	    
	    mTouchedBabyName = babyName;
	    showOptionsDialogForTouchedBabyName();
	}

	
	/**
	 * Items come from a resource array by index. Item 0 opens favorites to add the name and
	 * finishes this screen, so Back does not return here. Item 1 opens the detail screen and keeps
	 * the finder open.
	 */
	private void showOptionsDialogForTouchedBabyName() {
		Utils.getAlertDialogBuilder(this)
		.setTitle(mTouchedBabyName.getName())
		.setItems(R.array.baby_name_fun_finder_options_list, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					BabyNamesFavoritesActivity.callBabyNameFavoritesActivity(BabyNamesFunFinderActivity.this, mTouchedBabyName.getName(), mTouchedBabyName.getGender());
					BabyNamesFunFinderActivity.this.finish();
					break;
				case 1:
					BabyNamesDetailActivity.callBabyNamesDetailActivity(BabyNamesFunFinderActivity.this, mTouchedBabyName.getName(), mTouchedBabyName.getGender());
					break;
				}
			}
		}).create().show();
	}
	
	
	class FunFinderWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean consumed = false;
		    // Returning true for the custom scheme stops the WebView from trying to load it; other
		    // URLs get the default handling.
		    if (url.startsWith("babybump://")) {
		    	showOptionsDialogForUrl(url);
		    	consumed = true;
		    }
	        else {
	        	consumed = super.shouldOverrideUrlLoading(view, url);
	        }
		    return consumed;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

}
