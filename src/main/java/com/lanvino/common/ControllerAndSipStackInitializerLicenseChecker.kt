/*
 * Adapts licenseController to ILicenseChecker, so account registration can ask about the licence
 * without holding the controller itself.
 */
package com.lanvino.common

import com.lanvino.common.controller.accounts.core.ILicenseChecker
import com.lanvino.common.modules.BriaGraph

/**
 * Reports the licence state live from licenseController on each call.
 */
internal object ControllerAndSipStackInitializerLicenseChecker : ILicenseChecker {
    override fun isLicensed(): Boolean {
        return BriaGraph.licenseController.isLicensed
    }
}
