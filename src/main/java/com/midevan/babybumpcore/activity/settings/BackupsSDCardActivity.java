/*
 * Settings screen with two buttons, each of which opens a confirmation dialog before acting on the
 * SD card backup. Confirming a backup calls the backup utility and leaves the screen open.
 * Confirming a restore chooses between a database restore and a JSON restore according to the kind
 * of the newest backup, then returns RESULT_OK and closes the screen.
 */
package com.midevan.babybumpcore.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.BackupSDCardUtils;
import com.midevan.community.util.ViewUtils;

/**
 * 
 * Activity to allow user the manual backup sd card feature
 * 
 */
public class BackupsSDCardActivity extends BabyBumpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ViewUtils.setContentViewWithGCRetry(this, R.layout.backups_sd_card);
		this.setTitle(R.string.backups);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Button backupButton = (Button) findViewById(R.id.backup_button);
		Button restoreButton = (Button) findViewById(R.id.restore_button);

		backupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The dialog can be cancelled and Cancel has no listener, so backing out only
				// closes the dialog and touches no data.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BackupsSDCardActivity.this)
						.setTitle(getString(R.string.backup_data_question_mark))
						.setMessage(getString(R.string.confirm_backup_data_message)).setCancelable(true)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Backup keeps the user on this screen; only the restore path
								// below sets a result and finishes the activity.
								BackupSDCardUtils.backupDatabaseToSDCard(BackupsSDCardActivity.this);
							}
						}).setNegativeButton("Cancel", null);

				dialogBuilder.create().show();
			}
		});

		restoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BackupsSDCardActivity.this)
						.setTitle(getString(R.string.restore_data_question_mark))
						.setMessage(getString(R.string.confirm_restore_data_message)).setCancelable(true)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The restore route follows the format of the latest backup: a
								// database copy is restored directly, and any other backup has its
								// application data rebuilt from JSON.
								if (BackupSDCardUtils.latestBackupIsDatabase()) {
									BackupSDCardUtils.restoreDatabaseFromSDCard(BackupsSDCardActivity.this);
								}
								else {
									BackupSDCardUtils.restoreApplicationFromJSON(BackupsSDCardActivity.this);
								}

								// RESULT_OK is set after whichever restore call ran, so the
								// calling activity learns that a restore was confirmed.
								setResult(RESULT_OK);
								finish();
							}
						}).setNegativeButton("Cancel", null);

				dialogBuilder.create().show();
			}
		});
	}
}
