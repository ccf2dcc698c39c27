/*
 * Query side of the licence controller. It reports whether the application as a whole is licensed,
 * and whether a given EFeature may be used or exists at all.
 */
package com.lanvino.common.controller.license;

import com.lanvino.common.controller.license.features.EFeature;

/**
 * Licence state of the application and of its features.
 */
public interface ILicenseCtrlActions {

    /**
     * Whole-application licence state, kept separate from the per-feature checks below.
     */
    boolean isLicensed();

    /**
     * @return true when the feature may be used now.
     */
    boolean checkFeature(EFeature feature);

    /**
     * @return true when the feature is available in this build and licence.
     */
    boolean isFeatureAvailable(EFeature feature);
}
