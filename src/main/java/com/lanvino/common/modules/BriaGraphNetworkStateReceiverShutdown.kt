/*
 * A stateless singleton that the NetworkStateReceiver factory registers; it calls destroy on the
 * receiver passed in.
 */
package com.lanvino.common.modules

import com.lanvino.common.network.NetworkStateReceiver

/**
 * Shutdown action of [NetworkStateReceiver]: stops following the network.
 */
internal object BriaGraphNetworkStateReceiverShutdown : (NetworkStateReceiver) -> Unit {
    override fun invoke(value: NetworkStateReceiver) {
        value.destroy()
    }
}
