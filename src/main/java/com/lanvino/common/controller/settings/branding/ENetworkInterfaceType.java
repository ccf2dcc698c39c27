/*
 * Network interface choices Default, Direct and Vpn, resolved from text by comparing each constant
 * name ignoring case; null or unmatched input throws IllegalArgumentException.
 */
package com.lanvino.common.controller.settings.branding;

public enum ENetworkInterfaceType {
    Default,
    Direct,
    Vpn;

    public static ENetworkInterfaceType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        ENetworkInterfaceType[] vals = ENetworkInterfaceType.values();
        for (ENetworkInterfaceType v : vals) {
            if (v.name().equalsIgnoreCase(val)) {
                return v;
            }
        }

        throw new IllegalArgumentException();
    }
}
