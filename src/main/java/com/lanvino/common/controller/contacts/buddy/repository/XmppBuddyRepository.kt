package com.lanvino.common.controller.contacts.buddy.repository

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.XmppChatParticipantKey

/**
 * Persistent store of one owner's XMPP buddies (with their vCard phones and emails), keyed by
 * account identifier and bare JID. Calls block: XmppBuddies makes them on its executor.
 */
interface XmppBuddyRepository {

    /** Releases the store; no call may follow. */
    fun close()

    /** Every stored buddy. */
    fun getAllBuddies(): List<XmppBuddy>

    /** The stored buddies of the accounts with these identifiers. */
    fun getAllBuddies(accounts: List<String>): List<XmppBuddy>

    /** The stored buddy with this key, or null. */
    fun getBuddy(key: XmppChatParticipantKey): XmppBuddy?

    /** Stores the buddy, replacing the one with the same key. */
    fun putBuddy(xmppBuddy: XmppBuddy)

    /** Removes the buddy with this key; an unknown key is ignored. */
    fun deleteBuddy(buddyKey: XmppChatParticipantKey)

    /** Removes the buddies with these keys. */
    fun deleteBuddies(buddiesToDelete: List<XmppChatParticipantKey>)
}
