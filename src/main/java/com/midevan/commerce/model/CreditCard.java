package com.midevan.commerce.model;

/**
 * The card of a payment, filled by bean conversion. The server sends only the last four digits.
 */
public class CreditCard {

	String id;
	String type;
	String lastFour;
	int expMonth;
	int expYear;
	String billingZipCode;
	
	/**
	 * For example, last four "4242" gives "**** **** **** 4242".
	 */
	public String maskedNumber() {
		return "**** **** **** " + lastFour;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLastFour() {
		return lastFour;
	}
	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}
	public int getExpMonth() {
		return expMonth;
	}
	public void setExpMonth(int expMonth) {
		this.expMonth = expMonth;
	}
	public int getExpYear() {
		return expYear;
	}
	public void setExpYear(int expYear) {
		this.expYear = expYear;
	}
	public String getBillingZipCode() {
		return billingZipCode;
	}
	public void setBillingZipCode(String billingZipCode) {
		this.billingZipCode = billingZipCode;
	}
}
