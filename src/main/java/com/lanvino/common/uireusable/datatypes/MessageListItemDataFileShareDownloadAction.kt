/*
 * A Context action that starts a download by passing the metadata's uri to the download callback.
 */
package com.lanvino.common.uireusable.datatypes

import android.content.Context
import com.lanvino.common.controller.im.filetransfer.FileUpload

internal class MessageListItemDataFileShareDownloadAction(
    private val download: (String) -> Unit,
    private val metadata: FileUpload.Metadata
) : (Context) -> Unit {
    override operator fun invoke(context: Context) {
        download(metadata.uri)
    }
}
