/*
 * Binds a cancel-download callback to one download's info as a Context action for the Cancel
 * button; the Context is ignored.
 */
package com.lanvino.common.uireusable.datatypes

import android.content.Context
import com.lanvino.common.controller.im.filetransfer.FileDownloads

internal class MessageListItemDataFileShareCancelDownloadAction(
    private val cancelDownload: (FileDownloads.Info) -> Unit,
    private val info: FileDownloads.Info
) : (Context) -> Unit {
    override operator fun invoke(context: Context) {
        cancelDownload(info)
    }
}
