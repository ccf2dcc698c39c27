/*
 * Builds a RemoteSyncItem from a stored message of an XMPP conversation, for upload to remote
 * sync. The account and conversation id come from the Util helpers, and the sender and recipient
 * are chosen by the message's direction.
 */
package com.lanvino.common.controller.im.remotestorage.xmppsync.converters

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.rendator.sdk.pb.Remotesync.RemoteSyncItem

fun InstantMessageData.mapImToXmppSyncItem(conversation: ImConversationData): RemoteSyncItem {

    // Fails with IllegalStateException for a non-XMPP conversation, so an item is never built for
    // the wrong kind of chat.
    check(conversation.isXmpp) { "Wrong converter!. $this is not xmpp chat" }

    return RemoteSyncItem().apply {

        account = createXmppSyncAccount(conversation)

        itemType = 0

        conversationID = createSyncXmppConversationId(conversation)

        uniqueID = this@mapImToXmppSyncItem.uniqueID

        // The local account is taken from the conversation participants and the remote side from
        // remoteAddress; an incoming message puts the remote side in from, and an outgoing one
        // puts it in to, with state and source swapped between the two branches.
        if (isIncoming) {
            from = remoteAddress
            to = parseXmppAccountFromConversation(conversation)
            state = 1
            source = 0
        } else {
            from = parseXmppAccountFromConversation(conversation)
            to = remoteAddress
            state = 0
            source = 1
        }

        content = message
        contentType = "text/utf8"
        clientID = uniqueID
        clientTimestamp = time
        itemDeleted = deleted
        itemRead = isRead
    }
}
