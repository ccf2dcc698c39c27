package com.lanvino.common.controller.settings.branding;

public enum EBatterySaverMode {
    Always,             // Battery saver is always enabled
    MobileNetwork,      // Enabled as default on cellular connections, disabled for WiFi
    Never;              // No battery saving mode at all

    /**
     * Matches the constant name in any letter case, e.g. "mobilenetwork" gives MobileNetwork; null
     * or an unknown name throws IllegalArgumentException.
     */
    public static EBatterySaverMode valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        EBatterySaverMode[] vals = EBatterySaverMode.values();
        for (EBatterySaverMode v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
