/*
 * Lists the transport types and resolves a name to one of them ignoring case; a null or unmatched
 * name throws IllegalArgumentException without a message.
 */
package com.lanvino.common.controller.settings.branding;

public enum ETsmTransportType
{
    NONE,
    UDP,
    TCP,
    TLS,
    DTLS;

    public static ETsmTransportType valueOfIgnoreCase(String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }

        for (ETsmTransportType value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }

        throw new IllegalArgumentException();
    }
}
