/*
 * Checks that the package's AsyncTask runs its work on the given executor and delivers the result
 * on the main thread. The two hooks record their threads and result into arrays, because the
 * anonymous class can only reach effectively final locals.
 */
package com.midevan.community.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

	@Test
	public void workRunsInTheBackgroundAndItsResultComesBackOnTheMainThread() throws Exception {
		final Thread[] threads = new Thread[2];
		final String[] result = new String[1];
		ExecutorService executor = Executors.newSingleThreadExecutor();
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				threads[0] = Thread.currentThread();
				return params[0] + "!";
			}

			@Override
			protected void onPostExecute(String aResult) {
				threads[1] = Thread.currentThread();
				result[0] = aResult;
			}
		}.executeOnExecutor(executor, "done");
		// Shutting down and awaiting termination lets the background work finish. onPostExecute is
		// then expected to run when the main looper is idled on the next line.
		executor.shutdown();
		executor.awaitTermination(5, TimeUnit.SECONDS);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
		assertSame(Looper.getMainLooper().getThread(), threads[1]);
		assertEquals("done!", result[0]);
	}
}
