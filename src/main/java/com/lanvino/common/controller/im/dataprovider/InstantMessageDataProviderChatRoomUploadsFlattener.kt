/*
 * Identity conversion from a collection of uploads to an Iterable, so flatMapIterable can emit
 * each upload separately; the same collection is returned, not a copy.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.filetransfer.FileUpload

import io.reactivex.functions.Function

/**
 * Identity flattening so each upload is processed individually in the chat-room branch.
 */
internal object InstantMessageDataProviderChatRoomUploadsFlattener : Function<Collection<FileUpload.Upload>, Iterable<FileUpload.Upload>> {
    override fun apply(uploads: Collection<FileUpload.Upload>): Iterable<FileUpload.Upload> = uploads
}
