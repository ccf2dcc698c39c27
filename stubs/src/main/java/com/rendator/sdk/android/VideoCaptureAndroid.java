// Stands in for the SIP/XMPP SDK: camera capture (no camera is opened).
package com.rendator.sdk.android;

public class VideoCaptureAndroid {
    public static void setAppFg(boolean foreground) {
    }
}
