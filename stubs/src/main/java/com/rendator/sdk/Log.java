// Stands in for the SIP/XMPP SDK: its logger, writing to android.util.Log.
package com.rendator.sdk;

public final class Log {
    private Log() {}

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
