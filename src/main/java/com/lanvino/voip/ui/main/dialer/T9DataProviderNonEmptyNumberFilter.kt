package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber
import com.lanvino.common.controller.contacts.buddy.XmppBuddy

/**
 * Returns true if the phone number of the pair is not empty.
 */
internal object T9DataProviderNonEmptyNumberFilter : (Pair<XmppBuddy, VCardPhoneNumber>) -> Boolean {
    /**
     * Drops pairs whose number is empty so blank entries never take part in T9 matching.
     */
    override fun invoke(pair: Pair<XmppBuddy, VCardPhoneNumber>): Boolean =
        pair.second.number.isNotEmpty()
}
