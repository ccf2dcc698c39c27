/*
 * A stateless singleton that the GoodReviewDriver factory registers with each driver it builds;
 * invoking it calls shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.modules.store.GoodReviewDriver

/**
 * Shutdown action of [GoodReviewDriver]: stops the review driver.
 */
internal object BriaGraphGoodReviewDriverShutdown : (GoodReviewDriver) -> Unit {
    override fun invoke(value: GoodReviewDriver) {
        value.shutdown()
    }
}
