package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.ConversationMessage

/**
 * The receiver form of createConversationMessageForUpload, as FileUpload calls it.
 */
internal fun Conversation.createConversationMessageForUpload(fileInfo: FileInfo): ConversationMessage =
    createConversationMessageForUpload(this, fileInfo)
