/*
 * Returns the collection of download infos unchanged as an Iterable, so a flatMapIterable step can
 * emit each info on its own.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.filetransfer.FileDownloads

import io.reactivex.functions.Function

/**
 * Identity flattening of download infos for the chat-room branch.
 */
internal object InstantMessageDataProviderChatRoomDownloadsFlattener : Function<Collection<FileDownloads.Info>, Iterable<FileDownloads.Info>> {
    override fun apply(infos: Collection<FileDownloads.Info>): Iterable<FileDownloads.Info> = infos
}
