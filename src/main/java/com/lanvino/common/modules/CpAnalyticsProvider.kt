/*
 * Creates CpAnalytics from the application, a single-thread executor, settings, accounts,
 * provisioning, contacts, buddies, network state and IM data, and registers it with
 * CpAnalyticsShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.analytics.cp.CpAnalytics

internal object CpAnalyticsProvider: () -> CpAnalytics {

    override fun invoke(): CpAnalytics {
        // genericAnalyticsObservable is read from phoneCtrl during construction, so phoneCtrl must
        // be obtainable here.
        return BriaGraph.registerForShutdown(
                CpAnalytics(
                        BriaGraph.application,
                        BriaGraph.generalPurposeSingleThreadExecutor,
                        BriaGraph.settings,
                        BriaGraph.accounts,
                        BriaGraph.provisioning,
                        BriaGraph.phoneCtrl.genericAnalyticsObservable,
                        BriaGraph.contactsApi,
                        BriaGraph.buddies,
                        BriaGraph.networkStateReceiver,
                        BriaGraph.imData
                ),
                CpAnalyticsShutdown
        )
    }
}
