/*
 * Deprecated user-type enum in which each constant carries a fixed XML value string, read back
 * through getXmlValue.
 */
package com.lanvino.common.controller.settings.branding;

@Deprecated
public enum EBriaXUserType {
    Solo("soloUser"),
    Managed("managedTeamUser"),
    None("");

    private String mXmlValue;

    EBriaXUserType(String value) {
        mXmlValue = value;
    }

    public String getXmlValue() {
        return mXmlValue;
    }
}
