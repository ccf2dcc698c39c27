/*
 * Predicate that drops empty Optionals from a buddy stream, so a later value unwrap never sees
 * one.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.rx.Optional
import io.reactivex.functions.Predicate

internal object XmppBuddyDisplayPresenterHasBuddyFilter : Predicate<Optional<XmppBuddy>> {
    /**
     * Passes only when the Optional holds a buddy.
     */
    override fun test(it: Optional<XmppBuddy>) = it.hasValue
}
