// Stands in for the SIP/XMPP SDK: audio device checks.
package com.rendator.sdk.android;

public final class WebRtcAudioUtils {
    private WebRtcAudioUtils() {}

    /** No device is on a block list in the stand-in. */
    public static boolean deviceIsBlacklistedForOpenSLESUsage() {
        return false;
    }
}
