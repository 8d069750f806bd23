/*
 * Builds the store home screen. onCreate applies the theme and layout, logs the visit, sets the
 * title and starts one background request for the store home data. On success, each category and
 * each featured item is inflated from the same item layout and appended to its own LinearLayout,
 * with its name set and its image loaded from its url. showStoreHomeData only appends to the two
 * containers and never clears them, so each call adds rows after any already there.
 */
package com.midevan.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.commerce.model.FeaturedItem;
import com.midevan.commerce.model.ProductCategory;
import com.midevan.commerce.model.response.StoreHomeData;
import com.midevan.commerce.util.CommerceApiProxy;
import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

/*
 * Store home: the product categories and the featured items.
 */
public class ShopHomeActivity extends CommerceBaseActivity {

	public static void callShopHomeActivity(Activity aActivity) {
		aActivity.startActivity(new Intent(aActivity, ShopHomeActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set after super.onCreate but before the layout is inflated on the next
		// line, so the inflated views take it up.
		setTheme(Utils.getCurrentTheme(this));
		ViewUtils.setContentView(this, R.layout.commerce_shop_home);
		
		// Log google analytics event
		AnalyticsUtils.logEvent("Store/Home", "store_home");
		
		// initViews sets the title before the request starts, so the title shows while the data is
		// loading.
		initViews();
		fetchData();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		setNavTitle(R.string.store);
	}
	
	private void fetchData() {
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return CommerceApiProxy.StoreApi.getStoreHomeData();
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				// The cast relies on getStoreHomeData giving a StoreHomeData as the success
				// object.
				showStoreHomeData((StoreHomeData) aObject);
			}
		}.execute();
	}
	
	/**
	 * Either list may be null when the server leaves its key out.
	 */
	private void showStoreHomeData(StoreHomeData aStoreHomeData) {
		LinearLayout categoriesLinearLayout = (LinearLayout) findViewById(R.id.commerceShopHomeCategories);
		if (aStoreHomeData.getProductCategories() != null) {
			for (ProductCategory productCategory : aStoreHomeData.getProductCategories()) {
				categoriesLinearLayout.addView(getItemView(productCategory.getName(), productCategory.getImage(), categoriesLinearLayout));
			}
		}
		
		LinearLayout featuredItemsLinearLayout = (LinearLayout) findViewById(R.id.commerceShopHomeFeaturedItems);
		if (aStoreHomeData.getFeaturedItems() != null) {
			for (FeaturedItem featuredItem : aStoreHomeData.getFeaturedItems()) {
				featuredItemsLinearLayout.addView(getItemView(featuredItem.getName(), featuredItem.getImage(), featuredItemsLinearLayout));
			}
		}
	}
	
	private View getItemView(String aName, String aImageURL, ViewGroup aParent) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params
		// without adding it; the caller adds it with addView.
		View itemView = getLayoutInflater().inflate(R.layout.commerce_shop_home_item, aParent, false);
		((TextView) itemView.findViewById(R.id.commerceShopHomeItemName)).setText(aName);
		// The image is loaded from its url through CommonLib rather than set here directly.
		CommonLib.ImageViewUtils.setViewImage(this, (ImageView) itemView.findViewById(R.id.commerceShopHomeItemImage), aImageURL);
		return itemView;
	}
}
