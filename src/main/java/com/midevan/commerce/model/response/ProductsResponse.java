/*
 * Parses a category's product list. fromJSONObject hands the whole response to parseProducts,
 * which converts each element with Product.fromJSONObject, in array order. parseProducts has
 * package visibility, so ProductsSearchResponse reuses the same parsing.
 */
package com.midevan.commerce.model.response;

import com.midevan.commerce.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products of a category. Each array element is wrapped as {"product": {...}}.
 */
public class ProductsResponse {

	List<Product> products;
	
	public static ProductsResponse fromJSONObject(JSONObject json) throws JSONException {
		ProductsResponse response = new ProductsResponse();
		response.setProducts(parseProducts(json));
		return response;
	}
	
	/**
	 * An absent key gives an empty list.
	 */
	static List<Product> parseProducts(JSONObject json) throws JSONException {
		List<Product> products = new ArrayList<Product>();
		if(json.has("products"))
		{
			JSONArray productsArray = json.getJSONArray("products");
			for(int i = 0; i < productsArray.length(); i++)
			{
				// getJSONObject throws JSONException when an element lacks the "product" object.
				// That aborts the whole parse rather than skipping the element.
				JSONObject productJson = productsArray.getJSONObject(i).getJSONObject("product");
				products.add(Product.fromJSONObject(productJson));
			}
		}
		return products;
	}
	
	public List<Product> getProducts() {
		return products;
	}
	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
