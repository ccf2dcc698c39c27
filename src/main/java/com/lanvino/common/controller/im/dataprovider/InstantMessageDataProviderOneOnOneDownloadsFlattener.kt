/*
 * Returns the given collection itself as the Iterable a flattening operator needs. Nothing is
 * copied or filtered, and an empty collection yields no items.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.filetransfer.FileDownloads

import io.reactivex.functions.Function

/**
 * Identity flattening so a collection of download infos can be emitted item by item.
 */
internal object InstantMessageDataProviderOneOnOneDownloadsFlattener : Function<Collection<FileDownloads.Info>, Iterable<FileDownloads.Info>> {
    override fun apply(infos: Collection<FileDownloads.Info>): Iterable<FileDownloads.Info> = infos
}
