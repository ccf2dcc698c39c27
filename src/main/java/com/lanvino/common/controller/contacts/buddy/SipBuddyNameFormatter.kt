/*
 * Builds display, display-with-sort-order and sorting names for a SipBuddy by asking the contact
 * name formatter about its Contact. Each method falls back to the buddy key rendered as an email
 * address when the contact gives an empty name.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.local.ContactNameFormatter

class SipBuddyNameFormatter(
    private val contactNameFormatter: ContactNameFormatter
) {

    fun formatNameForDisplay(sipBuddy: SipBuddy): CharSequence {
        val formatted = contactNameFormatter.formatNameForDisplay(sipBuddy.contact)
        return if (formatted.isEmpty()) sipBuddy.key.formattedAsEmailAddress else formatted
    }

    fun formatNameForDisplayAndSignifySortOrder(sipBuddy: SipBuddy): CharSequence {
        val formatted =
            contactNameFormatter.formatNameForDisplayAndSignifySortOrder(sipBuddy.contact)
        return if (formatted.isEmpty()) sipBuddy.key.formattedAsEmailAddress else formatted
    }

    /**
     * The same fallback here sorts unnamed buddies by their address instead of by an empty string.
     */
    fun formatNameForSorting(sipBuddy: SipBuddy): CharSequence {
        val formatted = contactNameFormatter.formatNameForSorting(sipBuddy.contact)
        return if (formatted.isEmpty()) sipBuddy.key.formattedAsEmailAddress else formatted
    }
}
