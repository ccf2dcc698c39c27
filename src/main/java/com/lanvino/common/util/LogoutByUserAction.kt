/*
 * Remembers the time of the last noted user logout. The value is null until note() first runs.
 */
package com.lanvino.common.util

import org.threeten.bp.Instant

object LogoutByUserAction {
    private var happenedAt: Instant? = null

    fun note() {
        happenedAt = Instant.now()
    }

    fun getHappenedAt(): Instant? {
        return happenedAt
    }
}
