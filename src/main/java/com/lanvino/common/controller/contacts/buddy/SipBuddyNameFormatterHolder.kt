/*
 * Adapts the contact name formatter holder to SipBuddy use; both the current value and the stream
 * build a new SipBuddyNameFormatter on every read or emission.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.local.ContactNameFormatterHolder
import io.reactivex.Flowable

class SipBuddyNameFormatterHolder(
    private val contactNameFormatterHolder: ContactNameFormatterHolder
) {

    val current: SipBuddyNameFormatter
        get() = SipBuddyNameFormatter(contactNameFormatterHolder.current)

    val flowable: Flowable<SipBuddyNameFormatter>
        get() = contactNameFormatterHolder.flowable.map { SipBuddyNameFormatter(it) }
}
