/*
 * SIP transport choices, converted to and from integer codes: UDP is 2, TCP is 3, TLS is 4 and
 * AUTO is 1.
 */
package com.lanvino.common.controller.settings.branding;

public enum ESipTransportType {
    UDP,
    TCP,
    TLS,
    AUTO ;

    public static ESipTransportType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        ESipTransportType[] vals = ESipTransportType.values();
        for (ESipTransportType v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }

    public int mapToSdkValue() {
        switch (this) {
            case TCP:
                return 3;
            case TLS:
                return 4;
            case UDP:
                return 2;
            default:
                return 1; // auto
        }
    }

    public static ESipTransportType mapFromSdkValue(int sdkVal) {
        switch (sdkVal) {
            case 2:
                return UDP;
            case 3:
                return TCP;
            case 4:
                return TLS;
            // Any code other than 2, 3 or 4, including 1, 0 or negatives, becomes AUTO, so a round
            // trip holds for every constant but unknown codes are never rejected.
            default:
                return AUTO; // auto
        }
    }

}
