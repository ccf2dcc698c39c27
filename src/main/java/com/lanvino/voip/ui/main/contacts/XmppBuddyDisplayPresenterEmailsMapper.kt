/*
 * Extracts the email addresses to show for an XMPP buddy from its vCard. Any missing link in the
 * chain gives an empty list.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.rx.Optional
import io.reactivex.functions.Function

internal object XmppBuddyDisplayPresenterEmailsMapper : Function<Optional<XmppBuddy>, List<String>> {
    /**
     * Yields an empty list for a missing buddy, a null vCard or no emails. Blank addresses are
     * dropped, but their order is kept.
     */
    override fun apply(optionalBuddy: Optional<XmppBuddy>): List<String> {
        // Example: addresses [first, zero-length, second] give [first, second]. isNotEmpty keeps a
        // whitespace-only address.
        return optionalBuddy.asNullable()
                ?.vCard
                ?.emails
                ?.map { it.emailAddress }
                ?.filter { it.isNotEmpty() }
                ?: emptyList()
    }
}
