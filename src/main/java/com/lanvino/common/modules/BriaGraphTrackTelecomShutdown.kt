/*
 * Shutdown callback that calls shutdown on the integration it receives; the telecom factory hands
 * it to registerForShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.analytics.TrackTelecomFrameworkIntegration

internal object BriaGraphTrackTelecomShutdown : (TrackTelecomFrameworkIntegration) -> Unit {
  override fun invoke(it: TrackTelecomFrameworkIntegration) {
    it.shutdown()
  }
}
