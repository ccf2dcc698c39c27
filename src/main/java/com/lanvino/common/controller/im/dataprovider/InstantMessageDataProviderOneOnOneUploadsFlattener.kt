/*
 * Returns the given collection itself as an Iterable, with no copy or filter, so an empty
 * collection of uploads emits nothing downstream.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.filetransfer.FileUpload

import io.reactivex.functions.Function

/**
 * Identity flattening so each upload in the collection is emitted separately.
 */
internal object InstantMessageDataProviderOneOnOneUploadsFlattener : Function<Collection<FileUpload.Upload>, Iterable<FileUpload.Upload>> {
    override fun apply(upload: Collection<FileUpload.Upload>): Iterable<FileUpload.Upload> = upload
}
