// Stands in for the SIP/XMPP SDK: hardware video encoder checks; the stand-in has no codec, so none is supported.
package com.rendator;

public final class MediaCodecVideoEncoder {
    private MediaCodecVideoEncoder() {}

    public static boolean isVp8HwSupported() {
        return false;
    }

    public static boolean isH264HwSupported() {
        return false;
    }
}
