/*
 * Parses one page of search results. It reuses ProductsResponse.parseProducts for the product
 * array and reads the page count from the same object.
 */
package com.midevan.commerce.model.response;

import com.midevan.commerce.model.Product;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of search results, with the number of pages there are.
 */
public class ProductsSearchResponse {

	List<Product> products;
	int numPages;
	
	public static ProductsSearchResponse fromJSONObject(JSONObject json) throws JSONException {
		ProductsSearchResponse response = new ProductsSearchResponse();
		response.setProducts(ProductsResponse.parseProducts(json));
		// optInt gives 0 when num_pages is missing or not a number. A caller then sees zero pages
		// instead of an exception.
		response.setNumPages(json.optInt("num_pages"));
		return response;
	}
	
	public List<Product> getProducts() {
		return products;
	}
	public void setProducts(List<Product> products) {
		this.products = products;
	}
	public int getNumPages() {
		return numPages;
	}
	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}
}
