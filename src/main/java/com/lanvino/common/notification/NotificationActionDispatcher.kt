/*
 * Routes notification action intents to the use case that handles each action. IntentCreator
 * builds an explicit intent aimed at the receiver class from ModuleClassFinder, storing the
 * action's stringId as the intent action and copying the given extras. When such an intent comes
 * back, dispatchNotificationAction matches that string against Action's stringId values, logs it
 * and passes the whole intent to the chosen use case's process. The stringId values are therefore
 * the shared contract between both ends. Use cases are supplied as factories, and only the factory
 * for the dispatched action is invoked.
 */
package com.lanvino.common.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanvino.common.analytics.Analytics
import com.lanvino.common.fileupload.UseCaseFileUploadCanceled
import com.lanvino.common.messagingandpresence.UseCaseChatRoomNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseIncomingFileTransferDeclined
import com.lanvino.common.messagingandpresence.UseCaseMarkReadChatRoomFromNotification
import com.lanvino.common.messagingandpresence.UseCaseMarkReadOneOnOneConversationFromNotification
import com.lanvino.common.messagingandpresence.UseCaseMultipleConversationsNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseOneOnOneConversationNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseReplyToChatRoomFromNotification
import com.lanvino.common.messagingandpresence.UseCaseReplyToGroupChatFromNotification
import com.lanvino.common.messagingandpresence.UseCaseReplyToOneOnOneConversationFromNotification
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.notification.NotificationActionDispatcher.Action.*
import com.lanvino.common.pushtotalk.UseCasePttNotificationDismissed
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

/**
 * Each factory is invoked once per matching dispatch. Factories for other actions are never
 * called.
 */
class NotificationActionDispatcher(
    private val useCaseChatRoomNotificationDismissed: () -> UseCaseChatRoomNotificationDismissed,
    private val useCaseOneOnOneConversationNotificationDismissed: () -> UseCaseOneOnOneConversationNotificationDismissed,
    private val useCaseMultipleConversationsNotificationDismissed: () -> UseCaseMultipleConversationsNotificationDismissed,
    private val useCaseMarkReadChatRoomFromNotification: () -> UseCaseMarkReadChatRoomFromNotification,
    private val useCaseMarkReadOneOneConversationFromNotification: () -> UseCaseMarkReadOneOnOneConversationFromNotification,
    private val useCaseReplyToChatRoomFromNotification: () -> UseCaseReplyToChatRoomFromNotification,
    private val useCaseReplyToGroupChatFromNotification: () -> UseCaseReplyToGroupChatFromNotification,
    private val useCaseReplyToOneOnOneConversationFromNotification: () -> UseCaseReplyToOneOnOneConversationFromNotification,
    private val useCaseIncomingFileTransferDeclined: () -> UseCaseIncomingFileTransferDeclined,
    private val useCaseFileUploadCanceled: () -> UseCaseFileUploadCanceled,
    private val useCasePttNotificationDismissed: () -> UseCasePttNotificationDismissed
) {
    /**
     * Matching goes by stringId, not by the constant's name. Renaming a constant alone keeps
     * existing intents working, but changing a stringId sends intents built with the old value
     * down the unknown-action path. The values must stay unique, because lookup takes the first
     * match in declaration order.
     */
    enum class Action(val stringId: String) {
        ChatRoomNotificationDismissed("ChatRoomNotificationDismissed"),
        MarkReadChatRoom("MarkReadChatRoom"),
        MarkReadOneOnOneConversation("MarkReadOneOnOneConversation"),
        OneOnOneConversationDismissed("OneOnOneConversationDismissed"),
        MultipleConversationsDismissed("MultipleConversationsDismissed"),
        ReplyToChatRoom("ReplyToChatRoom"),
        ReplyToGroupChat("ReplyToGroupChat"),
        ReplyToOneOnOneConversation("ReplyToOneOnOneConversation"),
        FileUploadCanceled("FileUploadCanceled"),
        IncomingFileTransferDeclined("IncomingFileTransferDeclined"),
        PttCallDismissed("PttCallDismissed")
    }

    /**
     * The method validates the action string, resolves it to an Action, records it, then hands off
     * to one use case. It returns early, with no use case run, on a missing or unknown action.
     */
    fun dispatchNotificationAction(intent: Intent) {
        val stringAction = intent.action

        // Both a null action and "" are reported through CrashInDebug and dropped.
        if (stringAction.isNullOrEmpty()) {
            CrashInDebug.with("DispatchNotificationAction", "Action is empty.")
            return
        }

        // The match is exact and case-sensitive. "MarkReadChatRoom" resolves, while
        // "markreadchatroom" gives null.
        val action = Action.values().firstOrNull {
            it.stringId == stringAction
        }

        // A non-empty string with no matching stringId is reported and ignored.
        if (action == null) {
            CrashInDebug.with("DispatchNotificationAction", "Unknown kind: $stringAction.")
            return
        }

        // Logging and analytics run only after validation, so analytics receives only recognised
        // stringId values.
        Log.d("DispatchNotificationAction", "Incoming $action")
        Analytics.UiInteraction.Notifications.log(stringAction)
        // Each constant maps to one use case. A new Action constant needs its own branch here. The
        // use case reads any extras from the intent itself.
        when (action) {
            ChatRoomNotificationDismissed -> useCaseChatRoomNotificationDismissed().process(intent)
            OneOnOneConversationDismissed -> useCaseOneOnOneConversationNotificationDismissed().process(intent)
            MultipleConversationsDismissed -> useCaseMultipleConversationsNotificationDismissed().process(intent)
            MarkReadChatRoom -> useCaseMarkReadChatRoomFromNotification().process(intent)
            MarkReadOneOnOneConversation -> useCaseMarkReadOneOneConversationFromNotification().process(intent)
            ReplyToChatRoom -> useCaseReplyToChatRoomFromNotification().process(intent)
            ReplyToGroupChat -> useCaseReplyToGroupChatFromNotification().process(intent)
            ReplyToOneOnOneConversation -> useCaseReplyToOneOnOneConversationFromNotification().process(intent)
            IncomingFileTransferDeclined -> useCaseIncomingFileTransferDeclined().process(intent)
            FileUploadCanceled -> useCaseFileUploadCanceled().process(intent)
            PttCallDismissed -> useCasePttNotificationDismissed().process(intent)
        }
    }

    /**
     * Builds the intents that dispatchNotificationAction later consumes.
     */
    class IntentCreator(
        private val context: Context,
        private val moduleClassFinder: ModuleClassFinder
    ) {
        /**
         * The extras keys must match what the target use case reads from the intent.
         */
        fun createIntentForBroadcastReceiver(action: Action, extras: Bundle): Intent {
            val intent = Intent(context, moduleClassFinder.notificationActionReceiverClass)
            // This is the exact value that dispatchNotificationAction compares against stringId.
            intent.action = action.stringId
            intent.putExtras(extras)
            return intent
        }
    }
}
