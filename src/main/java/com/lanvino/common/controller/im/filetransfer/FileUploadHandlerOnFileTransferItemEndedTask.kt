/*
 * Is a Runnable that settles an upload when its transfer item ends. It finds the upload in
 * handler.fileUpload.uploads, then either marks it Uploaded and rewrites, stores and resends its
 * message with metadata from the remote file URI, or marks it FailedToUpload with the end reason.
 * It records Succeeded or Failed under the bundle's "state" key and ends by notifying fileUpload's
 * listeners.
 */
package com.lanvino.common.controller.im.filetransfer

import android.os.Bundle

import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppFileTransfer
import com.rendator.sdk.pb.Xmppfiletransfer

/**
 * Holds one end event; the bundle is written in place, so whoever passed it in sees the state set
 * by run.
 */
internal class FileUploadHandlerOnFileTransferItemEndedTask(
    private val handler: FileUpload.Handler,
    private val xmppFileTransfer: XmppFileTransfer,
    private val msg: Xmppfiletransfer.XmppFileTransferEvents.FileTransferItemEndedEvent,
    private val endReason: FileTransferEndReason,
    private val bundle: Bundle
) : Runnable {
    override fun run() {
        // An upload matches only when both the transfer object and the item handle agree; events
        // for other items are logged and dropped.
        val upload = handler.fileUpload.uploads.firstOrNull {
            it.fileTransfer == xmppFileTransfer && (it.fileTransferItem.handle() == msg.fileTransferItemHandle)
        }
        // A null match returns before any stage, bundle or listener change.
        if (upload == null) {
            Log.d("FileUpload", "Unknown upload.")
            return
        }
        Log.d("FileUpload", "End reason: $endReason")
        when (endReason) {
            FileTransferEndReason.Complete -> {
                // The stage becomes Uploaded before the message lookup, so a missing message still
                // leaves the upload marked as uploaded, but that early return skips
                // notifyListeners.
                upload.stage = FileUpload.Upload.Stage.Uploaded
                // If getMessage returns null, the run also ends before the bundle gets a "state"
                // entry.
                val message: ConversationMessage = handler.fileUpload.imData.getMessage(upload.messageId) ?: return Unit.also { Log
                    .e("FileUpload", "Unknown message: ${upload.messageId}") }
                Log.i("FileUpload", "Upload completed.")
                // The message text is replaced with metadata built from the remote file URI, and
                // only then is the message stored and resent.
                message.text = handler.fileUpload.addMetadata(upload, msg.remoteFileURI)
                message.status = 1
                handler.fileUpload.imData.updateMessageSynced(message)
                // The message is stored with its new text and status before resendPendingMessage
                // is called, so the stored row already matches the resent message.
                handler.fileUpload.resendPendingMessage(upload.conversation, message)
                bundle.putString("state", "Succeeded")
            }

            // Every end reason other than Complete counts as a failure and is kept in the stage
            // for listeners to read.
            FileTransferEndReason.LocalCancel,
            FileTransferEndReason.BadFile,
            FileTransferEndReason.BadConnection,
            FileTransferEndReason.Failed,
            FileTransferEndReason.Unknown,
            FileTransferEndReason.Interrupted,
            FileTransferEndReason.RemoteCancel,
            FileTransferEndReason.FileTooLarge -> {
                Log.e("FileUpload", "Failed to upload: $endReason")
                // The end reason travels inside the stage, so listeners can tell, for example,
                // FileTooLarge from BadConnection.
                upload.stage = FileUpload.Upload.Stage.FailedToUpload(endReason)
                bundle.putString("state", "Failed")
            }
        }.let { ensure }
        // Runs after either branch, so listeners read the Uploaded or FailedToUpload stage that
        // was just set.
        handler.fileUpload.notifyListeners()
    }
}
