/*
 * Builds the Genband contact module only when the Genband feature setting is on. It first waits
 * for the SIP stack manager, then registers the new module with its shutdown action. When the
 * setting is off, it yields null.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable

/**
 * DI provider for [GenbandContactModule].
 * Returns null when the Genband feature is disabled.
 */
internal object BriaGraphGenbandContactModuleFactory : () -> GenbandContactModule? {
    /**
     * Nothing here caches the result, so each call with the flag on waits on the calling thread
     * for the SIP stack and builds a new module. Every module built this way is registered for
     * shutdown separately. The module takes six graph members, and reading them can build those
     * members first.
     */
    override fun invoke(): GenbandContactModule? {
        // The feature flag is checked on every call, so no SIP stack wait happens and nothing is
        // registered for shutdown when Genband is off.
        if (BriaGraph.settings.getBool(ESetting.FeatureGenband)) {
            // Blocks until the SIP stack manager is available
            val sipStackManager = SipStackManagerInstanceObservable.observable.blockingFirst()
            // Only a module actually built here is registered for shutdown, paired with its own
            // shutdown action.
            return BriaGraph.registerForShutdown(
                    GenbandContactModule(
                            BriaGraph.application,
                            BriaGraph.accounts,
                            BriaGraph.sipBuddyPresenceController,
                            BriaGraph.networkStateReceiver,
                            sipStackManager,
                            BriaGraph.buddyRequests
                    ),
                    BriaGraphGenbandContactModuleShutdown
            )
        }
        // Callers must handle null, since this is the only result when the Genband feature setting
        // is false.
        return null
    }
}
