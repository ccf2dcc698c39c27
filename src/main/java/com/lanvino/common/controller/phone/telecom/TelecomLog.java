/*
 * Static logging helpers that prefix every tag with "TelecomLog:" and pass the message and a
 * priority to the shared Log utility. DEBUG_LOG_LEVEL controls two things: whether the caller's
 * stack string is appended to each message, and whether the dv methods and the stack-trace
 * printing run at all. For example, d("BtManager", "x") logs under the tag "TelecomLog:BtManager".
 */
package com.lanvino.common.controller.phone.telecom;

import com.lanvino.common.util.Log;

public class TelecomLog {

	public static final int DEBUG_LOG_LEVEL_NONE = 0;
	public static final int DEBUG_LOG_LEVEL_BASIC = 1;
	public static final int DEBUG_LOG_LEVEL_VERBOSE = 2;

	/**
	 * This is a compile-time constant set to VERBOSE. With that value every ternary below takes
	 * the branch that appends the caller stack, dv always logs, and each Throwable overload also
	 * prints the stack trace. Lowering the level removes the stack suffix and the trace printing,
	 * and makes dv silent.
	 */
	public final static int DEBUG_LOG_LEVEL = DEBUG_LOG_LEVEL_VERBOSE;

	private static final String TAG = "TelecomLog";
	
	// log d
	public static void d(String tag, String message) {
		Log.println(3, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
	}
	
	// log d
	public static void d(String tag, String message, Throwable e) {
		Log.println(3, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
		if (DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) {
			// printStackTrace goes to standard error, not through Log, so the trace is not written
			// under the log tag.
			e.printStackTrace();
		}
	}	
	
	// log dv
	public static void dv(String tag, String message) {
		// dv is the verbose-only variant of d. It logs at the same priority, but only when the
		// level is VERBOSE.
		if (DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) {
			Log.println(3, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
		}
	}	
	
	/**
	 * Logs nothing and prints no trace unless the level is VERBOSE.
	 */
	public static void dv(String tag, String message, Throwable e) {
		if (DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) {
			Log.println(3, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
			e.printStackTrace();
		}
	}	

	// log i
	public static void i(String tag, String message) {
		Log.println(4, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
	}

	// log w, used for warnings
	public static void w(String tag, String message) {
		Log.println(5, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
	}

	// log w, used for warnings
	public static void w(String tag, String message, Throwable e) {
		Log.println(5, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
		
		if (DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) {
			e.printStackTrace();
		}
	}

	// log e, used for errors
	public static void e(String tag, String message) {
		Log.println(6, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
	}
	
	// log e, used for errors
	public static void e(String tag, String message, Throwable e) {
		Log.println(6, TAG + ":" + tag, ((DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) ? (message + Log.getCallerStackStr(0)) : message));
		
		if (DEBUG_LOG_LEVEL == DEBUG_LOG_LEVEL_VERBOSE) {
			e.printStackTrace();
		}
	}

}
