/*
 * Marks a single one-on-one conversation as swiped when its notification is dismissed.
 * IntentCreator stores the conversation id under one extra key, and process reads it back and
 * marks the conversation on imExecutor.
 */
package com.lanvino.common.messagingandpresence

import android.content.Intent
import android.os.Bundle
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImLocalStorage
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import java.util.concurrent.ExecutorService

class UseCaseOneOnOneConversationNotificationDismissed(
    private val imExecutor: ExecutorService,
    private val imLocalStorage: ImLocalStorage,
) {
    fun process(intent: Intent) {
        // -1 marks an absent extra. Without the extra, process reports through CrashInDebug and
        // returns from process itself, so nothing is marked. A stored id of -1 would be treated as
        // missing as well.
        val conversationId = intent.getLongExtra(Extra1_ConversationId, -1)
            .also {
                if (it == -1L) {
                    CrashInDebug.with(TAG, "No conversation id.")
                    return
                }
            }

        Log.d(TAG, "Incoming conversationId to mark swiped: $conversationId.")

        // Storage work runs on imExecutor, so process returns before the conversation is marked.
        imExecutor.execute {
            imLocalStorage.markConversationSwiped(conversationId)
        }
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            conversationId: ConversationId.OneOnOneId,
        ): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
            action = NotificationActionDispatcher.Action.OneOnOneConversationDismissed,
            extras = Bundle().apply {
                putLong(Extra1_ConversationId, conversationId.id)
            },
        )
    }

    companion object {
        private const val TAG = "UseCaseOneOnOneConversationNotificationDismissed"
        private const val Extra1_ConversationId = "CONVERSATION_ID"
    }
}
