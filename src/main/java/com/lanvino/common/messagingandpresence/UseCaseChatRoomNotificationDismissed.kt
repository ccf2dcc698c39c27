/*
 * Handles both ends of one broadcast. IntentCreator puts the chat room id into an intent under
 * CHAT_ROOM_ID through the notification action dispatcher. When the dismissal arrives, process
 * reads the id back and marks that conversation swiped on the IM executor.
 */
package com.lanvino.common.messagingandpresence

import android.content.Intent
import android.os.Bundle
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import java.util.concurrent.ExecutorService

/**
 * Handles the broadcast sent when a chat room notification is dismissed: its unread messages are
 * marked swiped, so they are not notified again.
 */
class UseCaseChatRoomNotificationDismissed(
    private val imExecutor: ExecutorService,
    private val chatRepo: ChatRepoImpl,
) {
    fun process(intent: Intent) {
        // -1 is what getLongExtra returns for a missing extra, so an intent without the id is
        // reported and dropped, as is a room id that really is -1.
        val chatRoomId = intent.getLongExtra(Extra1_ChatRoomId, -1)
        if (chatRoomId == -1L) {
            CrashInDebug.with(TAG, "No chat room id.")
            return
        }

        Log.d(TAG, "Incoming chat room id to mark swiped: $chatRoomId.")

        // The repository write runs on the executor, so process returns before the conversation is
        // marked.
        imExecutor.execute {
            chatRepo.markConversationSwiped(chatRoomId)
        }
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            chatRoomId: ConversationId.ChatRoomId,
        ): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
            NotificationActionDispatcher.Action.ChatRoomNotificationDismissed,
            Bundle().apply {
                // The key is the same constant that process reads, so the two ends stay in step.
                putLong(Extra1_ChatRoomId, chatRoomId.id)
            },
        )
    }

    companion object {
        private const val TAG = "UseCaseChatRoomNotificationDismissed"
        private const val Extra1_ChatRoomId = "CHAT_ROOM_ID"
    }
}
