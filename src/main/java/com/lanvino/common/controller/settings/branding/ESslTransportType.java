/*
 * SSL and TLS versions, each carrying an integer code returned by getSdkValue and a deprecated
 * flag; mapSdkValue scans the constants to turn a code back into one.
 */
package com.lanvino.common.controller.settings.branding;

public enum ESslTransportType {
    SslNone(0, false),
    SslV2(1, true),       // deprecated
    SslV3(2, true),
    SslV1_0(3, false),
    TlsV1_1(4, false),
    TlsV1_2(5, false),
    TlsV1_3(6, false),
    SslHighest(1000, false),
    TlsNonDeprecated(1001, false);


    /**
     * Codes are unique across constants, so the first-match scan in mapSdkValue finds exactly one
     * constant for each listed code.
     */
    private final int mSdkValue;
    private final boolean mDeprecated;

    ESslTransportType(int sdkValue, boolean deprecated) {
        mSdkValue = sdkValue;
        mDeprecated = deprecated;
    }

    public static ESslTransportType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        ESslTransportType[] vals = ESslTransportType.values();
        for (ESslTransportType v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }

    public int getSdkValue() {
        return mSdkValue;
    }

    public boolean isDeprecated() {
        return mDeprecated;
    }

    /**
     * Returns null rather than throwing when no constant has the code; e.g. 7 or 999 give null,
     * while 1000 gives SslHighest.
     */
    public static ESslTransportType mapSdkValue(int sdkVal) {
        for (ESslTransportType val : ESslTransportType.values()) {
            if (val.mSdkValue == sdkVal) {
                return val;
            }
        }
        return null;
    }
}
