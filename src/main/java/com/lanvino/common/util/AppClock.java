package com.lanvino.common.util;

import android.os.SystemClock;

/**
 * The application's start time, taken once when the application is created.
 */
public final class AppClock {

	private static long sStartElapsedRealtime = -1;

	private AppClock() {
	}

	/** Marks now as the application's start; later calls keep the first mark. */
	public static synchronized void start() {
		if (sStartElapsedRealtime < 0) {
			sStartElapsedRealtime = SystemClock.elapsedRealtime();
		}
	}
}
