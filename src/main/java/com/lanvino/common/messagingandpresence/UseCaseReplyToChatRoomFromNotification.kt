/*
 * Sends a text reply typed into a chat room notification. IntentCreator builds the broadcast with
 * the chat room id and the notification id. The reply text arrives through RemoteInput under
 * REMOTE_INPUT_KEY, so the notification's reply action must use that key. process checks all three
 * values and stops if any is missing. send then either rejects overlong text or cancels the
 * notification and posts the message on imExecutor, and on failure it rebuilds the chat room
 * notifications.
 */
package com.lanvino.common.messagingandpresence

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.lanvino.common.R
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import java.util.concurrent.Executor
import org.threeten.bp.Duration

class UseCaseReplyToChatRoomFromNotification(
    private val toaster: () -> Toaster,
    private val getString: (Int) -> String,
    private val context: Context,
    private val imExecutor: Executor,
    private val chatRepo: ChatRepoImpl,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val recreateChatRoomNotifications: () -> Unit,
    private val chatApi: ChatApi,
) {
    fun process(intent: Intent) {
        // Null results, a missing key or empty text all stop processing here. The return inside
        // also leaves process itself, not just the lambda.
        val messageText = RemoteInput.getResultsFromIntent(intent)?.getCharSequence(IntentCreator.REMOTE_INPUT_KEY)
            .also {
                if (it.isNullOrEmpty()) {
                    CrashInDebug.with(TAG, "No message text.")
                    return
                }
            }

        val chatRoomId = intent.getLongExtra(Extra1_ChatRoomId, -1)
            .also {
                if (it == -1L) {
                    CrashInDebug.with(TAG, "No chat room id.")
                    return
                }
            }

        // This is the notification to cancel, and -1 means absent, as it does for the chat room
        // id.
        val notificationId = intent.getIntExtra(Extra2_NotificationId, -1)
            .also {
                if (it == -1) {
                    CrashInDebug.with(TAG, "No notification id.")
                    return
                }
            }

        send(
            chatRoomId = ConversationId.ChatRoomId(chatRoomId),
            notificationId = notificationId,
            messageText = messageText.toString(),
        )
    }

    /**
     * Sends the reply to the chat room; messages over the character limit are rejected with a toast.
     */
    private fun send(
        chatRoomId: ConversationId.ChatRoomId,
        notificationId: Int,
        messageText: String,
    ) {
        // length counts UTF-16 chars, so 1000 passes and 1001 is rejected before anything is sent.
        val chatMessageCharacterLimit = 1000
        if (messageText.length > chatMessageCharacterLimit) {
            toaster().toastLongWhenInBackgroundOrForeground(getString(R.string.tMaximumLengthOfMessageReached))
            Log.d(TAG, "Canceling notification $notificationId")
            // For a rejected reply, the notification is cancelled and the chat room notifications
            // are recreated, and no message goes out.
            notificationManagerCompat.cancel(notificationId)
            recreateChatRoomNotifications()
            return
        }

        // Cancel the replied-to notification after a short delay.
        ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(1)) {
            notificationManagerCompat.cancel(notificationId)
        }

        // Lookup, send and read marking run on imExecutor. The cancel above is scheduled
        // separately, so the notification goes away whether or not the send succeeds.
        imExecutor.execute {
            // An unknown chat room only logs a warning and ends the task, with no toast and no
            // notification rebuild.
            val chatRoom = chatRepo.getChatRoom(chatRoomId.id) ?: run {
                Log.w(TAG, "Chat room not found for ${chatRoomId.id}")
                return@execute
            }

            val sendMessageResult = chatApi.sendMessage(
                chatRoom = chatRoom,
                message = messageText,
            )
            // On success the chat room is marked read. On failure the error is toasted and the
            // chat room notifications are rebuilt, because the replied-to notification is still
            // cancelled by the delayed task.
            if (sendMessageResult.isAbleToSent) {
                Log.d(TAG, "Message sent.")
                chatRepo.markReadChatRoom(chatRoom.id)
            } else {
                Log.w(TAG, "Unable to send message: ${sendMessageResult.getErrorMessage(context)}")
                toaster().toastLongWhenInBackgroundOrForeground(sendMessageResult.getErrorMessage(context))
                recreateChatRoomNotifications()
            }
        }
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            chatRoomId: ConversationId.ChatRoomId,
            notificationId: Int,
        ): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
            action = NotificationActionDispatcher.Action.ReplyToChatRoom,
            extras = Bundle().apply {
                putLong(Extra1_ChatRoomId, chatRoomId.id)
                putInt(Extra2_NotificationId, notificationId)
            },
        )

        companion object {
            const val REMOTE_INPUT_KEY = "REMOTE_INPUT_KEY"
        }
    }

    companion object {
        private const val TAG = "UseCaseReplyToChatRoomFromNotification"
        private const val Extra1_ChatRoomId = "CHAT_ROOM_ID"
        private const val Extra2_NotificationId = "NOTIFICATION_ID"
    }
}
