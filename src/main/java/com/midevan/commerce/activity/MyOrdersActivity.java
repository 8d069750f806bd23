/*
 * Lists the user's store orders of one status. startActivity puts the status in an extra, and
 * onCreate reads it, sets the layout, titles the screen by status and fetches the orders in the
 * background through ApiAsyncTask. On success each order is inflated into a row and added to the
 * list, and the empty message is shown only when no orders came back.
 */
package com.midevan.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.commerce.model.Order;
import com.midevan.commerce.util.CommerceApiProxy;
import com.midevan.commerce.util.CommerceUtils;
import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.ViewUtils;

import java.util.List;

/*
 * Store "My Orders": the open, the completed or all of the user's orders.
 */
public class MyOrdersActivity extends CommerceBaseActivity {
	
	/**
	 * Extra key carrying the order status from startActivity to onCreate.
	 */
	private static final String EXTRA_ORDER_STATUS = "OrderStatus";
	
	/**
	 * Order.ORDER_STATUS_OPEN, ORDER_STATUS_COMPLETE or ORDER_STATUS_ALL.
	 */
	private int mOrderStatus;
	
	/**
	 * Opening the screen through this method makes sure the status extra is set.
	 */
	public static void startActivity(Activity aActivity, int aOrderStatus) {
		Intent intent = new Intent(aActivity, MyOrdersActivity.class);
		intent.putExtra(EXTRA_ORDER_STATUS, aOrderStatus);
		aActivity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An intent without the extra, such as one not built by startActivity, shows all orders.
		mOrderStatus = getIntent().getIntExtra(EXTRA_ORDER_STATUS, Order.ORDER_STATUS_ALL);
		
		// Log google analytics event
		AnalyticsUtils.logEvent("Store/MyOrders", "store_my_orders");
		
		ViewUtils.setContentView(this, R.layout.commerce_my_orders);
		
		initViews();
		fetchData();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		// Any status other than open or complete, an unknown value included, gets the order
		// history title.
		if (mOrderStatus == Order.ORDER_STATUS_OPEN) {
			setNavTitle(R.string.open_orders);
		} else if (mOrderStatus == Order.ORDER_STATUS_COMPLETE) {
			setNavTitle(R.string.completed_orders);
		} else {
			setNavTitle(R.string.order_history);
		}
	}
	
	private void fetchData() {
		new ApiAsyncTask(this) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				// The status read in onCreate picks which orders the request asks for.
				return CommerceApiProxy.OrderApi.getOrders(mOrderStatus);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostSuccess(Object aObject) {
				// The cast takes the result of a successful getOrders request to be a list of
				// Order.
				showOrders((List<Order>) aObject);
			}
		}.execute();
	}
	
	private void showOrders(List<Order> aOrders) {
		LinearLayout ordersLinearLayout = (LinearLayout) findViewById(R.id.commerceMyOrdersList);
		// Rows are appended to whatever the list already holds, so a second call would add the
		// same orders again.
		for (Order order : aOrders) {
			ordersLinearLayout.addView(getOrderView(order, ordersLinearLayout));
		}
		// For example, zero orders make the empty message VISIBLE, and three make it GONE.
		findViewById(R.id.commerceMyOrdersEmpty).setVisibility(aOrders.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * An order not submitted yet has no date.
	 */
	private View getOrderView(Order aOrder, LinearLayout aParent) {
		// Inflating with the parent but not attaching gives the row the list's layout params, and
		// showOrders adds it itself.
		View orderView = getLayoutInflater().inflate(R.layout.commerce_my_orders_item, aParent, false);
		((TextView) orderView.findViewById(R.id.commerceMyOrdersItemNumber)).setText(getString(R.string.order_number, aOrder.getNumber()));
		((TextView) orderView.findViewById(R.id.commerceMyOrdersItemDate)).setText(aOrder.getSubmittedAt() == null ? "" : CommerceUtils.dateAsMMMddYYYY(aOrder.getSubmittedAt()));
		((TextView) orderView.findViewById(R.id.commerceMyOrdersItemTotal)).setText(CommerceUtils.amountAsString(aOrder.getTotal()));
		((TextView) orderView.findViewById(R.id.commerceMyOrdersItemStatus)).setText(aOrder.getStatus());
		return orderView;
	}
}
