/*
 * Logs a call's method name and comma-joined arguments at level 4, under a tag of "SDK." plus a
 * class name taken from the call stack.
 */
package com.lanvino.common.sdkwrapper;

import com.lanvino.common.util.Log;

public class SdkLog {
	public static void logArgs(Object... args) {
		// Stack frame 3 supplies both the class and the method named in the output, and the depth
		// is fixed, so adding one more wrapper call changes which frame is reported.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
		String c = ste.getClassName().substring(ste.getClassName().lastIndexOf('.') + 1);
		StringBuilder sb = new StringBuilder(ste.getMethodName());
		sb.append("(");
		String sep = "";
		for (Object obj : args) {
			sb.append(sep).append(obj);
			sep = ", ";
		}
		sb.append(")");
		Log.println(4, "SDK." + c, sb.toString());
	}
}
