/*
 * Ringback tone regions US, UK and EU, with a name lookup that ignores case and throws
 * IllegalArgumentException for null or unknown strings.
 */
package com.lanvino.common.controller.settings.branding;

public enum ERingbackToneType {
    US, UK, EU;

    public static ERingbackToneType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }
        ERingbackToneType[] vals = ERingbackToneType.values();
        for (ERingbackToneType v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
