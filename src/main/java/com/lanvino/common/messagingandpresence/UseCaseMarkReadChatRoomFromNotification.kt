/*
 * Turns the mark-as-read button of a chat room notification into a database update. IntentCreator
 * stores the room's numeric id and the notification id under the companion keys, and process reads
 * them back. Both ids are required. The notification is cancelled on the calling thread, and
 * markReadChatRoom runs later on imExecutor.
 */
package com.lanvino.common.messagingandpresence

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import java.util.concurrent.ExecutorService

/**
 * Handles the "mark as read" action of a chat room notification: the notification goes away and
 * the room's messages are marked read.
 */
class UseCaseMarkReadChatRoomFromNotification(
    private val imExecutor: ExecutorService,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val chatRepo: ChatRepoImpl,
) {
    fun process(intent: Intent) {
        // A missing extra comes back as the default -1, so a room id of -1 counts as absent and
        // the intent is dropped.
        val chatRoomId = intent.getLongExtra(Extra1_ChatRoomId, -1)
        if (chatRoomId == -1L) {
            CrashInDebug.with(TAG, "No chat room id.")
            return
        }
        val notificationId = intent.getIntExtra(Extra2_NotificationId, -1)
        // A missing notification id stops the whole action, so the room is not marked read either.
        if (notificationId == -1) {
            CrashInDebug.with(TAG, "No notification id.")
            return
        }

        Log.d(TAG, "Marking chat room $chatRoomId read, canceling notification $notificationId")
        notificationManagerCompat.cancel(notificationId)
        imExecutor.execute {
            chatRepo.markReadChatRoom(chatRoomId)
        }
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            chatRoomId: ConversationId.ChatRoomId,
            notificationId: Int,
        ): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
            NotificationActionDispatcher.Action.MarkReadChatRoom,
            Bundle().apply {
                // Only the raw id of the ChatRoomId is stored, and process reads it back as a
                // plain Long; for example, a room with id 12 arrives as 12.
                putLong(Extra1_ChatRoomId, chatRoomId.id)
                putInt(Extra2_NotificationId, notificationId)
            },
        )
    }

    companion object {
        private const val TAG = "UseCaseMarkReadChatRoomFromNotification"
        private const val Extra1_ChatRoomId = "CHAT_ROOM_ID"
        private const val Extra2_NotificationId = "NOTIFICATION_ID"
    }
}
