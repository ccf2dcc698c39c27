/*
 * Creates a CloudServicesManager from settings, the SIP phone and network state, and registers it
 * with CloudServicesManagerShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable

internal object CloudServicesManagerProvider: () -> CloudServicesManager {

    override fun invoke(): CloudServicesManager {
        // blockingFirst blocks the calling thread until the SIP stack observable emits, so
        // invoking this before any instance exists stalls the caller.
        return BriaGraph.registerForShutdown(
                CloudServicesManager(
                        BriaGraph.settings,
                        SipStackManagerInstanceObservable.observable.blockingFirst().sipPhone,
                        BriaGraph.networkStateReceiver
                ),
                CloudServicesManagerShutdown
        )
    }
}
