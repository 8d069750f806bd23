/*
 * Models an order with its line items, per-vendor groupings, shipping choices, address, payment
 * and totals, and converts it to and from the server's JSON. fromJSONObject builds the order by
 * bean conversion and then unwraps each nested collection, delegating to the fromJSONObject
 * methods of LineItem, Vendor, ShippingMethod, VendorOrderStatus and Payment. Vendors refer to
 * line items only by id, so getLineItemsForVendor and getLineItemsForVendorUnfulfilled join the
 * two lists. toJSON emits either a summary of the scalar fields or just the id and shipping method
 * ids, always wrapped under an "order" key.
 */
package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	public static final int ORDER_STATUS_OPEN = 0;
	public static final int ORDER_STATUS_COMPLETE = 1;
	public static final int ORDER_STATUS_ALL = 2;
	
	/**
	 * Compared against status by isCancelled; the match is case-sensitive.
	 */
	public static final String STATUS_CANCELLED = "cancelled";

	/**
	 * Used both as the JSON key read and written for shipping method ids and as the selector
	 * passed to toJSON(String).
	 */
	public static final String JSON_FIELD_SHIPPING_METHOD_IDS = "shipping_method_ids";
	
	String id;
	String number;
	String status;
	int itemCount;
	List<LineItem> lineItems;
	float itemTotal;
	float shipTotal;
	float taxTotal;
	float savingsTotal;
	float total;
	String recipient;
	Address shipAddress;
	List<Vendor> vendors;
	List<String> shippingMethodIds;
	List<ShippingMethod> shippingMethods;
	List<VendorOrderStatus> vendorOrderStatuses;
	Date submittedAt;
	Payment payment; 
	
	/**
	 * Nested loop over this order's line items and the vendor's ids, keeping the order of
	 * this.lineItems; a line item is added once per matching id, so an id the vendor lists twice
	 * yields two entries. Both lists must be non-null.
	 */
	public List<LineItem> getLineItemsForVendor(Vendor vendor){
		List<LineItem> lineItems = new ArrayList<LineItem>();
		for (LineItem lineItem : this.lineItems){
			for (String lineItemId : vendor.getLineItemIds()){
				if (lineItem.getId().equals(lineItemId)){
					lineItems.add(lineItem);
				}
			}
		}
		return lineItems;
	}

	/**
	 * Same join as getLineItemsForVendor, but drops lines whose quantityUnfulfilled is zero or
	 * negative; e.g. a line with quantity 3 and 0 unfulfilled is omitted.
	 */
	public List<LineItem> getLineItemsForVendorUnfulfilled(Vendor vendor){
		List<LineItem> lineItems = new ArrayList<LineItem>();
		for (LineItem lineItem : this.lineItems){
			for (String lineItemId : vendor.getLineItemIds()){
				if (lineItem.getId().equals(lineItemId) && lineItem.getQuantityUnfulfilled() > 0){
					lineItems.add(lineItem);
				}
			}
		}
		return lineItems;
	}

	
	/**
	 * Copies only the item count and the five totals from tempOrder; line items, vendors, address,
	 * payment and status on this order stay as they are.
	 */
	public void mergeTotals(Order tempOrder){
		setItemCount(tempOrder.getItemCount());
		setItemTotal(tempOrder.getItemTotal());
		setShipTotal(tempOrder.getShipTotal());
		setTaxTotal(tempOrder.getTaxTotal());
		setSavingsTotal(tempOrder.getSavingsTotal());
		setTotal(tempOrder.getTotal());
	}
	
	/**
	 * Summary form: passing null always skips the shipping-method-ids branch.
	 */
	public JSONObject toJSON() throws JSONException{
		return toJSON(null);
	}
	
	/**
	 * Only the exact value JSON_FIELD_SHIPPING_METHOD_IDS selects the short form, and only when
	 * ids are set; any other name, or null ids, gives the summary. The result is {"order":{...}}
	 * in both cases.
	 */
	public JSONObject toJSON(String jsonFieldName) throws JSONException{
		JSONObject jsonEntity = new JSONObject();
		
		jsonEntity.put("id", getId());
		if (jsonFieldName != null && jsonFieldName.equals(JSON_FIELD_SHIPPING_METHOD_IDS) && getShippingMethodIds() != null){
			JSONArray jsonShipMethodIdArray = new JSONArray();
			for (String shipMethodId : getShippingMethodIds()){
				jsonShipMethodIdArray.put(shipMethodId);
			}
			jsonEntity.put(JSON_FIELD_SHIPPING_METHOD_IDS, jsonShipMethodIdArray);
		}
		else{
			// The org.json put removes the key for a null value, so unset strings and submittedAt
			// are omitted rather than written as null. Floats widen to double, so 19.99f is
			// written as 19.989999771118164, and a NaN or infinite total makes put throw
			// JSONException.
			jsonEntity.put("number", number);
			jsonEntity.put("status", status);
			jsonEntity.put("item_count", itemCount);
			jsonEntity.put("item_total", itemTotal);
			jsonEntity.put("ship_total", shipTotal);
			jsonEntity.put("tax_total", taxTotal);
			jsonEntity.put("savings_total", savingsTotal);
			jsonEntity.put("total", total);
			jsonEntity.put("recipient", recipient);
			jsonEntity.put("submitted_at", submittedAt);
		}
		
		JSONObject jsonNewMainObject = new JSONObject();
		jsonNewMainObject.put("order", jsonEntity);
		
		return jsonNewMainObject;
	}
	
	/**
	 * Each nested entry is wrapped under a singular key, e.g. line_items: [{"line_item":{...}}]; a
	 * missing key leaves the matching field as bean conversion left it.
	 */
	public static Order fromJSONObject(JSONObject jsonObject) throws JSONException{
		Order order = (Order)JsonBeanUtils.convertJSONObjectToBean(jsonObject, Order.class);

		if (jsonObject.has("line_items")){
			List<LineItem> lineItems = new ArrayList<LineItem>();
			JSONArray jsonArray = jsonObject.getJSONArray("line_items");
			for (int i=0; i<jsonArray.length(); i++){
				JSONObject jsonLineItemWrapper = jsonArray.getJSONObject(i);
				JSONObject jsonLineItem = jsonLineItemWrapper.getJSONObject("line_item");
				LineItem lineItem = LineItem.fromJSONObject(jsonLineItem);
				lineItems.add(lineItem);
			}
			order.setLineItems(lineItems);
		}

		if (jsonObject.has("vendors")){
			List<Vendor> vendors = new ArrayList<Vendor>();
			JSONArray jsonArray2 = jsonObject.getJSONArray("vendors");
			for (int i=0; i<jsonArray2.length(); i++){
				JSONObject jsonVendorWrapper = jsonArray2.getJSONObject(i);
				JSONObject jsonVendor = jsonVendorWrapper.getJSONObject("vendor");
				Vendor vendor = Vendor.fromJSONObject(jsonVendor);
				vendors.add(vendor);
			}
			order.setVendors(vendors);
		}
		
		if (jsonObject.has(JSON_FIELD_SHIPPING_METHOD_IDS)){
			List<String> strValues = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.getJSONArray(JSON_FIELD_SHIPPING_METHOD_IDS);
			for (int i=0; i<jsonArray.length(); i++){
				String strValue = jsonArray.getString(i);
				strValues.add(strValue);
			}
			// An empty array is not stored, so this method never sets shippingMethodIds to an
			// empty list.
			if (strValues.size() > 0){
				order.setShippingMethodIds(strValues);
			}
		}

		if (jsonObject.has("shipping_methods")){
			List<ShippingMethod> shippingMethods = new ArrayList<ShippingMethod>();
			JSONArray jsonArray3 = jsonObject.getJSONArray("shipping_methods");
			for (int i=0; i<jsonArray3.length(); i++){
				JSONObject jsonShippingMethodWrapper = jsonArray3.getJSONObject(i);
				JSONObject jsonShippingMethod = jsonShippingMethodWrapper.getJSONObject("shipping_method");
				ShippingMethod shippingMethod = ShippingMethod.fromJSONObject(jsonShippingMethod);
				shippingMethods.add(shippingMethod);
			}
			order.setShippingMethods(shippingMethods);
		}

		if (jsonObject.has("vendor_order_statuses")){
			List<VendorOrderStatus> vendorOrderStatuses = new ArrayList<VendorOrderStatus>();
			JSONArray jsonArray4 = jsonObject.getJSONArray("vendor_order_statuses");
			for (int i=0; i<jsonArray4.length(); i++){
				JSONObject jsonVendorOrderStatusWrapper = jsonArray4.getJSONObject(i);
				JSONObject jsonVendorOrderStatus = jsonVendorOrderStatusWrapper.getJSONObject("vendor_order_status");
				VendorOrderStatus vendorOrderStatus = VendorOrderStatus.fromJSONObject(jsonVendorOrderStatus);
				vendorOrderStatuses.add(vendorOrderStatus);
			}
			order.setVendorOrderStatuses(vendorOrderStatuses);
		}
		
		// The address is double-wrapped as {"ship_address":{"address":{...}}} and built by bean
		// conversion alone.
		if (jsonObject.has("ship_address") && !jsonObject.isNull("ship_address")){
			JSONObject jsonShipAddressWrapper = jsonObject.getJSONObject("ship_address");
			JSONObject jsonShipAddress = jsonShipAddressWrapper.getJSONObject("address");
			Address address = (Address)JsonBeanUtils.convertJSONObjectToBean(jsonShipAddress, Address.class);
			order.setShipAddress(address);
		}

		// The wrapper's inner key picks the type: "payment" gives a card Payment with its credit
		// card, otherwise "paypal_payment" gives a PaypalPayment; if both appear, "payment" wins,
		// and if neither does, no payment is set.
		if (jsonObject.has("payment") && !jsonObject.isNull("payment")){
			JSONObject jsonPaymentWrapper = jsonObject.getJSONObject("payment");
			if (jsonPaymentWrapper.has("payment")){
				JSONObject jsonPayment = jsonPaymentWrapper.getJSONObject("payment");
				Payment payment = Payment.fromJSONObject(jsonPayment);
				order.setPayment(payment);				
			}
			else if (jsonPaymentWrapper.has("paypal_payment")){
				JSONObject jsonPaypalPayment = jsonPaymentWrapper.getJSONObject("paypal_payment");
				PaypalPayment paypalPayment = (PaypalPayment)JsonBeanUtils.convertJSONObjectToBean(jsonPaypalPayment, PaypalPayment.class);
				order.setPayment(paypalPayment);
			}
		}
		
		return order;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public List<LineItem> getLineItems() {
		return lineItems;
	}
	public void setLineItems(List<LineItem> lineItems) {
		this.lineItems = lineItems;
	}
	public float getItemTotal() {
		return itemTotal;
	}
	public void setItemTotal(float itemTotal) {
		this.itemTotal = itemTotal;
	}
	public float getShipTotal() {
		return shipTotal;
	}
	public void setShipTotal(float shipTotal) {
		this.shipTotal = shipTotal;
	}
	public float getTaxTotal() {
		return taxTotal;
	}
	public void setTaxTotal(float taxTotal) {
		this.taxTotal = taxTotal;
	}
	public float getSavingsTotal() {
		return savingsTotal;
	}
	public void setSavingsTotal(float savingsTotal) {
		this.savingsTotal = savingsTotal;
	}
	public float getTotal() {
		return total;
	}
	public void setTotal(float total) {
		this.total = total;
	}
	public Address getShipAddress() {
		return shipAddress;
	}
	public void setShipAddress(Address shipAddress) {
		this.shipAddress = shipAddress;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public List<Vendor> getVendors() {
		return vendors;
	}
	public void setVendors(List<Vendor> vendors) {
		this.vendors = vendors;
	}

	public List<String> getShippingMethodIds() {
		return shippingMethodIds;
	}

	public void setShippingMethodIds(List<String> shippingMethodIds) {
		this.shippingMethodIds = shippingMethodIds;
	}

	public List<ShippingMethod> getShippingMethods() {
		return shippingMethods;
	}

	public void setShippingMethods(List<ShippingMethod> shippingMethods) {
		this.shippingMethods = shippingMethods;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public List<VendorOrderStatus> getVendorOrderStatuses() {
		return vendorOrderStatuses;
	}

	public void setVendorOrderStatuses(List<VendorOrderStatus> vendorOrderStatuses) {
		this.vendorOrderStatuses = vendorOrderStatuses;
	}

	public Date getSubmittedAt() {
		return submittedAt;
	}

	public void setSubmittedAt(Date submittedAt) {
		this.submittedAt = submittedAt;
	}
	
	/**
	 * Linear scan returning the first vendor with an equal id; a miss throws a checked Exception
	 * naming the id rather than returning null.
	 */
	public Vendor getVendor(String pVendorId) throws Exception{
		for (Vendor zVendor : getVendors()) {
			if (zVendor.getId().equals(pVendorId)) {
				return zVendor;
			} 
		}
		throw new Exception("Order: Vendor not found: " + pVendorId);
	}
	
	/**
	 * Same lookup as getVendor, over line items.
	 */
	public LineItem getLineItem(String pLineItemId) throws Exception{
		for (LineItem zLineItem : getLineItems()) {
			if (zLineItem.getId().equals(pLineItemId)) {
				return zLineItem;
			} 
		}
		throw new Exception("Order: Line Item not found: " + pLineItemId);
	}
	
	/**
	 * Constant first, so a null status gives false instead of throwing.
	 */
	public boolean isCancelled(){
		return STATUS_CANCELLED.equals(this.getStatus());
	}
	
}
