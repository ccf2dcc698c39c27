package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.contacts.buddy.XmppBuddy

/**
 * Returns true if an XmppBuddy has a non-empty SoftPhone.
 */
internal object T9DataProviderNonEmptyBuddySoftphoneFilter : Function1<XmppBuddy, Boolean> {
    /**
     * Buddies with an empty vCard softphone are skipped before softphone matching.
     */
    override fun invoke(buddy: XmppBuddy): Boolean =
        buddy.vCard.softphone.isNotEmpty()
}
