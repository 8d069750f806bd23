/*
 * Callback that backupNow invokes once a backup is saved.
 */
package com.midevan.babybumpcore.util;

public interface BackupUtilsDelegate {
	
	public void backupCompleted();

}
