/*
 * Handles a reply typed into a group chat notification. The nested IntentCreator packs the chat
 * room id and the notification id into a broadcast intent routed through
 * NotificationActionDispatcher. When that broadcast arrives, process reads both ids back together
 * with the RemoteInput text, checks all three and passes them to send. send rejects text over 1000
 * characters, schedules the notification to be cancelled one second later, and then sends the
 * message on imExecutor. A successful send marks the room read; a failed one shows the error and
 * calls recreateGroupChatNotifications.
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

class UseCaseReplyToGroupChatFromNotification(
    private val toaster: () -> Toaster,
    private val context: Context,
    private val getString: (Int) -> String,
    private val imExecutor: Executor,
    private val chatRepo: ChatRepoImpl,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val recreateGroupChatNotifications: () -> Unit,
    private val chatApi: ChatApi,
) {

    /**
     * Stops after CrashInDebug if the text, the room id or the notification id is missing. Both
     * ids use -1 as the "absent" default, so a real id of -1 would also be rejected.
     */
    fun process(intent: Intent) {
        val text = RemoteInput.getResultsFromIntent(intent)
            ?.getCharSequence(IntentCreator.REMOTE_INPUT_KEY)
        if (text.isNullOrEmpty()) {
            CrashInDebug.with(TAG, "No message text.")
            return
        }
        val chatRoomId = intent.getLongExtra(CHAT_ROOM_ID, -1)
        if (chatRoomId == -1L) {
            CrashInDebug.with(TAG, "No chat room id.")
            return
        }
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
        if (notificationId == -1) {
            CrashInDebug.with(TAG, "No notification id.")
            return
        }
        send(
            ConversationId.ChatRoomId(chatRoomId),
            notificationId,
            text.toString()
        )
    }

    private fun send(
        chatRoomId: ConversationId.ChatRoomId,
        notificationId: Int,
        messageText: String,
    ) {
        // Nothing is sent here: the user sees a toast, the notification is cancelled at once and
        // then recreated. For example, 1001 characters is rejected, while exactly 1000 passes.
        if (messageText.length > 1000) {
            toaster().toastLongWhenInBackgroundOrForeground(getString(R.string.tMaximumLengthOfMessageReached))
            Log.d(TAG, "Canceling notification $notificationId")
            notificationManagerCompat.cancel(notificationId)
            recreateGroupChatNotifications()
            return
        }

        // Cancel the notification after a short delay
        ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(1)) {
            // This delayed cancel is scheduled regardless of how the send turns out, so it may run
            // before or after the background work below has finished.
            notificationManagerCompat.cancel(notificationId)
        }

        // The database lookup and the network send both run on imExecutor, off the calling thread.
        // A missing room only logs a warning; the scheduled cancel still removes the notification.
        imExecutor.execute {
            val dbChatRoom = chatRepo.getChatRoom(chatRoomId.id)
            if (dbChatRoom == null) {
                Log.w(TAG, "Chat room not found for ${chatRoomId.id}")
                return@execute
            }

            val result = chatApi.sendMessage(dbChatRoom, messageText)

            // On success the room is marked read; otherwise the error text from result is logged
            // and toasted, and the notifications are recreated.
            if (result.isAbleToSent) {
                Log.d(TAG, "Message sent.")
                chatRepo.markReadChatRoom(dbChatRoom.id)
            } else {
                Log.w(TAG, "Unable to send message: ${result.getErrorMessage(context)}")
                toaster().toastLongWhenInBackgroundOrForeground(result.getErrorMessage(context))
                recreateGroupChatNotifications()
            }
        }
    }

    companion object {
        private const val TAG = "UseCaseReplyToGroupChatFromNotification"
        private const val CHAT_ROOM_ID = "CHAT_ROOM_ID"
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            chatRoomId: ConversationId.ChatRoomId,
            notificationId: Int,
        ): Intent = notificationActionDispatcherIntent
            .createIntentForBroadcastReceiver(
                NotificationActionDispatcher.Action.ReplyToGroupChat,
                Bundle().apply {
                    // These keys and types must match what process reads back with getLongExtra
                    // and getIntExtra; a mismatch makes process see -1 and drop the reply.
                    putLong(CHAT_ROOM_ID, chatRoomId.id)
                    putInt(NOTIFICATION_ID, notificationId)
                }
            )

        companion object {
            // The notification's RemoteInput must store the reply under this key, or process finds
            // no text.
            const val REMOTE_INPUT_KEY = "REMOTE_INPUT_KEY"
        }
    }
}
