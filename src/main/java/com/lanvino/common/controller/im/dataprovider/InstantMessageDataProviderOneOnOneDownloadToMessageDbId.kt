/*
 * Maps a download info to the numeric database id of its one-on-one message by casting its
 * conversation message id and reading id.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.filetransfer.FileDownloads

import io.reactivex.functions.Function

/**
 * Unsafe cast relies on the preceding OneOnOneId filter; other ids throw ClassCastException.
 */
internal object InstantMessageDataProviderOneOnOneDownloadToMessageDbId : Function<FileDownloads.Info, Long> {
    override fun apply(info: FileDownloads.Info): Long = (info.conversationMessageId as ConversationMessageId.OneOnOneId).id
}
