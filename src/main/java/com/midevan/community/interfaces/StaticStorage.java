package com.midevan.community.interfaces;

/**
 * In-memory values shared between screens for the life of the process, kept by the app's
 * Application class. Screens reach it through (StaticStorage) getApplication().
 */
public interface StaticStorage {

	public void setStatic(String key, Object value);

	/**
	 * Null when nothing is stored under the key.
	 */
	public Object getStatic(String key);

	/**
	 * The stored value, or aDefault when nothing is stored under the key.
	 */
	public <T> T getStatic(String key, T aDefault);
}
