/*
 * Makes ContactNameFormatter instances from the arrangement and sort-by settings held by
 * CommonNameFormatterHolder. current builds a new formatter from the present values on every read.
 */
package com.lanvino.common.controller.contacts.local

import com.lanvino.common.controller.contacts.CommonNameFormatterHolder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables

class ContactNameFormatterHolder(private val commonNameFormatterHolder: CommonNameFormatterHolder) {

    val current: ContactNameFormatter
        get() =
            ContactNameFormatter(
                commonNameFormatterHolder.contactNamesArrangementCurrent,
                commonNameFormatterHolder.contactsSortByCurrent
            )

    /**
     * Emits a new formatter whenever either setting changes, once both have emitted; backpressure
     * keeps only the latest value of each setting.
     */
    val flowable: Flowable<ContactNameFormatter>
        get() =
            Flowables.combineLatest(
                commonNameFormatterHolder.contactNamesArrangement.toFlowable(BackpressureStrategy.LATEST),
                commonNameFormatterHolder.contactsSortBy.toFlowable(BackpressureStrategy.LATEST)
            ).map { (contactNamesArrangement, contactsSortBy) ->
                ContactNameFormatter(
                    contactNamesArrangement,
                    contactsSortBy
                )
            }
}
