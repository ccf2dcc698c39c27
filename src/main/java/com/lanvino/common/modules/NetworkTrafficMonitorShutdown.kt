package com.lanvino.common.modules

import com.lanvino.common.network.NetworkTrafficMonitor

/**
 * Shutdown action that destroys the [NetworkTrafficMonitor].
 */
internal object NetworkTrafficMonitorShutdown : (NetworkTrafficMonitor) -> Unit {
    /**
     * The shutdown action only calls destroy, with no null check or other cleanup.
     */
    override fun invoke(value: NetworkTrafficMonitor) {
        value.destroy()
    }
}
