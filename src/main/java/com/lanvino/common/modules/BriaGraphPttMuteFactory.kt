/*
 * Each call returns a new PttMute, which is not registered for shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PttMute

/**
 * Factory for PttMute, built only from the settings.
 */
internal object BriaGraphPttMuteFactory : () -> PttMute {
  override fun invoke(): PttMute = PttMute(BriaGraph.settings)
}
