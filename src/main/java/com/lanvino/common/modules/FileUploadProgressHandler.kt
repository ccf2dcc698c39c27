/*
 * Hands the whole collection of uploads to BriaGraph.notificationFileUpload.updateNotifications on
 * each call, reading that member from the graph at call time.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.filetransfer.FileUpload

/**
 * Where the uploads' progress goes: the upload notifications.
 */
internal object FileUploadProgressHandler : (Collection<FileUpload.Upload>) -> Unit {
    override fun invoke(uploads: Collection<FileUpload.Upload>) {
        BriaGraph.notificationFileUpload.updateNotifications(uploads)
    }
}
