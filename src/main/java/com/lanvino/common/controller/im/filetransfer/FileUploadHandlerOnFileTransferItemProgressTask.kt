/*
 * Is a Runnable that applies one progress event to its upload. It finds the upload by transfer
 * object and item handle, sets its stage to InProgress with the event's percent, then notifies
 * listeners.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.util.Log
import com.rendator.sdk.XmppFileTransfer
import com.rendator.sdk.pb.Xmppfiletransfer

internal class FileUploadHandlerOnFileTransferItemProgressTask(
    private val handler: FileUpload.Handler,
    private val xmppFileTransfer: XmppFileTransfer,
    private val msg: Xmppfiletransfer.XmppFileTransferEvents.FileTransferItemProgressEvent
) : Runnable {
    override fun run() {
        val upload = handler.fileUpload.uploads.firstOrNull {
            it.fileTransfer == xmppFileTransfer && (it.fileTransferItem.handle() == msg.fileTransferItemHandle)
        }
        // Events for items not in uploads are dropped without a notification.
        if (upload == null) {
            Log.d("FileUpload", "Unknown upload.")
            return
        }
        // Each progress event overwrites the stage with the latest percent, and listeners are told
        // on every event.
        upload.stage = FileUpload.Upload.Stage.InProgress(msg.percent)
        handler.fileUpload.notifyListeners()
    }
}
