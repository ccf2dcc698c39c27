/*
 * Reduces each FileUpload.Upload to its ConversationMessageId; the id keeps its concrete subtype,
 * so ChatRoomId and OneOnOneId can still be told apart by later filter steps.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.filetransfer.FileUpload
import io.reactivex.functions.Function

/**
 * Maps each upload to the id of the conversation message it belongs to, so later steps work on
 * message ids.
 */
internal object InstantMessageDataProviderChatRoomUploadToConversationMessageId : Function<FileUpload.Upload, ConversationMessageId> {
    override fun apply(upload: FileUpload.Upload): ConversationMessageId = upload.messageId
}
