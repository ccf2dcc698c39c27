/*
 * Builds a remote sync item from a stored message of an SMS-API conversation and throws for any
 * other conversation type. Account, conversation ID and local number come from the conversation's
 * participants key through the Util helpers. Whether the message is incoming decides which number
 * fills from and to.
 */
package com.lanvino.common.controller.im.remotestorage.smssync.converters

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.rendator.sdk.pb.Remotesync

fun mapIMToSmsSyncItem(im: InstantMessageData, conversation: ImConversationData) : Remotesync.RemoteSyncItem {
    if (!conversation.isSMSApiType) {
        throw IllegalStateException("Wrong converter!. " + im + " is not sms api chat")
    }
    return Remotesync.RemoteSyncItem().apply {
        account = createSmsSyncAccount(conversation)
        itemType = 2
        uniqueID = im.externalId
        conversationID = createSyncSmsConversationId(conversation)

        val myNumber = parseSmsAccountFromConversation(conversation)
        // Cuts the address at its first '@', so "123@host" becomes "123"; an address without '@'
        // is kept whole.
        val remoteNumber = im.remoteAddress.substringBefore('@')

        if (im.isIncoming) {
            from = remoteNumber
            to = myNumber
            state = 1
            source = 0
        } else {
            from = myNumber
            to = remoteNumber
            state = 0
            source = 1
        }

        content = im.message
        contentType = "text/utf8"
        clientID = im.externalId
        clientTimestamp = im.time
        itemDeleted = im.deleted
        itemRead = im.isRead
    }

}
