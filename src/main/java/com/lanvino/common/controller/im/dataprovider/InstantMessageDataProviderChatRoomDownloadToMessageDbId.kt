/*
 * Takes the database id from a download's conversation message id by casting it to ChatRoomId; for
 * example, a ChatRoomId whose id is 42 yields 42L.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.filetransfer.FileDownloads

import io.reactivex.functions.Function

/**
 * Cast relies on the ChatRoomId filter before it; other ids throw ClassCastException.
 */
internal object InstantMessageDataProviderChatRoomDownloadToMessageDbId : Function<FileDownloads.Info, Long> {
    override fun apply(info: FileDownloads.Info): Long = (info.conversationMessageId as ConversationMessageId.ChatRoomId).id
}
