/*
 * An RxJava Function that turns a name arrangement and a sort order into a ContactNameFormatter,
 * so that a stream of those setting pairs can be mapped to formatters.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.ContactsSortBy
import com.lanvino.common.controller.contacts.local.ContactNameFormatter

import io.reactivex.functions.Function

internal object ContactNameFormatterMapper: Function<Pair<ContactNamesArrangement, ContactsSortBy>, ContactNameFormatter> {

    override fun apply(t: Pair<ContactNamesArrangement, ContactsSortBy>): ContactNameFormatter {
        // The pair order matters: first is the arrangement and second is the sort key.
        val (namesArrangement, sortingBy) = t
        return ContactNameFormatter(namesArrangement, sortingBy)
    }
}
