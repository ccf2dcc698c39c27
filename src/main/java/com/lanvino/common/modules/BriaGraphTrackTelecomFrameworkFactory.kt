/*
 * Creates a TrackTelecomFrameworkIntegration from the graph's settings and passes it to
 * registerForShutdown with BriaGraphTrackTelecomShutdown, returning the integration that call
 * yields.
 */
package com.lanvino.common.modules

import com.lanvino.common.analytics.TrackTelecomFrameworkIntegration

internal object BriaGraphTrackTelecomFrameworkFactory : Function0<TrackTelecomFrameworkIntegration> {
  override fun invoke() = BriaGraph.registerForShutdown(
    TrackTelecomFrameworkIntegration(BriaGraph.settings),
    BriaGraphTrackTelecomShutdown
  )
}
