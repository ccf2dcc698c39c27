/*
 * Filter step that passes only downloads whose conversationMessageId is a OneOnOneId; every other
 * subtype, chat room downloads included, is dropped before the OneOnOneId cast.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.filetransfer.FileDownloads

import io.reactivex.functions.Predicate

/**
 * Keeps only downloads belonging to one-on-one conversations; must run before the OneOnOneId cast.
 */
internal object InstantMessageDataProviderIsOneOnOneDownload : Predicate<FileDownloads.Info> {
    override fun test(t: FileDownloads.Info): Boolean = t.conversationMessageId is ConversationMessageId.OneOnOneId
}
