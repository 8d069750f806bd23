/*
 * Holds a payment's id, amount, status, charge id and credit card, built from JSON and rendered as
 * display text. fromJSONObject fills the plain fields by bean conversion and then unwraps the
 * nested credit card. toMultilineString formats that card with labels from the given Activity's
 * string resources, and PaypalPayment overrides it.
 */
package com.midevan.commerce.model;

import android.app.Activity;

import com.midevan.community.R;
import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

	String id;
	CreditCard creditCard;
	float amount;
	String status;
	String stripeChargeId;
	
	public static Payment fromJSONObject(JSONObject jsonObject) throws JSONException {
		Payment payment = (Payment)JsonBeanUtils.convertJSONObjectToBean(jsonObject, Payment.class);
		
		// The card comes as {"credit_card":{"credit_card":{...}}}; with the key absent, the card
		// stays as bean conversion left it.
		if (jsonObject.has("credit_card")){
			JSONObject jsonCreditCardWrapper = jsonObject.getJSONObject("credit_card");
			JSONObject jsonCreditCard = jsonCreditCardWrapper.getJSONObject("credit_card");
			CreditCard creditCard = (CreditCard)JsonBeanUtils.convertJSONObjectToBean(jsonCreditCard, CreditCard.class);
			payment.setCreditCard(creditCard);
		}
		
		return payment;
	}
	
	/**
	 * Four lines: card type, masked number, the expiry label with month/year, and the zip label
	 * with zip; the last line has no trailing newline. Requires creditCard to be set.
	 */
	public String toMultilineString(Activity aActivity){
		StringBuffer str = new StringBuffer();
		
		str.append(creditCard.getType() + "\n");
		str.append(creditCard.maskedNumber() + "\n");
		str.append(aActivity.getString(R.string.final_review_exp_caps) + " " + creditCard.getExpMonth() + "/" + creditCard.getExpYear() + "\n");
		str.append(aActivity.getString(R.string.final_review_zip_caps) + " " + creditCard.getBillingZipCode());
		
		return str.toString();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CreditCard getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStripeChargeId() {
		return stripeChargeId;
	}

	public void setStripeChargeId(String stripeChargeId) {
		this.stripeChargeId = stripeChargeId;
	}
	
	
	
}
