/*
 * Lists the user's cloud backups, fetched from the server each time the screen is created, and
 * lets the user restore or delete one through a two-step dialog. The list request's success
 * handler stores the records in mBackups and installs a fresh BackupsCloudListAdapter over that
 * same list. A delete calls the server, removes the record locally and installs a new adapter,
 * because the adapter keeps no data set observers and cannot refresh the list itself. A restore
 * runs BackupUtils.restoreFromAppData in a background task behind a progress dialog, then returns
 * RESULT_OK so the cloud backups screen reloads.
 */
package com.midevan.babybumpcore.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseListActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.BackupUtils;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.ApplicationData;
import com.midevan.community.os.AsyncTask;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.List;

/**
 * BackupsCloudListActivity
 * 
 * This activity lists the user's cloud backups and allows restoring or deleting them
 */
public class BackupsCloudListActivity extends BabyBumpBaseListActivity  {

	private final static String TAG = BackupsCloudListActivity.class.getName();

	// Local data
	List<ApplicationData> mBackups;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.setContentViewWithGCRetry(this, R.layout.backups_cloud_list);
		setTitle(R.string.cloud_backups);

		// A transparent background and cache hint with no dividers let the rows draw straight over
		// the activity background.
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		// Every time you visit this tab you will see the server version of your
		// data.
		new ApiAsyncTask(this) {

			@Override
			protected ApiResponse doInBackground(Void... aVoid) {
				return ApiProxy.RESTApplicationData.list(BackupsCloudListActivity.this);
			}

			@Override
			protected void onPostSuccess(final Object aObject) {
				handleResponse((List<ApplicationData>) aObject);
			}

		}.execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Clicks are ignored until handleResponse has stored the list, because mBackups stays null
		// before then.
		if (mBackups != null) {
			final ApplicationData appData = mBackups.get(position);

			AlertDialog.Builder builder = Utils.getAlertDialogBuilder(BackupsCloudListActivity.this);
			builder.setItems(R.array.backup_cloud_data_options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped entry in the backup_cloud_data_options
					// array: 0 restores, 1 deletes, and any other index does nothing.
					if (which == 0) { // Restore
						// Code to confirm the restore and do the restore
						AlertDialog.Builder confirm = Utils.getAlertDialogBuilder(BackupsCloudListActivity.this);
						confirm.setTitle(R.string.restore_data_question_mark);
						// The confirmation text is formatted with the chosen backup's name.
						confirm.setMessage(getString(R.string.restore_backup_confirm_text, appData.getName()));
						confirm.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doRestore(appData);
							}
						});
						confirm.setNegativeButton(R.string.cancel, null);
						confirm.show();
					} else if (which == 1) { // Delete
						// Code to confirm the delete and do the delete
						AlertDialog.Builder confirm = Utils.getAlertDialogBuilder(BackupsCloudListActivity.this);
						confirm.setTitle(R.string.delete_backup_question_mark);
						confirm.setMessage(getString(R.string.delete_backup_confirm_text, appData.getName()));
						confirm.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								new ApiAsyncTask(BackupsCloudListActivity.this) {

									@Override
									protected ApiResponse doInBackground(Void... aVoid) {
										return ApiProxy.RESTApplicationData.delete(BackupsCloudListActivity.this, appData);
									}

									@Override
									protected void onPostSuccess(final Object aObject) {
										// Removes the record from the same list the current
										// adapter holds, then sets a new adapter, since the old
										// one never tells the list view about changes.
										mBackups.remove(appData);
										getListView().setAdapter(new BackupsCloudListAdapter(BackupsCloudListActivity.this, mBackups));

										Utils.ThemeAlertDialog.show(BackupsCloudListActivity.this, R.string.backup_deleted, R.string.backup_deleted_msg);
									}
								}.execute();
							}
						});
						confirm.setNegativeButton(R.string.cancel, null);
						confirm.show();
					}
				}
			});
			builder.show();
		}
	}

	protected void doRestore(final ApplicationData appData) {
		// The progress dialog is shown on the UI thread before the task starts and is dismissed
		// from the runnable posted after the restore.
		Utils.ThemeProgressDialog.show(BackupsCloudListActivity.this, R.string.restoring_backup);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				BackupUtils.restoreFromAppData(BackupsCloudListActivity.this, appData);

				// Dialog work is posted back to the UI thread because doInBackground runs off it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.ThemeProgressDialog.dismiss();
						Utils.ThemeAlertDialog.showInfo(BackupsCloudListActivity.this, R.string.backup_restored,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface aDialog, int aWhich) {
										// RESULT_OK is set only after the user acknowledges the
										// message; BackupsCloudActivity then relaunches itself.
										setResult(RESULT_OK);
										finish();
									}
								});
					}
				});

				return null;
			}
		}.execute();
	}

	protected void handleResponse(List<ApplicationData> aBackups) {
		// get the number of backups
		mBackups = aBackups;
		getListView().setAdapter(new BackupsCloudListAdapter(this, mBackups));
	}

	// The inner class that binds the row
	class BackupsCloudListAdapter implements ListAdapter {
		
		Activity mContext;
		/**
		 * Holds the list reference it was given, not a copy, so removals made by the activity on
		 * the same list are seen here.
		 */
		List<ApplicationData> mBackups;
		LayoutInflater mInflater;
		
		BackupsCloudListAdapter(Activity aActivity, List<ApplicationData> aAppData) {
			mContext = aActivity;
			mInflater = LayoutInflater.from(mContext);
			mBackups = aAppData;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return mBackups != null ? mBackups.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			return mBackups != null && position < mBackups.size() ? mBackups
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the record's hashCode as the id, or 0 when out of range; hasStableIds returns
			// false, so the list does not rely on these ids.
			return mBackups != null && position < mBackups.size() ? mBackups
					.get(position).hashCode() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			try {
				// An ordinary exception while building the row is logged and a null view is
				// returned.
				view = getViewInner(position, convertView, parent);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (Throwable t) {
				// Other throwables, such as OutOfMemoryError, trigger two garbage collections with
				// finalization in between and then one retry that has no catch, so a second
				// failure propagates.
				Log.e(TAG, t.getMessage());
				System.gc();
				System.runFinalization();
				System.gc();
				view = getViewInner(position, convertView, parent);
			}

			return view;
		}
		
		public View getViewInner(int position, View convertView, ViewGroup parent) {

			// A null record from getItem makes the getName call below throw, and getView catches
			// and logs that.
			final ApplicationData appData = (ApplicationData) this.getItem(position);
			View v = convertView;
			if (v == null) {
				// A new row is inflated without a parent only when there is no recycled view;
				// otherwise the recycled row is reused and only its two texts and backgrounds are
				// overwritten.
				v = mInflater.inflate(R.layout.backups_cloud_list_row, null);
				v.setBackgroundColor(Color.TRANSPARENT);
			} 
			
			TextView appDataNameTextView = (TextView)v.findViewById(R.id.backup_name_textview);
			appDataNameTextView.setBackgroundColor(Color.TRANSPARENT);
			appDataNameTextView.setText(appData.getName());
			
			TextView appDataLastSavedTextView = (TextView)v.findViewById(R.id.backup_last_saved_textview);
			appDataLastSavedTextView.setBackgroundColor(Color.TRANSPARENT);
			// The last_saved_colon string is formatted with the record's updated-at time as a long
			// date-time.
			appDataLastSavedTextView.setText(getString(R.string.last_saved_colon, SlipDateUtils.longDateTimeString(appData.getUpdatedAt())));
			
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			// Reports non-empty even when getCount is 0.
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
