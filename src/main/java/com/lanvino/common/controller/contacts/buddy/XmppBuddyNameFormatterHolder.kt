/*
 * Builds XmppBuddyNameFormatter instances from the shared naming settings in
 * CommonNameFormatterHolder. It can build one from the current values, or provide a stream that
 * emits a fresh formatter whenever either setting changes.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.CommonNameFormatterHolder

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables

class XmppBuddyNameFormatterHolder(private val commonNameFormatterHolder: CommonNameFormatterHolder) {
    fun getCurrent(): XmppBuddyNameFormatter =
            XmppBuddyNameFormatter(
                    arrangeNamesForDisplay = commonNameFormatterHolder.contactNamesArrangementCurrent,
                    sortBy = commonNameFormatterHolder.contactsSortByCurrent
            )

    /**
     * combineLatest emits nothing until both settings have emitted, then builds a new formatter on
     * every later change. LATEST backpressure keeps only the newest pair if downstream is slow.
     */
    fun getFlowable(): Flowable<XmppBuddyNameFormatter> = Flowables.combineLatest(
            commonNameFormatterHolder.contactNamesArrangement.toFlowable(BackpressureStrategy.LATEST),
            commonNameFormatterHolder.contactsSortBy.toFlowable(BackpressureStrategy.LATEST)
    ).map { (arrangeNamesForDisplay, sortBy) ->
        XmppBuddyNameFormatter(arrangeNamesForDisplay = arrangeNamesForDisplay, sortBy = sortBy)
    }
}
