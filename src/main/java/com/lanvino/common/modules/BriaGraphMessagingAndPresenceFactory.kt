/*
 * Builds MessagingAndPresence from the graph's settings alone.
 */
package com.lanvino.common.modules

import com.lanvino.common.messagingandpresence.MessagingAndPresence

/**
 * DI provider for [MessagingAndPresence].
 */
internal object BriaGraphMessagingAndPresenceFactory : () -> MessagingAndPresence {
    /**
     * Nothing is registered for shutdown, unlike the ImData provider that receives it.
     */
    override fun invoke(): MessagingAndPresence = MessagingAndPresence(BriaGraph.settings)
}
