// Stand-in for com.crashlytics.android.Crashlytics (a crash-reporting service, so a plain stand-in):
// start installs a crash handler that writes the crash to the log and then hands it on to the handler
// that was there before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static boolean started;

	public static synchronized void start(Context context) {
		if (started)
			return;
		started = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("Crashlytics", "Crash in thread " + thread.getName(), ex);
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
	}
}
