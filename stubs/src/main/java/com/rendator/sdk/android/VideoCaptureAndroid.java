// Stands in for the SIP/XMPP SDK: camera capture (no camera is opened).
package com.rendator.sdk.android;

public class VideoCaptureAndroid {
    private static volatile boolean sAppForeground;

    public static void setAppFg(boolean foreground) {
        sAppForeground = foreground;
    }
}
