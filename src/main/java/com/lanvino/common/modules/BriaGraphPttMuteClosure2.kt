package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PttMute

/**
 * Factory for PttMute, built only from the settings.
 */
internal object BriaGraphPttMuteClosure2 : () -> PttMute {
  override fun invoke(): PttMute = PttMute(BriaGraph.settings)
}
