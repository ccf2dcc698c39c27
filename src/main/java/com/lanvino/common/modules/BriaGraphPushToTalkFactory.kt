/*
 * Each call builds a new PushToTalk from four graph members, which may build permissionsObservable
 * and networkStateReceiver first; nothing is registered for shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PushToTalk

/**
 * Factory for PushToTalk, built from settings, permission state and network state.
 */
internal object BriaGraphPushToTalkFactory : () -> PushToTalk {
  override fun invoke(): PushToTalk = PushToTalk(BriaGraph.settings, BriaGraph.permissionChecker, BriaGraph.permissionsObservable, BriaGraph.networkStateReceiver)
}
