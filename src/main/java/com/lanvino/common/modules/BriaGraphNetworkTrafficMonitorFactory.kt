/*
 * Creates a NetworkTrafficMonitor with no arguments and registers it with
 * NetworkTrafficMonitorShutdown, which calls destroy on it.
 */
package com.lanvino.common.modules

import com.lanvino.common.network.NetworkTrafficMonitor

/**
 * DI provider for [NetworkTrafficMonitor].
 */
internal object BriaGraphNetworkTrafficMonitorFactory : () -> NetworkTrafficMonitor {
    override fun invoke(): NetworkTrafficMonitor = BriaGraph.registerForShutdown(
            NetworkTrafficMonitor(),
            NetworkTrafficMonitorShutdown
    )
}
