/*
 * Turns the mark-as-read button of a one-on-one conversation notification into a read update.
 * IntentCreator stores the conversation's numeric id and the notification id under the companion
 * keys, and process reads them back. Both ids are needed. The notification is cancelled at once on
 * the calling thread, while markMessagesRead runs on imExecutor and may finish after process
 * returns.
 */
package com.lanvino.common.messagingandpresence

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import java.util.concurrent.ExecutorService

/**
 * Handles the "mark as read" action of a one-on-one conversation notification: the notification
 * goes away and the conversation's messages are marked read (and seen on the remote store).
 */
class UseCaseMarkReadOneOnOneConversationFromNotification(
    private val imExecutor: ExecutorService,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val imData: ImData,
) {
    fun process(intent: Intent) {
        // A missing extra returns the default -1, which is taken as no id, and the action is
        // dropped without touching the notification.
        val conversationId = intent.getLongExtra(Extra1_ConversationId, -1)
        if (conversationId == -1L) {
            CrashInDebug.with(TAG, "No conversation id.")
            return
        }
        val notificationId = intent.getIntExtra(Extra2_NotificationId, -1)
        // With no notification id the conversation is not marked read either, because the whole
        // action returns here.
        if (notificationId == -1) {
            CrashInDebug.with(TAG, "No notification id.")
            return
        }

        Log.d(TAG, "Marking conversation $conversationId read, canceling notification $notificationId")
        notificationManagerCompat.cancel(notificationId)
        imExecutor.execute {
            imData.markMessagesRead(conversationId)
        }
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            conversationId: ConversationId.OneOnOneId,
            notificationId: Int,
        ): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
            NotificationActionDispatcher.Action.MarkReadOneOnOneConversation,
            Bundle().apply {
                // For example, a OneOnOneId whose id is 5 is stored as the Long 5, which process
                // reads back as conversationId.
                putLong(Extra1_ConversationId, conversationId.id)
                putInt(Extra2_NotificationId, notificationId)
            },
        )
    }

    companion object {
        private const val TAG = "UseCaseMarkReadOneOnOneConversationFromNotification"
        private const val Extra1_ConversationId = "CONVERSATION_ID"
        private const val Extra2_NotificationId = "NOTIFICATION_ID"
    }
}
