package com.midevan.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midevan.commerce.model.Product;
import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.io.InputStream;
import java.net.URL;

public class ProductImagesActivity extends CommerceBaseActivity {
	
	// Product.
	private Product	mProduct;
	
	private WebView mWebView;

	/**
	 * Call the product Images Activity.
	 */
	public static void callProductImagesActivity(
			Activity aActivity, Product aProduct) {
		
		// Store data on Application.
		StaticStorage aStore = (StaticStorage) aActivity.getApplication();
		// The product goes through Application storage under its class name rather than as an
		// intent extra; initViews reads it back with the same key, and a second call replaces the
		// first product.
		aStore.setStatic(Product.class.getName(), aProduct);

		// Start the ProductImagesActivity.
		Intent aIntent = new Intent(aActivity, ProductImagesActivity.class);

		aActivity.startActivity(aIntent);
	}
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set Theme.
    	setTheme(Utils.getCurrentTheme(this));
    	
    	// Set Content View.
		ViewUtils.setContentViewWithGCRetry(this, R.layout.commerce_product_images);

		// Log google analytics event
		AnalyticsUtils.logEvent("Store/Product/ImageZoom", "product_detail_image_zoom");
		
		// Init.
		initViews();		
	}

	// ---------------------------------------------------------------
	// Init
	// ---------------------------------------------------------------
	
	@Override
	protected void initViews() {
		super.initViews();
		
		// Get Product data from Application.
		mProduct = (Product) ((StaticStorage) getApplication()).getStatic(Product.class.getName());

		//populate the gallery horizontal scroll zone of product thumbnails
		//
		LinearLayout productThumbnailsLinearLayout = (LinearLayout)findViewById(R.id.product_images_horizontal_ll);
		//head through the image urls and create thumbnail nodes
		for(String imageURL : mProduct.getImages()) {
			
			// One thumbnail per image URL, in list order; an empty list leaves the strip empty.
			View featuredItemView = getThumbnailView(imageURL, productThumbnailsLinearLayout);
			productThumbnailsLinearLayout.addView(featuredItemView);
			
		}
		

		mWebView = (WebView)findViewById(R.id.product_image_web_view);
		//make the wide viewport work right -- like starting out zoomed,
		//ios-like
		//
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport lets the viewport meta tag in the generated HTML take effect, so the zoom
		// style below sets the starting size.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		
		
		
		//set up webview, select the featured image as the default displayed image
		//
		updateLargeImageHTML( mProduct.getImage() );


		
	}

	protected void updateLargeImageHTML( final String imageURL ) {
		
		//make sure we do all of this off the UI thread
		//
		
		(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// This runs in the background because getWH opens a network stream, which Android
				// does not allow on the main thread.
				updateLargeImageHTMLimpl(imageURL);
				return null;
			}
			
		}).execute();
		

	}
	
	
	
	protected void updateLargeImageHTMLimpl( final String imageURL ) {
		

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		
		//compute initial size
		//
		int displayW = (int)((float)metrics.widthPixels / metrics.density);
		int displayH = (int)((float)metrics.heightPixels / metrics.density);
		
		int[] imageWH;
		// Any failure while fetching or reading the image size falls back to the display size,
		// which gives zoomW 1.0, zoomH 0.75 and so 75%.
		try {
			imageWH = getWH(imageURL);
			if (imageWH[0] <= 0 || imageWH[1] <= 0) {
				imageWH = new int[] {displayW, displayH};
			}
		} catch (Exception e) {
			//just punt
			//
			imageWH = new int[] {displayW, displayH};
		}
		
		// Sizes are in dp. Example: 1080x1920 px at density 3 is 360x640 dp; an 800x600 image
		// gives zoomW 0.45 and zoomH 0.8, so zoom is 45%. The image fits the width and at most
		// three quarters of the height.
		float zoomW = (float)displayW / (float)imageWH[0];
		float zoomH = 0.75f * (float)displayH / (float)imageWH[1];
		float zoom = Math.min(zoomW, zoomH);
		
		int zoomPercent = (int)(100*zoom);
		
		// The URL is HTML-escaped before it goes into the src attribute, and %% writes a literal
		// percent sign after the zoom number.
		final String html = String.format(
				"<head><meta name='viewport' content='width=device-width, user-scalable=yes' /></head>" +
				"<body ><img src='%s' style='zoom:%d%%; horizontal-align:middle' /></body>",
				TextUtils.htmlEncode(imageURL), zoomPercent);
		// Only the size check runs in the background: a WebView must be called on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
			}
		});
	}
	
	private int[] getWH( String imageURL ) throws Exception {
		
		// The image is downloaded again just to read its size, separately from the thumbnail
		// loading.
		URL checkImage = new URL( imageURL );
		
		InputStream is = checkImage.openStream();

		// Only decode the bounds, not the pixels.
		BitmapFactory.Options bmopt = new BitmapFactory.Options();
		bmopt.inJustDecodeBounds=true;
		try {
			// With inJustDecodeBounds set, no bitmap is kept; only outWidth and outHeight are
			// filled. The finally block closes the stream even if decoding throws.
			BitmapFactory.decodeStream(is, null, bmopt);
		} finally {
			is.close();
		}

		int[] bitmapWH = new int[] {bmopt.outWidth, bmopt.outHeight};
	
		return bitmapWH;
	}
	
	public View getThumbnailView( final String imageURL, ViewGroup parent ) {
		ImageView thumbnailImageView = (ImageView) getLayoutInflater().inflate(R.layout.commerce_product_images_gallery_item, parent, false);
		// Each listener holds its own URL, so tapping a thumbnail reloads the large view with that
		// image.
		thumbnailImageView.setOnClickListener(createThumbnailOnClickListener( imageURL ));
        CommonLib.ImageViewUtils.setViewImage(this, thumbnailImageView, imageURL );
        return thumbnailImageView;
	}
	
	protected View.OnClickListener createThumbnailOnClickListener( final String imageURL ) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateLargeImageHTML(imageURL);
			}
		};
	}

} // end ProductImagesActivity
