package com.midevan.community.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's own AsyncTask: onPreExecute runs on the calling thread, doInBackground on the given
 * executor, and onPostExecute with its result on the main thread. execute() runs tasks one after
 * another on a single background thread; executeOnExecutor lets a task pick its own pool, as
 * ApiAsyncTask does.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	private static Handler sHandler;

	public AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		onPreExecute();
		exec.execute(new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				getHandler().post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}
}
