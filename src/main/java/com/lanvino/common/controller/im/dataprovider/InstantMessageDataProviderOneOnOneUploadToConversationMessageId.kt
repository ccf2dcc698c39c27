/*
 * Reads the message id that an upload carries, unchanged, so a later step can keep only the
 * one-on-one ids and turn them into database ids.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.filetransfer.FileUpload

import io.reactivex.functions.Function

/**
 * Extracts the conversation message id of an upload for later type filtering.
 */
internal object InstantMessageDataProviderOneOnOneUploadToConversationMessageId : Function<FileUpload.Upload, ConversationMessageId> {
    override fun apply(upload: FileUpload.Upload): ConversationMessageId = upload.messageId
}
