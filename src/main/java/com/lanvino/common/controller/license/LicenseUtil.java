/*
 * Static helper that reports the build's base licence type. It returns eAndroidMarket on every
 * call.
 */
package com.lanvino.common.controller.license;

import android.content.Context;

/**
 * Licence facts of the application build.
 */
public class LicenseUtil {

    /**
     * The base licence type this build was made with. This build is the application-market
     * build: its licence is whatever the market licence check (AmlLicenseContoller) grants, and
     * neither the free nor the trial grant applies.
     */
    public static EBaseLicenseType getAppBaseLicenseType(Context context) {
        // The context is never read, so callers may pass any context, including null.
        return EBaseLicenseType.eAndroidMarket;
    }
}
