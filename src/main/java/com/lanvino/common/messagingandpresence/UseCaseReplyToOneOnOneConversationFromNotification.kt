/*
 * Handles a reply typed into a one-on-one conversation notification. The nested IntentCreator
 * packs the conversation id and the notification id into a broadcast intent routed through
 * NotificationActionDispatcher. When that broadcast arrives, process reads both ids back together
 * with the RemoteInput text, checks all three and passes them to send. send rejects text over 1000
 * characters, schedules the notification to be cancelled one second later, and sends the message
 * on imExecutor. Success marks the conversation's messages read through imData; an Error result
 * only logs and toasts its message.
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
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.SendMessageResultOneOnOne
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import java.util.concurrent.Executor
import org.threeten.bp.Duration

class UseCaseReplyToOneOnOneConversationFromNotification(
    private val toaster: () -> Toaster,
    private val getString: (Int) -> String,
    private val context: Context,
    private val imExecutor: Executor,
    private val imData: ImData,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val recreateOneOnOneNotifications: () -> Unit,
    private val chatApi: ChatApi,
) {

    /**
     * Stops after CrashInDebug if the text, the conversation id or the notification id is missing.
     * Both ids use -1 as the "absent" default, so a real id of -1 would also be rejected.
     */
    fun process(intent: Intent) {
        val text = RemoteInput.getResultsFromIntent(intent)
            ?.getCharSequence(IntentCreator.REMOTE_INPUT_KEY)
        if (text.isNullOrEmpty()) {
            CrashInDebug.with(TAG, "No message text.")
            return
        }
        val conversationId = intent.getLongExtra(CONVERSATION_ID, -1)
        if (conversationId == -1L) {
            CrashInDebug.with(TAG, "No conversation id.")
            return
        }
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
        if (notificationId == -1) {
            CrashInDebug.with(TAG, "No notification id.")
            return
        }
        send(
            ConversationId.OneOnOneId(conversationId),
            notificationId,
            text.toString()
        )
    }

    private fun send(
        conversationId: ConversationId.OneOnOneId,
        notificationId: Int,
        messageText: String,
    ) {
        // Nothing is sent here: the user sees a toast, the notification is cancelled at once and
        // then recreated. For example, 1001 characters is rejected, while exactly 1000 passes.
        if (messageText.length > 1000) {
            toaster().toastLongWhenInBackgroundOrForeground(getString(R.string.tMaximumLengthOfMessageReached))
            Log.d(TAG, "Canceling notification $notificationId")
            notificationManagerCompat.cancel(notificationId)
            recreateOneOnOneNotifications()
            return
        }

        // Cancel the notification after a short delay
        ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(1)) {
            // This delayed cancel is scheduled regardless of how the send turns out, so it may run
            // before or after the send below has finished.
            notificationManagerCompat.cancel(notificationId)
        }

        imExecutor.execute {
            // The send runs on imExecutor, and the when covers both result cases. Unlike the
            // over-length path, an Error here does not call recreateOneOnOneNotifications.
            when(val result = chatApi.sendMessage(conversationId.id, messageText) ) {
                SendMessageResultOneOnOne.Ok -> {
                    Log.d(TAG, "Message sent.")
                    imData.markMessagesRead(conversationId.id)
                }
                is SendMessageResultOneOnOne.Error -> {
                    // Error carries a string resource id, which is resolved through getString
                    // before it is logged and shown.
                    val errorMsg = getString(result.messageId)
                    Log.w(TAG, "Unable to send message: $errorMsg")
                    toaster().toastLongWhenInBackgroundOrForeground(errorMsg)
                }
            }
        }
    }

    companion object {
        private const val TAG = "UseCaseReplyToOneOnOneConversationFromNotification"
        private const val CONVERSATION_ID = "CONVERSATION_ID"
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
    }

    class IntentCreator(
        private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator,
    ) {
        fun createBroadcastIntent(
            chatRoomId: ConversationId.OneOnOneId,
            notificationId: Int,
        ): Intent = notificationActionDispatcherIntent
            .createIntentForBroadcastReceiver(
                NotificationActionDispatcher.Action.ReplyToOneOnOneConversation,
                Bundle().apply {
                    // This key and its long type must match the getLongExtra read in process; a
                    // mismatch makes process see -1 and drop the reply.
                    putLong(CONVERSATION_ID, chatRoomId.id)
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
