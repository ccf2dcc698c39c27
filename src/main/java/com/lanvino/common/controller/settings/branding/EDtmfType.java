/*
 * Three DTMF sending modes, plus a case-insensitive name lookup that throws
 * IllegalArgumentException when the string is null or matches no constant.
 */
package com.lanvino.common.controller.settings.branding;

public enum EDtmfType {
    RFC,
    SIP,
    INBAND;

    public static EDtmfType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        EDtmfType[] vals = EDtmfType.values();
        for (EDtmfType v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
