/*
 * Derives SMS sync identifiers from a conversation's participants key through BuddyKeyUtils. Each
 * address is cut at its first '@', and account and conversation IDs get a "tel" prefix.
 */
package com.lanvino.common.controller.im.remotestorage.smssync.converters

import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

private const val SMS_PREFIX = "tel"

fun createSyncSmsConversationId(conversation: ImConversationData): String? {
    val myAdr = BuddyKeyUtils.getAccountFromNewBuddyKey(conversation.participants)
    val remoteAdr = BuddyKeyUtils.getImAdressFromNewBuddyKey(conversation.participants)
    // Null when the participants key yields no remote address; otherwise an account "111@a" and a
    // remote "222@b" give "tel:111:222".
    return remoteAdr?.let {
            "$SMS_PREFIX:${myAdr.substringBefore('@')}:${it.substringBefore('@')}"
        }
}

fun createSmsSyncAccount(conversation: ImConversationData) : String {
    val myAdr = BuddyKeyUtils.getAccountFromNewBuddyKey(conversation.participants)
    return "$SMS_PREFIX:${myAdr.substringBefore('@')}"
}

fun parseSmsAccountFromConversation(conversation: ImConversationData) : String {
    val username = BuddyKeyUtils.getAccountFromNewBuddyKey(conversation.participants)
    return username.substringBefore('@')
}
