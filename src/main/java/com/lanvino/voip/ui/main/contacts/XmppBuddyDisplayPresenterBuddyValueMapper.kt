/*
 * Unwraps an Optional buddy so later stream stages work with the XmppBuddy itself. It pairs with
 * the hasValue predicate.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.rx.Optional
import io.reactivex.functions.Function

internal object XmppBuddyDisplayPresenterBuddyValueMapper : Function<Optional<XmppBuddy>, XmppBuddy> {
    /**
     * Unwraps the buddy. Apply it only to Optionals that have passed the hasValue test.
     */
    override fun apply(it: Optional<XmppBuddy>) = it.value
}
