/*
 * Holds developer flags, all false except telecomApi, plus a settings owner observer whose
 * callback reruns setUp.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver

object DevFlags {
    const val debuggingXmppPush = false
    const val profiling = false
    const val enableRxDebugging = false
    const val developingCloudCall = false
    private const val developingThirdPartyLauncher = false
    const val developingDialPlan = false

    /**
     * These are plain vals rather than const, so callers read them at runtime instead of inlining
     * them.
     */
    val developingCustomWebTabs = false

    val allMucMessagesShouldFail = false

    val developingSnsPush = false

    /** Enable this if there is any issue granting location permission for Aina dont depend on location. */
    val debuggingAinaLocationPermission = false

    /**
     * JvmField exposes telecomApi to Java as a static field instead of through a getter.
     */
    @JvmField
    val telecomApi = true

    private var ownerObserverAdded = false
    /**
     * Each owner change calls setUp again.
     */
    private val settingsOwnerObserver = object : ISettingsOwnerObserver {
        override fun onOwnerChanged() {
            setUp()
        }
    }

    /**
     * JvmStatic lets Java call this as DevFlags.setUp().
     */
    @JvmStatic fun setUp() {
    }
}
