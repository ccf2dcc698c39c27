/*
 * Pairs a SIP chat participant key, names and presence, which are passed on to Buddy, with a local
 * Contact; as a data class, its equality also covers the mutable names and presence.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence

data class SipBuddy(
    val key: SipChatParticipantKey,
    override var formattedNames: FormattedContactNames,
    override var presence: BuddyPresence,
    val contact: Contact

) :
    Buddy(key, formattedNames, presence)
