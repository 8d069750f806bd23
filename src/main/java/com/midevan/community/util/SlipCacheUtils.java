package com.midevan.community.util;

import android.content.Context;

import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.response.CategorizedGroupsResponse;
import com.midevan.community.task.ApiAsyncTask;

/**
 * The categorized groups answer, kept in memory for the life of the process so the group screens
 * and group links need not ask the server again.
 */
public class SlipCacheUtils {

	private static CategorizedGroupsResponse sCategorizedGroupsResponse = null;

	public static CategorizedGroupsResponse getCachedCategorizedGroupsResponse() {
		return sCategorizedGroupsResponse;
	}

	public static void setCachedCategorizedGroupsResponse(CategorizedGroupsResponse aResponse) {
		sCategorizedGroupsResponse = aResponse;
	}

	/**
	 * Fetches the categorized groups in the background, without any dialog, and caches them when
	 * the server answers; a failure leaves the cache as it was.
	 */
	public static void asyncBuildCache(final Context aContext) {
		new ApiAsyncTask() {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				return ApiProxy.getCategorizedGroups(LocationUtils.getLastKnownLocation(aContext.getApplicationContext()));
			}

			@Override
			protected void onPostSuccess(Object aObject) {
				setCachedCategorizedGroupsResponse((CategorizedGroupsResponse) aObject);
			}
		}.execute();
	}
}
