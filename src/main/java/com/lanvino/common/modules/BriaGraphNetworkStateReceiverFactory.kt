/*
 * Creates a NetworkStateReceiver for the application and passes it to registerForShutdown, paired
 * with BriaGraphNetworkStateReceiverShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.network.NetworkStateReceiver

/**
 * DI provider for [NetworkStateReceiver].
 */
internal object BriaGraphNetworkStateReceiverFactory : () -> NetworkStateReceiver {
    /**
     * A new receiver is built on each call.
     */
    override fun invoke(): NetworkStateReceiver = BriaGraph.registerForShutdown(
            NetworkStateReceiver(BriaGraph.application),
            BriaGraphNetworkStateReceiverShutdown
    )
}
