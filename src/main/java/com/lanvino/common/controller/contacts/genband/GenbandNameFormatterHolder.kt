/*
 * Supplies GenbandNameFormatter instances built from the arrangement and sort settings held by a
 * CommonNameFormatterHolder.
 */
package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.controller.contacts.CommonNameFormatterHolder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables

class GenbandNameFormatterHolder(private val commonNameFormatterHolder: CommonNameFormatterHolder) {
    /**
     * Each read builds a fresh formatter from the settings' current values.
     */
    val current: GenbandNameFormatter get() = GenbandNameFormatter(
            commonNameFormatterHolder.contactNamesArrangementCurrent,
            commonNameFormatterHolder.contactsSortByCurrent
    )

    /**
     * Emits a new formatter whenever either setting changes, but only after both sources have
     * emitted once; LATEST keeps just the newest value when the consumer lags.
     */
    val flowable: Flowable<GenbandNameFormatter> get() = Flowables.combineLatest(
            commonNameFormatterHolder.contactNamesArrangement.toFlowable(BackpressureStrategy.LATEST),
            commonNameFormatterHolder.contactsSortBy.toFlowable(BackpressureStrategy.LATEST)
    ).map { (contactNamesArrangement, contactsSortBy) ->
        GenbandNameFormatter(contactNamesArrangement, contactsSortBy)
    }
}
