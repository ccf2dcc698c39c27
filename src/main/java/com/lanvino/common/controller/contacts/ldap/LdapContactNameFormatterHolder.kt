/*
 * Builds name formatters from the display arrangement and sort order kept by the common holder.
 * getCurrent builds one from the present values, and getFlowable emits a new one whenever either
 * setting changes.
 */
package com.lanvino.common.controller.contacts.ldap

import com.lanvino.common.controller.contacts.CommonNameFormatterHolder

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables

/**
 * This class constructs [LdapContactNameFormatter] from the name arrangement and sort order provided by [CommonNameFormatterHolder].
 */
class LdapContactNameFormatterHolder constructor(
    private val commonNameFormatterHolder: CommonNameFormatterHolder
) {

    fun getCurrent(): LdapContactNameFormatter {
        return LdapContactNameFormatter(
            commonNameFormatterHolder.contactNamesArrangementCurrent,
            commonNameFormatterHolder.contactsSortByCurrent
        )
    }

    fun getFlowable(): Flowable<LdapContactNameFormatter> {
        val displayArrangementFlowable = commonNameFormatterHolder.contactNamesArrangement.toFlowable(BackpressureStrategy.LATEST)
        val sortFlowable = commonNameFormatterHolder.contactsSortBy.toFlowable(BackpressureStrategy.LATEST)
        // Nothing is emitted until both sources have emitted, and each later change pairs with the
        // other's latest value. LATEST keeps only the newest value when the consumer falls behind.
        return Flowables.combineLatest(displayArrangementFlowable, sortFlowable)
            .map { (display, sort) -> LdapContactNameFormatter(display, sort) }
    }
}
