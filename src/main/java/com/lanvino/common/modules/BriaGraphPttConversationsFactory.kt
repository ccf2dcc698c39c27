/*
 * Builds PttConversations from twenty arguments, mostly graph members, plus two shared streams and
 * a string getter that looks up strings through the graph.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.phone.callsapi.CallsApiExistenceNotifier
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable

/**
 * Factory for push-to-talk conversations; reading these graph members can build them on first use.
 */
internal object BriaGraphPttConversationsFactory : () -> PttConversations {
  /**
   * Unlike the phone controller and the PTT service, the result is not registered for shutdown
   * here. The arguments must stay in this order to match the constructor's parameters.
   */
  override fun invoke(): PttConversations = with(BriaGraph) {
    // Depends on phoneCtrl and pttChannels, so those factories must not read pttConversations
    // back, or the build would recurse.
    PttConversations(application,
      BriaGraphPttConversationsStringGetter(BriaGraph),
      pushToTalk,
      SipStackManagerInstanceObservable.observable,
      pttService,
      settings,
      permissionChecker,
      pttExecutor,
      toaster,
      phoneCtrl,
      CallsApiExistenceNotifier.flowable,
      accounts,
      pttCallLog,
      systemServices,
      pttChannels,
      pttMute,
      pttAudioDevice,
      backgroundOrForegroundObservable,
      xmppBuddies,
      notificationPtt)
  }
}
