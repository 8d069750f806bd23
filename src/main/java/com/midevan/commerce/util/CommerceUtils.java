/*
 * Keeps one shopping-cart Order shared across screens, and formats money and dates for display.
 * The order is held in three places kept in step: the static mOrder field, the application's
 * StaticStorage under the Order class name, and the order ID saved in Prefs. getOrFetchOrder
 * returns the in-memory order when there is one; otherwise it asks the server for a cart using the
 * saved ID, then caches the order and its ID before calling back. tryToApplyPromoCode builds on
 * getOrFetchOrder, and clearedCachedOrder resets all three places.
 */
package com.midevan.commerce.util;

import android.app.Activity;
import android.net.Uri;

import com.midevan.commerce.model.Order;
import com.midevan.community.R;
import com.midevan.community.interfaces.StaticStorage;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class CommerceUtils {
	
	/**
	 * Prefs key under which the current cart's order ID is saved, so it outlives the process.
	 */
	private static final String CACHED_ORDER_ID = "CommerceUtilsCachedOrderId";
	/**
	 * In-memory copy of the shared order, filled lazily from StaticStorage by getCachedOrder.
	 */
	static Order mOrder;
	
    /**
     * Built on the first amountAsString call and then reused by both overloads.
     */
    private static DecimalFormat sAmountDecimalFormat;
    private static Currency sCurrency;
    
    public interface OrderCallback {
    	void orderCallback(Order aOrder);
    }
	
	/**
	 * On a cache hit the callback runs at once on the caller's thread; otherwise it is called only
	 * from onPostSuccess, after the fetched order has been cached.
	 */
	public static void getOrFetchOrder( final Activity aActivity, final OrderCallback orderCallback ) {
		final Order order = getCachedOrder(aActivity);
		if(  order == null ) {
			
			new ApiAsyncTask( aActivity ) {

				@Override
				protected ApiResponse doInBackground(Void... params) {
					// Passes the saved cart ID, or null if none has been stored.
					String cachedOrderIdOrNull = getCachedOrderId(aActivity);
					return CommerceApiProxy.OrderApi.getOrCreateCart(cachedOrderIdOrNull);
					
				}

				protected void onPostSuccess(Object aObject) {
					Order order = (Order) aObject;
					// Caching the order and its ID means later calls in this process take the
					// in-memory path, and a fetch after a restart sends this ID.
					cacheOrder(aActivity, order);
					setCachedOrderId(aActivity, order.getId());
					orderCallback.orderCallback(order);
				}
				
			}.execute();
		} else {
			orderCallback.orderCallback(order);
		}
	}

	/**
	 * Does nothing unless the URI has a "promo" query parameter; for example "...?promo=SAVE10"
	 * makes sure an order exists and then applies SAVE10 to it in the background.
	 */
	public static void tryToApplyPromoCode( final Activity aActivity, Uri pendingPromo ) {
		final String promoCode = pendingPromo.getQueryParameter("promo");
		if( promoCode != null ) {
			CommerceUtils.getOrFetchOrder(aActivity, new OrderCallback() {
				@Override
				public void orderCallback(final Order aOrder) {
					new ApiAsyncTask( aActivity, R.string.applying_promo ) {

						@Override
						protected ApiResponse doInBackground(Void... params) {
							return CommerceApiProxy.OrderApi.applyPromotion( aOrder, promoCode );
						}

						@Override
						protected void onPostSuccess(Object aObject) {
							// Merge the promo result into the Order the promo was applied to.
							aOrder.mergeTotals((Order) aObject);
							Utils.ThemeAlertDialog.showInfo(aActivity, aActivity.getString(R.string.promo_code_applied, promoCode));
						}
					}.execute();
				}
			});
		}
	}
	
	/**
	 * Returns our shared in-memory representation of our application scoped order.
	 */
    public static Order getCachedOrder( Activity aActivity ) {
    	// StaticStorage is consulted only while the field is null, so an empty lookup is retried
    	// on the next call.
    	if( mOrder == null) {
    		mOrder = (Order) ((StaticStorage) aActivity.getApplication()).getStatic(Order.class.getName());
    		return mOrder;
    	} else {
    		return mOrder;
    	}
    }
	
	/**
	 * @param aOrder Cache this order and make it available to other components (activities and fragments).
	 */
	public static void cacheOrder( Activity aActivity, Order aOrder ) {
		// The field and the storage entry are set together, so getCachedOrder returns the same
		// object either way.
		mOrder = aOrder;
		((StaticStorage) aActivity.getApplication()).setStatic(Order.class.getName(), aOrder);
	}
	
	/**
	 * Returns the persisted ID of our cached 'Order'.
	 * @return The last used cart ID or null.
	 */
	public static String getCachedOrderId( Activity aActivity ) {
		return Prefs.getString(aActivity, CACHED_ORDER_ID, null);
	}
	
	/**
	 * @param aOrderId The ID of the cached order to persist.
	 */
	public static void setCachedOrderId( Activity aActivity, String aOrderId ) {
		Prefs.putString(aActivity, CACHED_ORDER_ID, aOrderId);
	}
	
	/**
	 * After this, the next getOrFetchOrder goes to the server with a null cart ID.
	 */
	public static void clearedCachedOrder( Activity aActivity) {
		Prefs.putString(aActivity, CACHED_ORDER_ID, null);
		mOrder = null;
		((StaticStorage) aActivity.getApplication()).setStatic(Order.class.getName(), null);
	}
	
    /**
     * Formats an amount as a USD string with two fraction digits.
     * @param amount
     * @return a string ideal for UI display.
     */
    public static String amountAsString(Double amount) {
    	if( sCurrency == null ) {
    		sCurrency = Currency.getInstance("USD");
    	}
    	
    	if( sAmountDecimalFormat == null ) {
    		sAmountDecimalFormat = new DecimalFormat();
    		sAmountDecimalFormat.setMinimumFractionDigits(2);
    		sAmountDecimalFormat.setMaximumFractionDigits(2);
    		sAmountDecimalFormat.setCurrency(sCurrency);
    	}
    	
        // The currency symbol is prepended by hand; with a US default locale, 1234.5 gives
        // "$1,234.50", and the symbol and separators follow the device's locale.
        return sCurrency.getSymbol() + sAmountDecimalFormat.format(amount);
    }
    
	/**
	 * The float is widened to double and rounded to two digits by the shared formatter, so 0.1f
	 * prints as "$0.10" under a US locale.
	 */
	public static String amountAsString(float amount) {
    	if( sCurrency == null ) {
    		sCurrency = Currency.getInstance("USD");
    	}
    	
    	if( sAmountDecimalFormat == null ) {
    		sAmountDecimalFormat = new DecimalFormat();
    		sAmountDecimalFormat.setMinimumFractionDigits(2);
    		sAmountDecimalFormat.setMaximumFractionDigits(2);
    		sAmountDecimalFormat.setCurrency(sCurrency);
    	}
    	
        return sCurrency.getSymbol() + sAmountDecimalFormat.format(amount);
	}
    
    public static String dateAsMMMddYYYY(Date aDate) {
    	// Three-letter month, two-digit day and four-digit year, always in US English whatever the
    	// device locale.
    	return dateAsString(aDate, "MMM dd, yyyy", Locale.US);
    }
    
    public static String dateAsMMddYY(Date aDate) {
    	return dateAsString(aDate, "MM/dd/yy", Locale.US);
    }
	
    public static String dateAsString(Date aDate, String aFormat, Locale aLocale) {
    	// A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
    	// shared between callers.
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(aFormat, aLocale);
    	return simpleDateFormat.format(aDate);
    }
	
}
