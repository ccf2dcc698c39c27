/*
 * Three call recording modes, with a case-insensitive lookup that matches a string against each
 * constant name and throws IllegalArgumentException for null or unknown input.
 */
package com.lanvino.common.controller.settings.branding;

public enum ECallRecordingType {
    Off,
    On,
    Streams;

    public static ECallRecordingType valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        ECallRecordingType[] vals = ECallRecordingType.values();
        for (ECallRecordingType v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
