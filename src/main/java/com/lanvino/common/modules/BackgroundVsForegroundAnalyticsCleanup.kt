/*
 * A stateless singleton function that calls destroy on the BackgroundVsForegroundAnalytics it
 * receives; it keeps no reference of its own.
 */
package com.lanvino.common.modules

import com.lanvino.common.analytics.BackgroundVsForegroundAnalytics

/**
 * Shutdown action of [BackgroundVsForegroundAnalytics]: stops following the app's state.
 */
internal object BackgroundVsForegroundAnalyticsCleanup : (BackgroundVsForegroundAnalytics) -> Unit {
    override fun invoke(value: BackgroundVsForegroundAnalytics) {
        value.destroy()
    }
}
