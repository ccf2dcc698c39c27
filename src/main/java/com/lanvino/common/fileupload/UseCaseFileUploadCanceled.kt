/*
 * Carries a file-transfer handle through a broadcast Intent so that a cancel action can reach
 * FileUpload. IntentCreator stores the handle under FILE_TRANSFER_HANDLE in the extras of an
 * intent for the FileUploadCanceled action. process reads the handle back and cancels that upload.
 * Both sides rely on the same private key constant.
 */
package com.lanvino.common.fileupload

import android.content.Intent
import android.os.Bundle
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

private const val FILE_TRANSFER_HANDLE = "FILE_TRANSFER_HANDLE"

class UseCaseFileUploadCanceled(private val fileUpload: FileUpload) {

    fun process(intent: Intent) {
        // -1 serves as the default for a missing extra, so a handle whose value is -1 is treated
        // as missing and never cancelled.
        intent.getIntExtra(FILE_TRANSFER_HANDLE, -1).let {
            if (it == -1) {
                CrashInDebug.with("UseCaseFileUploadCanceled", "No fileTransferHandle.")
                return
            }

            Log.d("UseCaseFileUploadCanceled", "Incoming fileTransferHandle to cancel: $it.")
            fileUpload.cancelUpload(it)
        }
    }

    class IntentCreator(private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator) {
        fun createBroadcastIntent(fileTransferHandle: Int): Intent {
            val extras = Bundle()
            extras.putInt(FILE_TRANSFER_HANDLE, fileTransferHandle)
            return notificationActionDispatcherIntent.createIntentForBroadcastReceiver(NotificationActionDispatcher.Action.FileUploadCanceled, extras)
        }
    }
}
