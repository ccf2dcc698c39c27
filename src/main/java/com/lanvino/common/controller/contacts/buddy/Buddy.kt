/*
 * Base type for SIP and XMPP buddies: a fixed participant key, plus names and presence that can be
 * replaced. buddyKey and isOnline are computed from the current state on every read.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence

sealed class Buddy(
        val chatParticipantKey: ChatParticipantKey,
        open var formattedNames: FormattedContactNames,
        open var presence: BuddyPresence
) {
    val buddyKey: String
        get() = BuddyKeyUtils.getNewBuddyKey(this)

    val isOnline: Boolean
        get() = presence.isStatusOnline
}
