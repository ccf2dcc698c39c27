/*
 * Binds the cancel-upload callback to one upload, so the Cancel button can run it; the Context
 * argument is ignored.
 */
package com.lanvino.common.uireusable.datatypes

import android.content.Context
import com.lanvino.common.controller.im.filetransfer.FileUpload

internal class MessageListItemDataFileShareCancelUploadAction(
    private val cancelFileUpload: (FileUpload.Upload) -> Unit,
    private val upload: FileUpload.Upload
) : (Context) -> Unit {

    override operator fun invoke(context: Context) {
        cancelFileUpload(upload)
    }
}
