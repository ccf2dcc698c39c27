/*
 * Fixed set of base license kinds, each pairing a constant with the display text that
 * getLicenseTypeString returns for log output.
 */
package com.lanvino.common.controller.license;

public enum EBaseLicenseType
{
    eFree("Free"),
    eTrial("Trial"),
    eAndroidMarket("Android Market");

    private String mLicenseString;

    private EBaseLicenseType(String licenseString)
    {
        mLicenseString = licenseString;
    }

    public String getLicenseTypeString()
    {
        return mLicenseString;
    }
}
