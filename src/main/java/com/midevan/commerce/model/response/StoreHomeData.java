/*
 * Builds a store home model from a JSON response holding two optional arrays, product categories
 * and featured items, whose elements each wrap the real record under one key. fromJSONObject is
 * the entry point: it parses each array present into a list, hands the lists to the setters and
 * returns the filled object.
 */
package com.midevan.commerce.model.response;

import com.midevan.commerce.model.FeaturedItem;
import com.midevan.commerce.model.ProductCategory;
import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreHomeData {

	/**
	 * Both lists stay null, not empty, when the matching key is absent from the JSON, so readers
	 * of the getters must allow for null.
	 */
	List<ProductCategory> productCategories;
	List<FeaturedItem> featuredItems;
	
	public static StoreHomeData fromJSONObject(JSONObject json) throws JSONException {
		StoreHomeData shd = new StoreHomeData();
		
		//get product categories
		if(json.has("product_categories"))
		{
			List<ProductCategory> productCategories = new ArrayList<ProductCategory>();
			
			JSONArray categoriesArray = json.getJSONArray("product_categories");
			
			for(int i = 0; i < categoriesArray.length(); i++)
			{
				// Each element must be an object wrapping the record under "product_category",
				// e.g. [{"product_category":{...}}]; an element without that key makes
				// getJSONObject throw JSONException, which aborts the whole parse and reaches the
				// caller.
				JSONObject categoryJson = categoriesArray.getJSONObject(i).getJSONObject("product_category");
				ProductCategory productCategory = ProductCategory.fromJSONObject(categoryJson);
				productCategories.add(productCategory);
			}
			
			shd.setProductCategories(productCategories);
		}
		
		//get featured items
		if(json.has("featured_items"))
		{
			List<FeaturedItem> featuredItems = new ArrayList<FeaturedItem>();
			
			JSONArray featuredItemsArray = json.getJSONArray("featured_items");
			
			for(int i = 0; i < featuredItemsArray.length(); i++)
			{
				JSONObject featuredItemJson = featuredItemsArray.getJSONObject(i).getJSONObject("featured_item");
				// Featured items are mapped generically by JsonBeanUtils into a FeaturedItem and
				// cast back, unlike categories, which go through ProductCategory's own
				// fromJSONObject.
				FeaturedItem featuredItem = (FeaturedItem) JsonBeanUtils.convertJSONObjectToBean(featuredItemJson, FeaturedItem.class);
				featuredItems.add(featuredItem);

			}
			
			shd.setFeaturedItems(featuredItems);
		}
		
		return shd;
	}
	
	
	public List<ProductCategory> getProductCategories() {
		return productCategories;
	}
	public void setProductCategories(List<ProductCategory> productCategories) {
		this.productCategories = productCategories;
	}
	public List<FeaturedItem> getFeaturedItems() {
		return featuredItems;
	}
	public void setFeaturedItems(List<FeaturedItem> featuredItems) {
		this.featuredItems = featuredItems;
	}
	
	
}
