package com.midevan.community.interfaces;

/**
 * Interface used for callbacks from the categorized groups view.
 * 
 *
 */
public interface CategorizedGroupsListener {
	
	/**
	 * Callback for when the user presses the find groups button.
	 * 
	 */
	public void findGroupsPressed();
}
