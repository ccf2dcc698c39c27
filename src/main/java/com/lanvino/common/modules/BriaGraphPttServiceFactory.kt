/*
 * Builds the push-to-talk service from ten values, mostly graph members, and registers it with its
 * destroy action.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PttService
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable

/**
 * Factory for the push-to-talk service; it is registered so that it is shut down with the graph.
 */
internal object BriaGraphPttServiceFactory : () -> PttService {
  override fun invoke(): PttService = with(BriaGraph) {
    // Reading pttChannels and pttDebug here builds them too, and both settings and rxSettingsOwner
    // are passed in.
    PttService(pttExecutor,
      settings,
      rxSettingsOwner,
      pushToTalk,
      pttChannels,
      pttDebug,
      systemServices,
      SipStackManagerInstanceObservable.observable,
      accountsRx,
      xmppBuddies).registerForShutdown(BriaGraphPttServiceShutdown)
  }
}
