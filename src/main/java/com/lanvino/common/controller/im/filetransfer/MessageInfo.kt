/*
 * Holds a stored message's id, status and file-transfer progress, with mutable status and
 * progress. fromMessage copies these from an InstantMessageData, and filePath stays null until
 * set.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.MessageStatus

data class MessageInfo(
    val messageId: Long,
    var status: MessageStatus,
    var progress: Int
) {
    companion object {
        fun fromMessage(msg: InstantMessageData) =
            MessageInfo(
                msg.id,
                MessageStatus.fromStatusId(msg.status),
                msg.fileTransferState
            )
    }

    var filePath: String? = null
}
