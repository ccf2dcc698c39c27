/*
 * Builds PttChannels from the settings alone.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PttChannels

/**
 * Factory for the push-to-talk channel list, which is shut down together with the graph.
 */
internal object BriaGraphPttChannelsFactory : () -> PttChannels {
  override fun invoke(): PttChannels = with(BriaGraph) {
    // An inline lambda serves as the shutdown action here and calls shutdown on the channels.
    PttChannels(settings).registerForShutdown { it.shutdown() }
  }
}
