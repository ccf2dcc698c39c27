package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.contacts.local.data.ContactsDB

/**
 * Returns true if the softphone address is not empty.
 */
internal object T9DataProviderNonEmptySoftphoneFilter : Function1<ContactsDB.Softphone, Boolean> {
    /**
     * Entries with an empty address are skipped so they are never matched against the search text.
     */
    override fun invoke(softphone: ContactsDB.Softphone): Boolean =
        softphone.softphone.isNotEmpty()
}
