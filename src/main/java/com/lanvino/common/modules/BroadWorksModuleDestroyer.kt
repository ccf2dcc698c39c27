/*
 * Shutdown cleanup for BroadworksModule that calls destroyData on the module it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.broadworks.BroadworksModule

internal object BroadWorksModuleDestroyer : (BroadworksModule) -> Unit {
    override fun invoke(broadWorksModule: BroadworksModule) {
        broadWorksModule.destroyData()
    }
}
