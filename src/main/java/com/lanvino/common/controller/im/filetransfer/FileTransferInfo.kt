/*
 * Groups a conversation, its XMPP file transfer and the messages keyed by integer id, and tells
 * when every message has settled.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.getStatusDescription
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppFileTransfer

data class FileTransferInfo(
        val conversation: ImConversationData,
        var fileTransfer: XmppFileTransfer,
        var messages: HashMap<Int, MessageInfo>
) {
    fun allItemsFinished(): Boolean {
        messages.values.forEach {
            Log.d("FileTransferApi", "${it.messageId} :  ${it.getStatusDescription()}")
        }

        // A transfer is finished when no message is in progress or pending outgoing. An empty map
        // counts as finished.
        return messages.values.none { it.status.isInProgress() || it.status.isOutgoingPending() }
    }
}
