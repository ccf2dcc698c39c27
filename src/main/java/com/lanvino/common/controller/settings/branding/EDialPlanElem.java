/*
 * Names the dial-plan rule parts, with a lookup that compares a string to each constant name
 * ignoring case and throws IllegalArgumentException for null or unmatched text.
 */
package com.lanvino.common.controller.settings.branding;

public enum EDialPlanElem {

    Match,
    Remove,
    Add,
    NumberToTest;

    public static EDialPlanElem valueOfIgnoreCase(String val) {
        if (val == null) {
            throw new IllegalArgumentException();
        }

        EDialPlanElem[] vals = EDialPlanElem.values();
        for (EDialPlanElem v : vals) {
            if (v.name().equalsIgnoreCase(val))
                return v;
        }

        throw new IllegalArgumentException();
    }
}
