/*
 * Builds the XMPP-prefixed account and conversation strings that sync items carry, reading the
 * account and IM address from the conversation's participants key, and reads an external id back
 * out of an update's clientID.
 */
package com.lanvino.common.controller.im.remotestorage.xmppsync.converters

import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.rendator.sdk.pb.Remotesync.RemoteSyncItemUpdate

private val xmppPrefix = "xmpp"

/**
 * With account "a" and address "b" the result is "xmpp:a:b". It is null when no IM address can be
 * read, while a missing account is not checked here.
 */
fun createSyncXmppConversationId(conversation: ImConversationData): String? {
    val account = BuddyKeyUtils.getAccountFromNewBuddyKey(conversation.participants)
    val imAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(conversation.participants) ?: return null
    return "$xmppPrefix:$account:$imAddress"
}

fun createXmppSyncAccount(conversation: ImConversationData)
        = "$xmppPrefix:${BuddyKeyUtils.getAccountFromNewBuddyKey(conversation.participants)}"

fun parseXmppAccountFromConversation(conversation: ImConversationData): String =
    BuddyKeyUtils.getAccountFromNewBuddyKey(conversation.participants)

/**
 * Keeps the text before the first colon: "m1:t1" gives "m1", and a clientID with no colon is
 * returned whole.
 */
fun RemoteSyncItemUpdate.parseExternalId() = clientID.substringBefore(":")
