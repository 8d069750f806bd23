/*
 * Base for background API calls: a subclass overrides doInBackground to return an ApiResponse, and
 * execute sends the task to one of two shared thread pools instead of the default executor. When a
 * Context is given, onPreExecute shows a progress dialog with the given string resource.
 * onPostExecute then either hands the response payload to onPostSuccess or routes the failure to
 * showError, and it closes the dialog in both branches. Tasks built without a Context show no
 * dialog and no error, and they run on the larger pool.
 */
package com.midevan.community.task;

import android.app.Activity;
import android.content.Context;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.os.AsyncTask;
import com.midevan.community.os.Log;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApiAsyncTask extends AsyncTask<Void, Void, ApiResponse> {

    private static final String TAG = ApiAsyncTask.class.getSimpleName();

    private int mResId;

    private Context mContext;

    /*
     *
     *
     * Constructors
     *
     *
     */

    public ApiAsyncTask() {
        // The -1 resource id is never read, because onPreExecute skips the dialog when the context
        // is null.
        this(null, -1);
    }

    public ApiAsyncTask(Context aContext) {
        // Shows the default loading string while the task runs.
        this(aContext, R.string.loading);
    }

    public ApiAsyncTask(Context aContext, int aResId) {
        mContext = aContext;
        mResId = aResId;
    }

    /*
     *
     *
     * Core
     *
     *
     */

    @Override
    public AsyncTask<Void, Void, ApiResponse> execute(Void... params) {
        // Routes every execute call to the pool picked by getExecutor rather than to the AsyncTask
        // default executor.
        return executeOnExecutor(getExecutor(), params);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     * This should ALWAYS be overridden.
     */
    @Override
    protected ApiResponse doInBackground(Void... params) {
        // Returning null here makes onPostExecute take the failure branch and show the
        // unexpected-error dialog.
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (mContext != null) {
            Utils.ThemeProgressDialog.show(mContext, mResId);
        }
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        // A null result and a non-success status both count as failure, and the progress dialog is
        // dismissed before showError runs.
        if ((result == null) || !result.isStatusSuccess()) {
            Utils.ThemeProgressDialog.dismiss();
            showError(result);
        } else {
            // The dialog is dismissed after onPostSuccess returns, or with an error if it throws.
            try {
                onPostSuccess(result.getObj());
            } catch (Throwable t) {
                Log.e(TAG, "onPostSuccess failed " + t.getMessage());
                if (mContext != null) {
                    Utils.ThemeProgressDialog.dismiss();
                }
                showError(null);
                return;
            }
            if (mContext != null) {
                Utils.ThemeProgressDialog.dismiss();
            }
        }
    }

    /**
     * Hook for subclasses. It receives result.getObj() and is called only when the response
     * reports success.
     */
    protected void onPostSuccess(Object aObject) { }

    /*
     *
     *
     * Utils
     *
     *
     */

    protected Context getContext() {
        return mContext;
    }

    // Tasks without a UI context get the larger pool
    private ThreadPoolExecutor getExecutor() {
        ThreadPoolExecutor executor = null;
        if (mContext == null) {
            executor = ExecutorManager.getExecutorHigh();
        } else {
            executor = ExecutorManager.getExecutorLow();
        }

        return executor;
    }

    /**
     * Picks the message to show. A null response gives the generic error string. An HTTP error
     * with an Activity context replaces that activity's content with the no-internet view.
     * Otherwise the server's message is shown, or the generic string when that message is null or
     * empty.
     */
    protected void showError(ApiResponse response) {
        if (mContext == null) {
            return;
        }

        if (response == null) {
            Utils.ThemeAlertDialog.showError(mContext, R.string.error_unexpected);
        } else if (mContext instanceof Activity && response.isHttpError()) {
            ViewUtils.setContentViewNoInternet((Activity) mContext, mContext.getClass());
        } else {
            String errMsg = response.getErrorMessage();
            if (errMsg != null && !errMsg.equals("")) {
                Utils.ThemeAlertDialog.showError(mContext, errMsg);
            } else {
                Utils.ThemeAlertDialog.showError(mContext, R.string.error_unexpected);
            }
        }
    }

    /*
     *
     *
     * Statics
     *
     *
     */

    public static Executor getExecutorHigh() {
        // Exposes the shared pools so other code can submit work to the same executors the tasks
        // use.
        return ExecutorManager.getExecutorHigh();
    }

    public static Executor getExecutorLow() {
        return ExecutorManager.getExecutorLow();
    }

    /**
     * Creates each pool lazily, once. The getters are synchronized on the class, so two threads
     * cannot both create the same pool.
     */
    private static class ExecutorManager {

        private static final String TAG = ExecutorManager.class.getSimpleName();

        private static ThreadPoolExecutor executorHigh = null;
        private static ThreadPoolExecutor executorLow = null;

        protected static synchronized ThreadPoolExecutor getExecutorHigh() {
            if (executorHigh == null) {
                // Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue
                // instead of adding threads, so at most 8 tasks from this pool run at once.
                executorHigh = new ThreadPoolExecutor(
                        8,
                        64,
                        3000,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            return executorHigh;
        }

        protected static synchronized ThreadPoolExecutor getExecutorLow() {
            if (executorLow == null) {
                // Same settings as the high pool but with 3 core threads, so at most 3
                // context-bound tasks run at once and the rest queue.
                executorLow = new ThreadPoolExecutor(
                        3,
                        64,
                        3000,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            return executorLow;
        }

    }

}
