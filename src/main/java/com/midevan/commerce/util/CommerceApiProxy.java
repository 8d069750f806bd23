/*
 * Builds REST URLs for the store endpoints and sends them through the Http helper, returning each
 * result as an ApiResponse typed by the model class passed in. Nested classes group the calls by
 * resource: store home and catalog, categories, products, orders and checkout, and shipping
 * addresses. Each method starts from getBaseStoreApiUrl(), appends a path template, then swaps
 * placeholder tokens for the caller's values with String.replaceAll, URL-encoding free text first.
 * Several reads add include_amazon=true when the Amazon shopping listener for the active activity
 * reports physical in-app purchase support. Methods that build a request body return exceptions
 * wrapped in an ApiResponse rather than throwing.
 */
package com.midevan.commerce.util;

import android.app.Activity;

import com.midevan.commerce.amazon.AmazonShoppingListener;
import com.midevan.commerce.model.Catalog;
import com.midevan.commerce.model.Order;
import com.midevan.commerce.model.Product;
import com.midevan.commerce.model.ProductCategory;
import com.midevan.commerce.model.response.ProductsResponse;
import com.midevan.commerce.model.response.ProductsSearchResponse;
import com.midevan.commerce.model.response.StoreHomeData;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.os.StringBody;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.CommunityHttpUtils;
import com.midevan.community.util.ViewUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class CommerceApiProxy extends ApiProxy {
	
	/**
	 * Placeholder texts embedded in the templates below. Each method swaps them for real values
	 * with replaceAll, so any template text equal to a token would be replaced too.
	 */
	protected static final String TOKEN_PRODUCT_CATEGORY_ID = "PRODUCT_CATEGORY_ID";
	protected static final String TOKEN_PRODUCT_ID = "PRODUCT_ID";
	protected static final String TOKEN_ORDER_ID = "ORDER_ID";
	protected static final String TOKEN_LINE_ITEM_ID = "LINE_ITEM_ID";
	protected static final String TOKEN_CHECKOUT_STEP = "CHECKOUT_STEP";
	protected static final String TOKEN_ADDRESS_ID = "ADDRESS_ID";
	protected static final String TOKEN_SEARCH_PHRASE = "SEARCH_PHRASE";
	protected static final String TOKEN_PAGE_NUMBER = "PAGE_NUMBER";
	protected static final String TOKEN_QUANTITY = "QUANTITY";
	protected static final String TOKEN_PROMOTION_CODE = "PROMOTION_CODE";
		
	/**
	 * Every endpoint here lives under the store/ segment of the base API URL, e.g. base + "store/"
	 * + "orders.json".
	 */
	protected static String getBaseStoreApiUrl() {
		return getBaseApiUrl() + "store/";
	}
	
	/*
	 * StoreApi
	 */
	public static class StoreApi {

        protected static final String GET_STORE_HOME_DATA = "home_data.json";
	    protected static final String GET_CATALOG = "catalogs/load.json";

		/**
		 * Load store home data
		 */
		public static ApiResponse getStoreHomeData() {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + StoreApi.GET_STORE_HOME_DATA;
			// This template has no query string yet, so the Amazon flag starts one with "?". The
			// product calls below add it with "&" because their templates already carry
			// parameters.
			if(AmazonShoppingListener.getInstance(ViewUtils.getActiveActivity()).isIAPPhysicalSupported)
				url += "?include_amazon=true";
			
			//process and return
			return Http.<StoreHomeData>get(url, StoreHomeData.class);
		}

        /**
         * Same Amazon handling as getStoreHomeData, but the response is mapped to Catalog.
         */
        public static ApiResponse getCatalog() {

            //build url
            String url = CommerceApiProxy.getBaseStoreApiUrl() + StoreApi.GET_CATALOG;
            if(AmazonShoppingListener.getInstance(ViewUtils.getActiveActivity()).isIAPPhysicalSupported)
                url += "?include_amazon=true";

            //process and return
            return Http.get(url, Catalog.class);
        }
	}

	
	/*
	 * ProductCategoryApi
	 */
	public static class ProductCategoryApi {

		protected static final String GET_PRODUCT_CATEGORY = "product_categories/" + TOKEN_PRODUCT_CATEGORY_ID + ".json";
		
		/**
		 * Load product category
		 */
		public static ApiResponse getProductCategory(String aProductCategoryId) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + ProductCategoryApi.GET_PRODUCT_CATEGORY;
			// Puts the category id into the path, e.g. id 42 gives product_categories/42.json.
			url = url.replaceAll(TOKEN_PRODUCT_CATEGORY_ID, aProductCategoryId);
			
			//process and return
			return Http.<ProductCategory>get(url, ProductCategory.class);
		}
	}
	
	/*
	 * ProductApi
	 */
	public static class ProductApi {

		/**
		 * wrap_in_response=true is already in the query, which is why include_amazon is appended
		 * with "&" in getProductsForCategory.
		 */
		protected static final String GET_PRODUCTS_FOR_CATEGORY = "product_categories/" + TOKEN_PRODUCT_CATEGORY_ID + "/products.json?wrap_in_response=true";
		protected static final String GET_PRODUCT_DETAIL = "products/" + TOKEN_PRODUCT_ID + ".json";
		protected static final String GET_SEARCH_PRODUCTS = "products/search.json?phrase=" + TOKEN_SEARCH_PHRASE + "&page=" + TOKEN_PAGE_NUMBER;

		/**
		 * Load all products for product category
		 */
		public static ApiResponse getProductsForCategory(String aProductCategoryId) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + ProductApi.GET_PRODUCTS_FOR_CATEGORY;
			url = url.replaceAll(TOKEN_PRODUCT_CATEGORY_ID, aProductCategoryId);
			if(AmazonShoppingListener.getInstance(ViewUtils.getActiveActivity()).isIAPPhysicalSupported)
				url += "&include_amazon=true";
			
			//process and return
			return Http.<ProductsResponse>get(url, ProductsResponse.class);
		}

		/**
		 * Load product detail 
		 */
		public static ApiResponse getProductDetail(String aProductId) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + ProductApi.GET_PRODUCT_DETAIL;
			// e.g. product id 9 gives products/9.json.
			url = url.replaceAll(TOKEN_PRODUCT_ID, aProductId);
			
			//process and return
			return Http.<Product>get(url, Product.class);
		}
		
		/**
		 * Search products
		 * 
		 * @param aSearchPhrase
		 * @param aPageNumber
		 */
		public static ApiResponse searchProducts(String aSearchPhrase, int aPageNumber) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + ProductApi.GET_SEARCH_PRODUCTS;
			// The phrase is URL-encoded before substitution, so characters such as spaces or &
			// stay inside the phrase parameter. The page number goes in as its decimal text, e.g.
			// 2 gives page=2.
			url = url.replaceAll(TOKEN_SEARCH_PHRASE, CommunityHttpUtils.urlEncode(aSearchPhrase));
			url = url.replaceAll(TOKEN_PAGE_NUMBER, "" + aPageNumber);
			if(AmazonShoppingListener.getInstance(ViewUtils.getActiveActivity()).isIAPPhysicalSupported)
				url += "&include_amazon=true";
			
			//process and return
			return Http.<ProductsSearchResponse>get(url, ProductsSearchResponse.class);
		}
		
	}

	/*
	 * OrderApi
	 */
	public static class OrderApi {
		
		protected static final String GET_OR_CREATE_CART = "orders/get_or_create_cart.json";
		/**
		 * Used instead of GET_OR_CREATE_CART when a cart id is known; the ORDER_ID token becomes
		 * the cart_id value.
		 */
		protected static final String GET_OR_CREATE_CART_WITH_ORDER_ID = "orders/get_or_create_cart.json?cart_id=" + TOKEN_ORDER_ID;
		protected static final String GET_ORDER_DETAIL = "orders/" + TOKEN_ORDER_ID + ".json";
		protected static final String GET_ORDERS = "orders.json";
		/**
		 * ORDER_STATUS is a literal placeholder that is not among the TOKEN_ constants; only
		 * getOrders fills it.
		 */
		protected static final String GET_ORDERS_BY_STATUS = "orders.json?order_status=ORDER_STATUS";
		protected static final String PUT_ADD_PRODUCT_TO_CART = "orders/" + TOKEN_ORDER_ID + ".json?cart_action=add&product_id=" + TOKEN_PRODUCT_ID + "&quantity=" + TOKEN_QUANTITY;
		protected static final String PUT_ADD_PHOTO_PRODUCT_ATTRIBUTE = "orders/" + TOKEN_ORDER_ID + ".json";
		protected static final String PUT_REMOVE_LINE_ITEM_FROM_CART = "orders/" + TOKEN_ORDER_ID + ".json?cart_action=remove&line_item_id=" + TOKEN_LINE_ITEM_ID;
		protected static final String PUT_UPDATE_LINE_ITEM_QUANTITY = "orders/" + TOKEN_ORDER_ID + ".json?cart_action=update&line_item_id=" + TOKEN_LINE_ITEM_ID + "&quantity="	+ TOKEN_QUANTITY;
		protected static final String PUT_UPDATE_CHECKOUT_STEP = "orders/" + TOKEN_ORDER_ID + "/goto_checkout_step.json?checkout_step=" + TOKEN_CHECKOUT_STEP;
		protected static final String PUT_UPDATE_ORDER_SELECT_SHIPPING_METHODS = "orders/" + TOKEN_ORDER_ID + ".json?cart_action=select_shipping_methods";
		protected static final String PUT_UPDATE_ORDER_APPLY_PROMOTION = "orders/" + TOKEN_ORDER_ID + "/apply_promotion.json?promotion_code=" + TOKEN_PROMOTION_CODE;
		/**
		 * STRIPE_TOKEN, CARDHOLDER_NAME, ZIP_CODE and IS_DEFAULT are literal placeholders, filled
		 * only by addPaymentMethodUsingStripeToken.
		 */
		protected static final String PUT_ADD_PAYMENT_METHOD_USING_STRIPE_TOKEN = "orders/" + TOKEN_ORDER_ID + ".json?cart_action=add_payment_method&stripe_token=STRIPE_TOKEN&cardholder_name=CARDHOLDER_NAME&zip_code=ZIP_CODE&is_default=IS_DEFAULT";
		
		/**
		 * The constant names differ from the values sent, e.g. CHECKOUT_STEP_SHIPPING_SUMMARY is
		 * "delivery" and CHECKOUT_SUBMIT_ORDER is "confirmed".
		 */
		public static final String CHECKOUT_STEP_ADDRESS = "address";
		public static final String CHECKOUT_STEP_SHIPPING_SUMMARY = "delivery";
		public static final String CHECKOUT_STEP_PAYMENT = "payment";
		public static final String CHECKOUT_FINAL_REVIEW = "confirm";		
		public static final String CHECKOUT_SUBMIT_ORDER = "confirmed";
		
		/**
		 * Get or create shopping cart, optionally for the given order
		 */
		public static ApiResponse getOrCreateCart(String aOrderId) {
			
			//build url default
			String url = CommerceApiProxy.getBaseStoreApiUrl() + GET_OR_CREATE_CART;
			
			//link order
			if(aOrderId != null)
			{
				// A non-null id discards the default URL and rebuilds it from the base so the
				// query carries cart_id, e.g. id 7 gives orders/get_or_create_cart.json?cart_id=7.
				// A null id keeps the plain URL.
				url = CommerceApiProxy.getBaseStoreApiUrl(); //reset
				url += GET_OR_CREATE_CART_WITH_ORDER_ID.replaceAll(TOKEN_ORDER_ID, aOrderId);
			}
			
			//process and return
			return Http.<Order>get(url, Order.class);
		}

		/**
		 * Load order detail
		 * 
		 * @param aOrderId
		 */
		public static ApiResponse getOrderDetail(String aOrderId) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.GET_ORDER_DETAIL;
			url = url.replaceAll(TOKEN_ORDER_ID, aOrderId);
			
			//process and return
			return Http.<Order>get(url, Order.class);
		}

		/**
		 * Load orders
		 * 
		 * @param orderStatus 0 for open orders, 1 for complete orders, anything else for all
		 */
		public static ApiResponse getOrders(int orderStatus) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.GET_ORDERS;
			
			// Maps the status code to a query. 0 gives orders.json?order_status=open and 1 gives
			// order_status=complete. Any other value, such as -1, keeps the unfiltered orders.json
			// built above.
			if(orderStatus == 0)
			{
				url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.GET_ORDERS_BY_STATUS;
				url = url.replaceAll("ORDER_STATUS", "open");
			}
			else if(orderStatus == 1)
			{
				url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.GET_ORDERS_BY_STATUS;
				url = url.replaceAll("ORDER_STATUS", "complete");
			}
			
			//process and return
			return Http.<Order>get(url, Order.class);
		}

		/**
		 * Add product to order
		 * 
		 * @param aOrderId
		 * @param aQuantity
		 */
		public static ApiResponse addProduct(String aOrderId, String aProductId, int aQuantity, Map<String, Object> aProductAttributeValues) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_ADD_PRODUCT_TO_CART;
			// Order id, product id and quantity fill the three tokens, e.g. order 5, product 9,
			// quantity 2 gives orders/5.json?cart_action=add&product_id=9&quantity=2.
			url = url.replaceAll(TOKEN_ORDER_ID, aOrderId);
			url = url.replaceAll(TOKEN_PRODUCT_ID, aProductId);
			url = url.replaceAll(TOKEN_QUANTITY, "" + aQuantity);
			
			
			//process for attributes
			StringBuffer paParams = new StringBuffer();
			
			// A null attribute map skips this block, so only the base add URL is sent.
			if(aProductAttributeValues != null)
			{
				for(String productAttributeId : aProductAttributeValues.keySet()) {
					Object paValue = aProductAttributeValues.get(productAttributeId);
					
					// Only String values become parameters; values of any other type are skipped.
					// An entry "12" -> "Red" appends &product_attribute_12= followed by the
					// URL-encoded value.
					if(paValue instanceof String)
					{
						paParams.append("&product_attribute_");
						paParams.append(productAttributeId);
						paParams.append("=");
						paParams.append(CommunityHttpUtils.urlEncode(paValue.toString()));
					} 
				}
				
				//append to url
				if(paParams.length() > 0)
					url += paParams;
			}
			
			
			//process and return
			return Http.<Order>put(url, Order.class); 
		}

		/**
		 * Add photo product attribute
		 * 
		 * @param aOrderId
		 * @param aProductAttributeId
		 * @param aProductImageFilename
		 */
		public static ApiResponse addPhotoProductAttribute(Activity aActivity, String aOrderId, String aProductId, String aLineItemId, String aProductAttributeId, String aProductImageFilename) {
			
			//wrapper try
			try
			{
				//build url
				String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_ADD_PHOTO_PRODUCT_ATTRIBUTE;
				url = url.replaceAll(TOKEN_ORDER_ID, aOrderId);
	
				//build params
				MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// The request goes as a multipart body with a _method=PUT field. Beside it are the
				// cart_action the query-string calls use and the ids of the product and line item
				// to update.
				mpEntity.addPart("_method", new StringBody("PUT"));
				mpEntity.addPart("cart_action", new StringBody("update_line_item_attribute"));
				mpEntity.addPart("product_id", new StringBody(aProductId));
				mpEntity.addPart("line_item_id", new StringBody(aLineItemId));
				File imageFile = new File(aProductImageFilename);
				// The file is attached as it is and always labelled image/jpeg. The part name
				// nests the photo under the attribute, e.g. attribute 3 gives
				// product_attribute_3[photo].
				mpEntity.addPart("product_attribute_" + aProductAttributeId + "[" + "photo" + "]", new FileBody(imageFile, "image/jpeg")); //mime type is fixed
				
				//process and return
				return Http.<Order>put(url, mpEntity, Order.class);
			}
			catch(UnsupportedEncodingException uee)
			{
				// An UnsupportedEncodingException, and any other exception raised in building or
				// sending the request, is returned inside an ApiResponse rather than thrown.
				return new ApiResponse(uee);
			}
			catch(Exception e)
			{
				return new ApiResponse(e);
			}
		}
		
		/**
		 * Remove line item from order
		 * 
		 * @param aOrderId
		 * @param aLineItemId
		 */
		public static ApiResponse removeLineItem(String aOrderId, String aLineItemId) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_REMOVE_LINE_ITEM_FROM_CART;
			// e.g. order 5 and line item 11 give orders/5.json?cart_action=remove&line_item_id=11.
			url = url.replaceAll(TOKEN_ORDER_ID, aOrderId);
			url = url.replaceAll(TOKEN_LINE_ITEM_ID, aLineItemId);
			
			
			//process and return
			return Http.<Order>put(url, Order.class);
		}
		
		/**
		 * Update line item quantity
		 * 
		 * @param aOrderId
		 * @param aLineItemId
		 * @param aNewQuantity
		 */
		public static ApiResponse updateLineItemQuantity(String aOrderId, String aLineItemId, int aNewQuantity) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_UPDATE_LINE_ITEM_QUANTITY;
			url = url.replaceAll(TOKEN_ORDER_ID, aOrderId);
			url = url.replaceAll(TOKEN_LINE_ITEM_ID, aLineItemId);
			// e.g. order 5, line item 11 and quantity 3 give
			// orders/5.json?cart_action=update&line_item_id=11&quantity=3.
			url = url.replaceAll(TOKEN_QUANTITY, "" + aNewQuantity);
			
			//process and return
			return Http.<Order>put(url, Order.class);
		}
		
		/**
		 * Load checkout step
		 * 
		 * @param aOrderId
		 * @param aCheckoutStep
		 */
		public static ApiResponse loadCheckoutStep(String aOrderId, String aCheckoutStep) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_UPDATE_CHECKOUT_STEP;
			url = url.replaceAll(TOKEN_ORDER_ID, aOrderId);
			// Unlike the search phrase and promotion code, the step text is put in without
			// URL-encoding.
			url = url.replaceAll(TOKEN_CHECKOUT_STEP, aCheckoutStep);
			
			//process and return
			return Http.<Order>put(url, Order.class);
		}
		
		/**
		 * Update selected shipping methods for shipments
		 * 
		 * @param aOrder
		 */
		public static ApiResponse updateSelectedShippingMethods(Order aOrder) {
			
			//wrapper try
			try
			{
				//build url
				String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_UPDATE_ORDER_SELECT_SHIPPING_METHODS;
				// The body is the JSON from aOrder.toJSON("shipping_method_ids"). Any exception
				// here, including one from a null order, comes back inside the ApiResponse.
				url = url.replaceAll(TOKEN_ORDER_ID, aOrder.getId());
				
				//process and return
				return Http.<Order>put(url, aOrder.toJSON("shipping_method_ids"), Order.class);
			}
			catch(Exception e)
			{
				return new ApiResponse(e);
			}
		}
		
		/**
		 * Apply promotion to order
		 * 
		 * @param aOrder
		 * @param aPromoCode
		 */
		public static ApiResponse applyPromotion(Order aOrder, String aPromoCode) {
			
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_UPDATE_ORDER_APPLY_PROMOTION;
			// aOrder must be non-null here, since no try block wraps getId(). The promotion code
			// is URL-encoded before substitution.
			url = url.replaceAll(TOKEN_ORDER_ID, aOrder.getId());
			url = url.replaceAll(TOKEN_PROMOTION_CODE, CommunityHttpUtils.urlEncode(aPromoCode));
			
			//process and return
			return Http.<Order>put(url, Order.class);
		}

		/**
		 * Add payment method using Stripe token
		 * 
		 * @param aOrderId
		 * @param stripeToken
		 * @param name
		 * @param zipCode
		 * @param isDefault
		 */
		public static ApiResponse addPaymentMethodUsingStripeToken(String aOrderId, String stripeToken, String name, String zipCode, boolean isDefault) 
		{
			//build url
			String url = CommerceApiProxy.getBaseStoreApiUrl() + OrderApi.PUT_ADD_PAYMENT_METHOD_USING_STRIPE_TOKEN;
			// ORDER_ID is replaced first, then each payment placeholder in turn. Free-text values
			// are URL-encoded, and isDefault becomes the literal text true or false.
			url = url.replaceAll(TOKEN_ORDER_ID, aOrderId);
			url = url.replaceAll("STRIPE_TOKEN", CommunityHttpUtils.urlEncode(stripeToken));
			url = url.replaceAll("CARDHOLDER_NAME", CommunityHttpUtils.urlEncode(name));
			url = url.replaceAll("ZIP_CODE", CommunityHttpUtils.urlEncode(zipCode));
			url = url.replaceAll("IS_DEFAULT", isDefault?"true":"false");
			
			
			//process and return
			return Http.<Order>put(url, Order.class);			
		}
	}
	
	/*
	 * ShippingApi
	 */
	public static class ShippingApi {

		/**
		 * Its ORDER_ID text matches TOKEN_ORDER_ID, so the same replaceAll call fills it; the
		 * address type is fixed to shipping.
		 */
		protected static final String CREATE_SHIPPING_ADDRESS_URL = "addresses.json?order_id=ORDER_ID&address_type=shipping";
		protected static final String UPDATE_SHIPPING_ADDRESS_URL = "addresses/" + TOKEN_ADDRESS_ID + ".json";
		
		/**
		 * Save shipping address
		 * 
		 * @param aOrder
		 */
		public static ApiResponse saveShippingAddress(Order aOrder) {
			
			//wrapper try
			try
			{
				//new state
				if(aOrder.getShipAddress().getId() == null)
				{
					//build url
					String url = CommerceApiProxy.getBaseStoreApiUrl() + ShippingApi.CREATE_SHIPPING_ADDRESS_URL;
					// An address with no id yet is created by a POST to addresses.json for this
					// order. getId() + "" turns the order id into text before substitution.
					url = url.replaceAll(TOKEN_ORDER_ID, aOrder.getId() + "");
					
					//return
					return Http.<Order>post(url, aOrder.getShipAddress().toJSON(), Order.class);
				}
				else
				{
					//build url
					String url = CommerceApiProxy.getBaseStoreApiUrl() + ShippingApi.UPDATE_SHIPPING_ADDRESS_URL;
					// An address that already has an id is updated by a PUT to its own resource
					// with the same JSON body, e.g. id 8 gives addresses/8.json.
					url = url.replaceAll(TOKEN_ADDRESS_ID, aOrder.getShipAddress().getId() + "");
					
					//return
					return Http.<Order>put(url, aOrder.getShipAddress().toJSON(), Order.class);
				}
			}
			catch(Exception e)
			{
				// A missing ship address, a null order or a failing toJSON ends here and is
				// returned as an error response.
				return new ApiResponse(e);
			}
		}
	}
}
