/*
 * PRACK modes, with a lookup that returns the constant whose name equals the string ignoring case
 * and throws IllegalArgumentException otherwise, including for null.
 */
package com.lanvino.common.controller.settings.branding;

public enum EPrackMode {
    Supported, Required, SupportUasAndUac;

    public static EPrackMode valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        EPrackMode[] vals = EPrackMode.values();
        for (EPrackMode v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
