/*
 * Marks conversations as swiped when a notification that covers several conversations is
 * dismissed. IntentCreator packs the ids into two long-array extras, one for one-on-one ids and
 * one for chat room ids, under the MultipleConversationsDismissed action. process reads the same
 * two extras back, rebuilds the typed ids and hands each one to its store on imExecutor. The
 * companion keys are the contract between both sides.
 */
package com.lanvino.common.messagingandpresence

import android.content.Intent
import android.os.Bundle
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImLocalStorage
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.Log
import java.util.concurrent.ExecutorService

class UseCaseMultipleConversationsNotificationDismissed(
    private val imExecutor: ExecutorService,
    private val chatRepo: ChatRepoImpl,
    private val imLocalStorage: ImLocalStorage,
) {
    fun process(intent: Intent) {
        // A missing extra gives null, which becomes an empty list, so a broadcast with neither
        // array marks nothing.
        val oneOnOneIdsExtra = intent.getLongArrayExtra(Extra1_OneOnOneConversationIds)
        Log.d(TAG, "Incoming one on one conversation ids $oneOnOneIdsExtra")
        val oneOnOneConversationIds = oneOnOneIdsExtra
            ?.map { ConversationId.OneOnOneId(it) } ?: emptyList()

        val chatRoomIdsExtra = intent.getLongArrayExtra(Extra2_ChatRoomConversationIds)
        Log.d(TAG, "Incoming chat room conversation ids $chatRoomIdsExtra")
        val chatRoomConversationIds = chatRoomIdsExtra
            ?.map { ConversationId.ChatRoomId(it) } ?: emptyList()

        // One-on-one ids come first, so they are marked before chat room ids within the single
        // background task.
        val conversations = oneOnOneConversationIds + chatRoomConversationIds
        Log.d(TAG, "Incoming conversations to mark as swiped: $conversations")

        // All marking runs in one task on imExecutor, so process returns before any conversation
        // is marked.
        imExecutor.execute {
            // The when result is assigned so that the when must be exhaustive, and a new
            // ConversationId subtype then fails to compile here.
            conversations.forEach { conversationId ->
                @Suppress("UNUSED_VARIABLE") val ensure = when (conversationId) {
                    is ConversationId.OneOnOneId -> imLocalStorage.markConversationSwiped(conversationId.id)
                    is ConversationId.ChatRoomId -> chatRepo.markConversationSwiped(conversationId.id)
                }
            }
        }
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(conversationIds: Collection<ConversationId>): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
            action = NotificationActionDispatcher.Action.MultipleConversationsDismissed,
            extras = Bundle().apply {
                // Each array holds only ids of its own subtype. With no ids of that kind an empty
                // array is still written, and process reads it as an empty list.
                this.putLongArray(Extra1_OneOnOneConversationIds, conversationIds
                    .filterIsInstance<ConversationId.OneOnOneId>()
                    .map { it.id }
                    .toLongArray()
                )

                this.putLongArray(Extra2_ChatRoomConversationIds, conversationIds
                    .filterIsInstance<ConversationId.ChatRoomId>()
                    .map { it.id }
                    .toLongArray()
                )
            },
        )
    }

    companion object {
        private const val TAG = "UseCaseMultipleConversationsNotificationDismissed"
        private const val Extra1_OneOnOneConversationIds = "ONE_ON_ONE_CONVERSATION_IDS"
        private const val Extra2_ChatRoomConversationIds = "CHAT_ROOM_CONVERSATION_IDS"
    }
}
