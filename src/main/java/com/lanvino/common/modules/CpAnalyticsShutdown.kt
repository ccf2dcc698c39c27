/*
 * A shutdown action whose only step is calling destroy on the analytics instance it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.analytics.cp.CpAnalytics

/**
 * Shutdown action of [CpAnalytics]: destroys the analytics.
 */
internal object CpAnalyticsShutdown : (CpAnalytics) -> Unit {
    override fun invoke(value: CpAnalytics) {
        value.destroy()
    }
}
