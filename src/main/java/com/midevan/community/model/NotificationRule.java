package com.midevan.community.model;

/**
 * One way a configurable notification can be delivered, named by its method key.
 */
public class NotificationRule {

	String methodKey;

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}
}
