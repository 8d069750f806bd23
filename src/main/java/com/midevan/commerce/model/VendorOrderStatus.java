/*
 * Holds the vendor id, the status text and the tracking number for one vendor within an order.
 * fromJSONObject fills them from JSON through JsonBeanUtils. The status is kept as the server's
 * raw string, with no mapping to fixed values.
 */
package com.midevan.commerce.model;

import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where one vendor's part of an order stands.
 */
public class VendorOrderStatus {

	String vendorId;
	String status;
	String trackingNumber;
	
	/**
	 * Expects the status already unwrapped from its "vendor_order_status" key.
	 */
	public static VendorOrderStatus fromJSONObject(JSONObject jsonObject) throws JSONException {
		return (VendorOrderStatus)JsonBeanUtils.convertJSONObjectToBean(jsonObject, VendorOrderStatus.class);
	}
	
	public String getVendorId() {
		return vendorId;
	}
	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTrackingNumber() {
		return trackingNumber;
	}
	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}
}
