// Stands in for the SIP/XMPP SDK: hardware video decoder checks; the stand-in has no codec, so none is supported.
package com.rendator;

public final class MediaCodecVideoDecoder {
    private MediaCodecVideoDecoder() {}

    public static boolean isVp8HwSupported() {
        return false;
    }

    public static boolean isH264HwSupported() {
        return false;
    }
}
