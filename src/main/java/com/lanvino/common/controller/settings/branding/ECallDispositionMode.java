package com.lanvino.common.controller.settings.branding;

public enum ECallDispositionMode {
    sendVM,     // Send call to voice mail as default behavior
    promptMe,   // Prompt user for disposition
    callForward;// Use some sort of call forwarding as default disposition

    /**
     * Case-insensitive lookup by constant name, so "SENDVM" gives sendVM; null or an unmatched
     * name throws IllegalArgumentException.
     */
    public static ECallDispositionMode valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        ECallDispositionMode[] vals = ECallDispositionMode.values();
        for (ECallDispositionMode v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
