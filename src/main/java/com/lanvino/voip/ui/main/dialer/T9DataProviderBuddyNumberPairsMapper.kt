/*
 * Stateless mapper that expands one buddy into one pair per vCard phone number, keeping the buddy
 * alongside each number.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber
import com.lanvino.common.controller.contacts.buddy.XmppBuddy

/**
 * Finds the contacts phone numbers from an XmppBuddy and
 * converts each phone number into a [Pair] of XmppBuddy and the pn
 */
internal object T9DataProviderBuddyNumberPairsMapper :
    Function1<XmppBuddy, Sequence<Pair<XmppBuddy, VCardPhoneNumber>>> {
    /**
     * Lazily pairs the buddy with each vCard number, so a buddy with two numbers yields two pairs
     * and one with none yields nothing.
     */
    override fun invoke(buddy: XmppBuddy): Sequence<Pair<XmppBuddy, VCardPhoneNumber>> {
        // The phoneList reference is read now, but its elements are only walked when the sequence
        // is iterated.
        return buddy.vCard.phoneList
            .asSequence()
            .map { number -> buddy to number }
    }
}
