/*
 * Turns the decline button of an incoming file transfer notification into a rejection.
 * IntentCreator packs a message id and a notification id under the companion keys, and process
 * reads them back from the delivered intent. The notification is cancelled on the calling thread.
 * The message lookup and rejectMessage then run on imExecutor, so process returns before the
 * rejection is done.
 */
package com.lanvino.common.messagingandpresence

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.filetransfer.FileTransferApi
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import java.util.concurrent.ExecutorService

/**
 * Handles the "decline" action of an incoming file transfer notification: the notification goes
 * away and the transfer of that message is rejected.
 */
class UseCaseIncomingFileTransferDeclined(
    private val imExecutor: ExecutorService,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val imData: ImData,
    private val fileTransfer: FileTransferApi,
) {
    fun process(intent: Intent) {
        // getLongExtra yields -1 when the extra is absent, so -1 means "no id" and a real message
        // id of -1 cannot be carried.
        val messageId = intent.getLongExtra(Extra1_MessageId, -1)
        if (messageId == -1L) {
            CrashInDebug.with(TAG, "No message id.")
            return
        }
        val notificationId = intent.getIntExtra(Extra2_NotificationId, -1)
        // Unlike the message id, a missing notification id does not stop the action: the rejection
        // still goes ahead and only the cancel is skipped.
        if (notificationId != -1) {
            notificationManagerCompat.cancel(notificationId)
        }

        imExecutor.execute {
            // If no message has this id, a warning is logged and nothing is rejected, but the
            // notification has already been cancelled.
            val message = imData.getMessageById(messageId) ?: run {
                Log.w(TAG, "Message $messageId not found.")
                return@execute
            }
            Log.d(TAG, "Declining incoming file transfer of message $messageId")
            fileTransfer.rejectMessage(message)
        }
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            messageId: Long,
            notificationId: Int,
        ): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
            NotificationActionDispatcher.Action.IncomingFileTransferDeclined,
            Bundle().apply {
                // Example: createBroadcastIntent(42, 7) stores 42 and 7 here, and process later
                // cancels notification 7 and rejects message 42.
                putLong(Extra1_MessageId, messageId)
                putInt(Extra2_NotificationId, notificationId)
            },
        )
    }

    companion object {
        private const val TAG = "UseCaseIncomingFileTransferDeclined"
        private const val Extra1_MessageId = "MESSAGE_ID"
        private const val Extra2_NotificationId = "NOTIFICATION_ID"
    }
}
