/*
 * Element names for SIP header configuration, looked up from a string by case-insensitive
 * comparison with each constant name; null or unmatched input throws IllegalArgumentException.
 */
package com.lanvino.common.controller.settings.branding;

public enum ESipHeaderElem {

    Methods,
    Headers,
    Action,
    Name,
    Value;

    public static ESipHeaderElem valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        ESipHeaderElem[] vals = ESipHeaderElem.values();
        for (ESipHeaderElem v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
