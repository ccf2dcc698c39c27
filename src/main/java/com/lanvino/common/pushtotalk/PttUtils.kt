/*
 * Picks the address for reaching a contact over SIP. Among search results only local contacts
 * yield one, trying the SIP address, then the first non-empty softphone, then the first non-empty
 * phone. XMPP buddies go from softphone to preferred phone to any phone and return an empty string
 * rather than null.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.FindContactResult

fun getSipUri(findContactResult: FindContactResult): String? = when (findContactResult) {
    is FindContactResult.LocalContact -> getSipUri(findContactResult.contact)
    is FindContactResult.Ldap,
    is FindContactResult.Xmpp,
    is FindContactResult.VoiceMail,
    is FindContactResult.Genband,
    -> null
}

fun getSipUri(contact: Contact): String? {
    // Preferred sip address
    contact.sipAddress.let { if (!it.isNullOrEmpty()) return it }

    // 1st softphone
    contact.softphones.map { it.number }.firstOrNull { it.isNotEmpty() }.let { if (!it.isNullOrEmpty()) return it }

    // 1st phone
    contact.phones.map { it.number }.firstOrNull { it.isNotEmpty() }.let { if (!it.isNullOrEmpty()) return it }

    // null
    return null
}

/**
 * The last step tries only the first phone entry; if it is blank, the search ends even when later
 * entries have numbers.
 */
fun getSipUri(xmppBuddy: XmppBuddy): String {
    // Preferred Sip
    xmppBuddy.vCard.softphone.let { if (it.isNotEmpty()) return it }

    // Preferred Phone
    xmppBuddy.vCard.phoneList.firstOrNull { it.isPreferred }?.number.orEmpty().let { if (it.isNotEmpty()) return it }

    // any Phone
    xmppBuddy.vCard.phoneList.firstOrNull()?.number.orEmpty().let { if (it.isNotEmpty()) return it }

    // empty
    return ""
}
