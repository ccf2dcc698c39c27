/*
 * Creates the BroadworksModule only when the FeatureBroadWorks setting is on. The module is
 * registered so BroadWorksModuleDestroyer runs destroyData on it at shutdown.
 */
package com.lanvino.common.modules

import android.content.Context
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.settings.ESetting

internal object BroadWorksModuleProvider : () -> BroadworksModule? {
    override fun invoke(): BroadworksModule? {
        // The flag is read once per invocation, so a later change takes effect only when this is
        // invoked again.
        val shouldCreate = BriaGraph.settings.getBool(ESetting.FeatureBroadWorks)
        return if (shouldCreate) {
            BriaGraph.registerForShutdown(
                BroadworksModule(
                    settings = BriaGraph.settings,
                    context = BriaGraph.application as Context,
                    accounts = BriaGraph.accounts,
                    billingCtrl = BriaGraph.billingCtrl,
                    mNetworkStateReceiver = BriaGraph.networkStateReceiver,
                    mToaster = BriaGraph.toaster
                ),
                BroadWorksModuleDestroyer
            )
        } else {
            // With the feature off, nothing is created or registered, and anything holding this
            // module must handle null.
            null
        }
    }
}
