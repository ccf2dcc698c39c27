package com.lanvino.common.util;

/**
 * Writes straight to logcat (android.util.Log), without the file and memory destinations of
 * {@link Log}; used by Log itself and by code that runs before logging is configured.
 */
public final class AndroidLog {

	private AndroidLog() {
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return android.util.Log.w(tag, msg, tr);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return android.util.Log.e(tag, msg, tr);
	}

	/** Logs at the given priority; the stack trace of tr, when given, follows the message. */
	public static int println(int priority, String tag, String msg, Throwable tr) {
		if (tr != null) {
			msg = msg + '\n' + android.util.Log.getStackTraceString(tr);
		}
		return android.util.Log.println(priority, tag, msg);
	}
}
