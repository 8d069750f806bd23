/*
 * A Payment made through PayPal, built by Order.fromJSONObject from a "paypal_payment" object
 * through bean conversion, that displays its PayPal email instead of card details.
 */
package com.midevan.commerce.model;

import android.app.Activity;

import com.midevan.community.R;

public class PaypalPayment extends Payment {

	String paypalTransactionId;
	String paypalToken;
	String paypalEmail;
	
	/**
	 * Two newline-terminated lines: the label followed by a colon, then the email; a null email
	 * prints as "null".
	 */
	@Override
	public String toMultilineString(Activity aActivity){
		StringBuffer str = new StringBuffer();
		
		str.append(aActivity.getString(R.string.paypal_email) + ":" + "\n");
		str.append(paypalEmail + "\n");
		
		return str.toString();
	}
	
	public String getPaypalTransactionId() {
		return paypalTransactionId;
	}
	public void setPaypalTransactionId(String paypalTransactionId) {
		this.paypalTransactionId = paypalTransactionId;
	}
	public String getPaypalToken() {
		return paypalToken;
	}
	public void setPaypalToken(String paypalToken) {
		this.paypalToken = paypalToken;
	}
	public String getPaypalEmail() {
		return paypalEmail;
	}
	public void setPaypalEmail(String paypalEmail) {
		this.paypalEmail = paypalEmail;
	}
	
}
