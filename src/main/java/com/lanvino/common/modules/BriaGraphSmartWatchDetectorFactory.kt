/*
 * Each call builds a new detector from BriaGraph.application and registers an inline lambda that
 * calls shutdown on it as its shutdown action.
 */
package com.lanvino.common.modules

import com.lanvino.common.modules.android.SmartWatchDetector

/**
 * Factory for the smart watch detector, shut down together with the graph.
 */
internal object BriaGraphSmartWatchDetectorFactory : () -> SmartWatchDetector {
  override fun invoke(): SmartWatchDetector = with(BriaGraph) {
    SmartWatchDetector(application).registerForShutdown { it.shutdown() }
  }
}
