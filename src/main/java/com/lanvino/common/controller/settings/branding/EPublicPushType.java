/*
 * Public push modes, each paired with the name used for it in a REST API, which differs from the
 * constant name; e.g. DualPersistent maps to Continuous.
 */
package com.lanvino.common.controller.settings.branding;

public enum EPublicPushType {
    DualAlternate("Standard"),
    SingleAlternate("SingleDeviceEmulation"),
    DualPersistent("Continuous"),
    SingleTakeover("SingleDeviceTakeover");

    private String mRestApiName;

    EPublicPushType(String value) {
        mRestApiName = value;
    }

    public String getRestApiName() {
        return mRestApiName;
    }

    /**
     * Matches the constant name, not the REST API name, so "Continuous" throws while
     * "dualpersistent" returns DualPersistent.
     */
    public static EPublicPushType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }
        EPublicPushType[] vals = EPublicPushType.values();
        for (EPublicPushType v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
