/*
 * Builds BackgroundVsForegroundAnalytics from the background/foreground observable stream and a
 * UTC system clock. It registers the result so BackgroundVsForegroundAnalyticsCleanup runs at
 * shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.analytics.BackgroundVsForegroundAnalytics
import org.threeten.bp.Clock

internal object BackgroundVsForegroundAnalyticsProvider : () -> BackgroundVsForegroundAnalytics {
    override fun invoke(): BackgroundVsForegroundAnalytics {
        return BriaGraph.registerForShutdown(
            BackgroundVsForegroundAnalytics(
                observable = BriaGraph.backgroundOrForegroundObservable.observable,
                clock = Clock.systemUTC(),
            ),
            cleanup = BackgroundVsForegroundAnalyticsCleanup
        )
    }
}
